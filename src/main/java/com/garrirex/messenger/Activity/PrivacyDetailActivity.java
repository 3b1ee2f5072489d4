/*
 * Shows either the privacy policy or the terms of service by reading an asset text file and
 * rendering it as HTML. The choice comes from an int extra stored under this class's TAG. The
 * scroll view reports whether its bottom is reached, and the listener records that in isBottom and
 * relabels the button. Until the bottom is reached the button scrolls one screen further; at the
 * bottom it closes the screen.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garrirex.messenger.Interface.OnScrollViewBottomListener;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomButton;
import com.garrirex.messenger.View.DetectScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrivacyDetailActivity extends ToolbarActivity{

    public static final String TAG=PrivacyDetailActivity.class.getSimpleName();

    /**
     * Values for the intent extra. Any other number matches neither switch case, so the toolbar is
     * never initialised and the text stays empty.
     */
    public static final int PRIVACY_POLICY=0, TERMS_OF_SERVICE=1;

    private TextView tvPermission;
    private DetectScrollView mScrollView;
    private CustomButton btnNext;

    private int type=PRIVACY_POLICY;

    /**
     * Set only by the scroll listener, and decides whether the button closes the screen or
     * scrolls.
     */
    private boolean isBottom=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(PrivacyDetailActivity.TAG))
            type=getIntent().getExtras().getInt(PrivacyDetailActivity.TAG, PRIVACY_POLICY);

        initView();
    }

    private void initView() {
        tvPermission=findViewById(R.id.tv_permission);

        mScrollView=findViewById(R.id.scrollView);
        mScrollView.setOnScrollViewBottomListener(onScrollViewBottomListener);

        btnNext=findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onClickListener);

        // Starts as Next. The scroll listener switches it to Done at the bottom and back when the
        // view scrolls away.
        btnNext.setText(getResources().getString(R.string.next));
        switch (type){
            case PRIVACY_POLICY:
                initToolbar(getResources().getString(R.string.privacy_policy), 4);
                tvPermission.setText(Html.fromHtml(getPermissionFromFile("fennec_privacy_policy.txt")));
                break;
            case TERMS_OF_SERVICE:
                initToolbar(getResources().getString(R.string.terms_of_service), 4);
                tvPermission.setText(Html.fromHtml(getPermissionFromFile("fennec_terms_of_service.txt")));
                break;
        }
    }

    private OnScrollViewBottomListener onScrollViewBottomListener=new OnScrollViewBottomListener() {
        @Override
        public void onBottomListener(boolean isBottom) {
            PrivacyDetailActivity.this.isBottom=isBottom;
            if(isBottom)
                btnNext.setText(getResources().getString(R.string.done));
            else
                btnNext.setText(getResources().getString(R.string.next));
        }
    };

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_next:
                    if(isBottom)
                        finish();
                    else
                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.smoothScrollTo(0,mScrollView.getScrollY()+mScrollView.getHeight());
                            }
                        });
                    break;
            }
        }
    };
    /**
     * Reads the asset as UTF-8 and joins lines with no separator, so line breaks must come from
     * HTML tags in the file. On an IOException it returns whatever was read before the failure,
     * which may be an empty string. The reader is closed in finally.
     */
    private String getPermissionFromFile(String path){
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open(path), "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            if(bufferedReader!=null){
                try {
                    bufferedReader.close();
                }catch (IOException e2){
                    Log.e(TAG, e2.getMessage());
                }
            }
        }finally {
            if(bufferedReader!=null){
                try {
                    bufferedReader.close();
                }catch (IOException e){
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return stringBuilder.toString();
    }

}
