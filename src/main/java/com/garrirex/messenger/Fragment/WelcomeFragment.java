/*
 * Runs a paged welcome walkthrough whose pages are drawable ids in mList, fed to a
 * WelcomePhotoAdapter inside a ViewPager. The page list depends on
 * SharedPreferenceUtils.getUserIsChild, so child users see two pages and others see four. Each
 * page selection recolours the background and button to match the page's drawable. On the last
 * page the button text changes, and pressing it leaves through the activity's back action and then
 * notifies onFragmentCallback.
 */
package com.garrirex.messenger.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrirex.messenger.Adapter.WelcomePhotoAdapter;
import com.garrirex.messenger.Interface.OnFragmentCallback;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;

public class WelcomeFragment extends Fragment {
    public final static String TAG = WelcomeFragment.class.getSimpleName();

    private WelcomePhotoAdapter mAdapter;
    /**
     * Holds drawable resource ids in page order; setLayout also reads them back to pick each
     * page's colours.
     */
    ArrayList<Integer> mList = new ArrayList<>();

    private OnFragmentCallback onFragmentCallback;

    private ViewPager mPager;
    private RelativeLayout rlBackground;
    private Button btnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome,container,false);
        mPager = view.findViewById(R.id.viewpager);
        rlBackground = view.findViewById(R.id.rl_background);

        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onClickListener);
        // The page listener is added only later, so initView applies page 0's green styling and
        // "next" label directly; this matches new_welcome_1, which is always the first page.
        initView();

        // Clearing stops the list from growing twice over if the view is created again on the same
        // fragment instance.
        mList.clear();
        mList.add(R.drawable.new_welcome_1);
        // For example, a child user gets [welcome_1, welcome_3] and any other user gets
        // [welcome_1, welcome_2, welcome_3, welcome_4].
        if (!SharedPreferenceUtils.getUserIsChild(getContext())){
            mList.add(R.drawable.new_welcome_2);
        }
        mList.add(R.drawable.new_welcome_3);
        if (!SharedPreferenceUtils.getUserIsChild(getContext())){
            mList.add(R.drawable.new_welcome_4);
        }

        mAdapter = new WelcomePhotoAdapter(getActivity(), mList);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(onPageChangeListener);
        return view;
    }

    private void initView(){
        rlBackground.setBackground(getResources().getDrawable(R.drawable.new_bg_green));
        btnNext.setText(getResources().getString(R.string.next));
        btnNext.setTextColor(getResources().getColor(R.color.green_new_bold));
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_next:
                    // This is the index of the next page, so it equals mList.size() only on the
                    // last page: with four pages index 3 gives 4, and with the child list index 1
                    // gives 2.
                    int currentItem = mPager.getCurrentItem()+1;

                    if (currentItem == mList.size()){
                        // Calls the activity's back action first, then onFinishCallback if a
                        // callback has been set.
                        getActivity().onBackPressed();
                        if (onFragmentCallback != null){
                            onFragmentCallback.onFinishCallback();
                        }
                    }
                    else {
                        mPager.setCurrentItem(currentItem,true);
                    }
                    break;
            }
        }
    };

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setLayout(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Colours are chosen by drawable id rather than by position, because child users' pages shift:
     * their position 1 is new_welcome_3, which is red, not orange.
     */
    private void setLayout(int position) {
        int imgId = mList.get(position);

        if(imgId == R.drawable.new_welcome_1){
            btnNext.setTextColor(getResources().getColor(R.color.green_new_bold));
            rlBackground.setBackground(getResources().getDrawable(R.drawable.new_bg_green));
        }
        else if(imgId == R.drawable.new_welcome_2) {
            btnNext.setTextColor(getResources().getColor(R.color.orange_new_bold));
            rlBackground.setBackground(getResources().getDrawable(R.drawable.new_bg_orange));
        }
        else if(imgId == R.drawable.new_welcome_3){
            btnNext.setTextColor(getResources().getColor(R.color.red_new_bold));
            rlBackground.setBackground(getResources().getDrawable(R.drawable.new_bg_red));
        }
        else if(imgId == R.drawable.new_welcome_4) {
            btnNext.setTextColor(getResources().getColor(R.color.blue_new_bold));
            rlBackground.setBackground(getResources().getDrawable(R.drawable.new_bg_blue));
        }

        // Only the final page shows the "lets go" text; moving back from it restores "next".
        if (position == mList.size() -1){
            btnNext.setText(getResources().getString(R.string.lets_go));
        }
        else {
            btnNext.setText(getResources().getString(R.string.next));
        }
    }

    public void setOnFragmentCallback(OnFragmentCallback onFragmentCallback) {
        this.onFragmentCallback = onFragmentCallback;
    }
}
