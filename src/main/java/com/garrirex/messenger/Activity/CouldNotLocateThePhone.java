/*
 * Shows an explanation screen with an OK button that closes it and an underlined learn-more text
 * that opens a help page in another app. One click listener serves both views, picking the action
 * by view id, and the toolbar back icon goes through onBackPressed.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrirex.messenger.R;

public class CouldNotLocateThePhone extends ToolbarActivity {

    public static final String TAG = CouldNotLocateThePhone.class.getSimpleName();


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnOk:
                    CouldNotLocateThePhone.this.finish();
                    break;
                case R.id.tvLearnMore:
                    // ACTION_VIEW with a web URI lets the system choose the app that shows the
                    // page; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://app-support.example/FAQ/push-notifications.html"));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counld_not_locate_the_phone);
        initToolbar(getResources().getString(R.string.title_counld_not_locate_the_phone),
                R.drawable.new_icon_back,
                null);

        TextView textView = findViewById(R.id.tvLearnMore);
        SpannableString learnMore = new SpannableString(getString(R.string.learn_more));
        // The span runs from 0 to the string's length, so the whole text is underlined like a
        // link.
        learnMore.setSpan(new UnderlineSpan(), 0, learnMore.length(), 0);
        textView.setText(learnMore);

        textView.setOnClickListener(onClickListener);

        ((Button) findViewById(R.id.btnOk)).setOnClickListener(onClickListener);

        // Routes the toolbar back icon through onBackPressed so it behaves like the system back
        // key.
        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouldNotLocateThePhone.this.onBackPressed();
            }
        });
    }
}
