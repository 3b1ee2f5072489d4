/*
 * Final screen of child registration. It shows the signed-in user, loaded from
 * SharedPreferenceUtils, next to the new child taken from the extras. Done opens a chain of
 * dialogs: a positive click on the first opens the watch-setup dialog. "Yes" on that dialog starts
 * BindWatchActivity, while cancel calls startFennec, which opens FennecHomeActivity and finishes
 * this screen. Back is disabled, so the dialogs are the only way to leave this screen.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.BundleKt;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PhotoImageView;

public class RegisterChildCompleteActivity extends RegisterChildBaseActivity {

    public static final String TAG = RegisterChildCompleteActivity.class.getSimpleName();

    private User mUser;
    /**
     * Read under the Child.TAG key but held as a User; it is wrapped in a new Child before
     * BindWatchActivity or the child settings screen receives it.
     */
    private User mChild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_child_complete);
        initToolbar(getResources().getString(R.string.title_complete), 0);
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }
        // If no user or child is available, that row's photo and name are left as the layout sets
        // them.
        mUser = SharedPreferenceUtils.getMyselfUser(this);
        initView();
    }

    private void initView() {
        PhotoImageView imgUser = findViewById(R.id.img_user);
        TextView tvUserName = findViewById(R.id.tv_user_name);
        if(mUser != null) {
            ImageManager.setImagePhoto(this, imgUser, mUser.photo);
            tvUserName.setText(mUser.getName());
        }

        PhotoImageView imgChild = findViewById(R.id.img_child);
        TextView tvChildName = findViewById(R.id.tv_child_name);
        if(mChild != null) {
            ImageManager.setImagePhoto(this, imgChild, mChild.photo);
            tvChildName.setText(mChild.getName());
        }

        Button btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {

            case R.id.btn_done:
                BasicDialogData basicDialogData = new BasicDialogData(getString(R.string.dialog_install_fennec_messenger_title),
                        getString(R.string.dialog_install_fennec_messenger_title_message),
                        getString(R.string.btn_ok), null);
                // The tag passed here is what onDialogPositiveClick switches on to chain into the
                // next dialog.
                openDialog(basicDialogData, "install_fennec_messenger", 0,getResources().getDrawable(R.drawable.icon_info_pink));
                break;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 leads to startFennec whatever the result code is.
        if (requestCode == 1000) {
            startFennec();
        }
    }

    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialogFragment) {
            String tag = dialogFragment.getTag();
            switch (tag) {
                // A positive click on the first dialog opens the second, watch-setup dialog.
                case "install_fennec_messenger":
                    BasicDialogData basicDialogData = new BasicDialogData(getString(R.string.dialog_set_watch_title),
                            getString(R.string.dialog_set_watch_message),
                            getString(R.string.dialog_yes),
                            getString(R.string.dialog_cancel));
                    openDialog(basicDialogData, "child_complete", 0, getResources().getDrawable(R.drawable.icon_watch_red));
                    break;
                case "child_complete":
                    Child child = new Child();
                    child.child = mChild;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(Child.TAG, child);
                    // isNewMember is passed on so the watch-binding screen receives the same flag.
                    BundleKt.putIsNewMember(bundle, isNewMember);
                    // FLAG_ACTIVITY_NEW_TASK is set and this screen is not finished here, so it
                    // stays on the stack behind BindWatchActivity.
                    startActivity(new Intent().setClass(RegisterChildCompleteActivity.this, BindWatchActivity.class).putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialogFragment) {
            String tag = dialogFragment.getTag();
            switch (tag) {
                // Cancel on the watch dialog skips binding and goes straight home; a negative
                // click on the first dialog does nothing.
                case "child_complete":
                    startFennec();
                    break;
            }
        }
    };

    private void openDialog(BasicDialogData basicDialogData, String tag, int preset, Drawable icon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);

        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, preset, icon);
    }

    /**
     * A new member goes to the welcome screen with "bottom_friend", while an existing member goes
     * to the child settings screen with the wrapped child; this screen finishes in both cases.
     */
    private void startFennec() {
        if(isNewMember) {
            FennecHomeActivity.startWelcome(this, "bottom_friend");
        } else {
            Child child = new Child();
            child.child = mChild;
            FennecHomeActivity.startChildSetting(this, child);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // disable onBackPressed
    }
}
