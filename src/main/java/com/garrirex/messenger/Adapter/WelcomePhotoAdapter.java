/*
 * Feeds a ViewPager of welcome pages, one page for each drawable resource id in the list. For each
 * page, instantiateItem inflates item_welcome. setLayout then finds the page's views, builds a row
 * of indicator dots and fills the title and content by matching the id against four welcome
 * drawables. It also sets the image and highlights the current dot. The view fields and alImage
 * are shared and overwritten for every page built, so they refer to the last page built.
 * generateView must run before the text, image and dots are set.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;

import java.util.ArrayList;

public class WelcomePhotoAdapter extends PagerAdapter {
    public static final String TAG = WelcomePhotoAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Integer> list;
    private LinearLayout indicator;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView imageView;
    private ArrayList<ImageView> alImage = new ArrayList<>();


    public WelcomePhotoAdapter(Context context, ArrayList<Integer> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches only its own
        // object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.item_welcome, container, false);
        setLayout(viewLayout,position);

        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the root view of item_welcome to be a RelativeLayout; any other root type
        // would throw ClassCastException here.
        container.removeView((RelativeLayout)object);
    }

    private void setLayout(View viewLayout, int position) {
        generateView(viewLayout);

        int resourceId = list.get(position);
        // An id that matches none of the four drawables leaves the title and content as the layout
        // defines them, while the image and dots are still set.
        if (resourceId == R.drawable.new_welcome_1){
            tvTitle.setText(context.getResources().getString(R.string.welcome_page1_title));
            tvContent.setText(context.getResources().getString(R.string.welcome_page1_content));

        }else if (resourceId == R.drawable.new_welcome_2){
            tvTitle.setText(context.getResources().getString(R.string.welcome_page2_title));
            // Page two's content is parsed as HTML and given LinkMovementMethod, so links inside
            // the text respond to taps.
            tvContent.setText(Html.fromHtml(context.getResources().getString(R.string.welcome_page2_content)));
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }else if (resourceId == R.drawable.new_welcome_3){
            tvTitle.setText(context.getResources().getString(R.string.welcome_page3_title));
            tvContent.setText(context.getResources().getString(R.string.welcome_page3_content));
        }else if (resourceId == R.drawable.new_welcome_4){
            tvTitle.setText(context.getResources().getString(R.string.welcome_page4_title));
            // The last page has a title only, so its content is cleared to an empty string.
            tvContent.setText("");
        }

        imageView.setImageResource(list.get(position));
        setIndicator(position);
    }

    private void generateView(View viewLayout) {
        indicator = viewLayout.findViewById(R.id.indicator);
        initIndicator(list);
        tvTitle = viewLayout.findViewById(R.id.tv_title);
        tvContent = viewLayout.findViewById(R.id.tv_content);
        imageView = viewLayout.findViewById(R.id.img_view);
    }
    private void initIndicator(ArrayList<Integer> list){
        // Clearing first limits alImage to this page's dots; dots made for earlier pages stay in
        // their own indicator layouts.
        alImage.clear();

        for (int i = 0 ; i < list.size() ;i++){
            ImageView imageView = new ImageView(context);
            // Each dot is 8 dp square with 5 dp margins on every side, so neighbouring dots sit 18
            // dp apart, centre to centre.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(8, context),
                    (int) Utils.convertDpToPixel(8, context));
            layoutParams.setMargins((int) Utils.convertDpToPixel(5, context), (int)Utils.convertDpToPixel(5, context)
                    , (int) Utils.convertDpToPixel(5, context), (int)Utils.convertDpToPixel(5, context));
            imageView.setLayoutParams(layoutParams);
            // The dot's id is its list index, which setIndicator compares with the page position.
            // With four pages and position 2, only the third dot turns white.
            imageView.setId(i);
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_indicator_unselect));

            indicator.addView(imageView);
            alImage.add(imageView);
        }
    }

    private void setIndicator(int currentPosition){
        for (int i = 0 ; i < alImage.size(); i++){
            if (alImage.get(i).getId() == currentPosition){
                alImage.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.circle_white));
            }else {
                alImage.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.circle_indicator_unselect));
            }
        }
    }
}
