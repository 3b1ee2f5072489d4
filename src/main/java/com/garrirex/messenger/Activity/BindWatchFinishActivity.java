/*
 * Final step of binding a watch: the finish button, if the layout has one, and the toolbar close
 * icon both open a dialog about configuring time restrictions. Confirming opens
 * TimeRestrictionActivity with the child and new-member flag from this screen's intent. Declining
 * goes to the welcome screen for new members, or to the child's settings otherwise. Both paths
 * read the intent extras supplied by the screen that started this one.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.DialogFragment.ConfigTimeRestrictionDialogFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.IntentKt;

public class BindWatchFinishActivity extends ToolbarActivity {

    public static final String TAG = BindWatchFinishActivity.class.getSimpleName();

    private final View.OnClickListener onLeavePageListener = view -> {
        ConfigTimeRestrictionDialogFragment configTimeRestrictionDialogFragment = new ConfigTimeRestrictionDialogFragment();
        configTimeRestrictionDialogFragment.setCustomDialogFragmentListener(new CustomDialogFragmentListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                goToTimeRestrictionSetting();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                backToHome();
            }
        });
        configTimeRestrictionDialogFragment.showDialog(getSupportFragmentManager());
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wtach_finish);
        initToolbar(getResources().getString(R.string.title_bind_watch_finish), null, R.drawable.icon_close_white);

        View configTimeBtn = findViewById(R.id.btn_finish);
        // The null check lets layouts without this button still work; the close icon opens the
        // same dialog either way.
        if (configTimeBtn != null) {
            configTimeBtn.setOnClickListener(onLeavePageListener);
        }

        setImgRightOnClickListener(onLeavePageListener);
    }

    private void goToTimeRestrictionSetting() {
        Child child = IntentKt.getChild(getIntent());
        // Without a child, the error is logged and the screen stays open, because finish is called
        // only on the success path.
        if (child != null) {
            Intent intent = new Intent(this, TimeRestrictionActivity.class);
            IntentKt.putChild(intent, child);
            IntentKt.putIsNewMember(intent, IntentKt.isNewMember(getIntent()));
            startActivity(intent);
            finish();
        } else {
            Log.e(TAG, "無法開啟TimeRestriction, 需要Child參數");
        }
    }

    private void backToHome() {
        // New members go to the welcome screen with "bottom_friend" whether or not a child is
        // present. For others, a null child skips navigation, but finish still runs.
        if (IntentKt.isNewMember(getIntent())) {
            FennecHomeActivity.startWelcome(this, "bottom_friend");
        } else {
            Child child = IntentKt.getChild(getIntent());
            if (child != null) {
                FennecHomeActivity.startChildSetting(this, child);
            }
        }
        finish();
    }
}
