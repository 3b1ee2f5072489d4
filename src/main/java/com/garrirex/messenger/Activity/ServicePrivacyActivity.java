/*
 * Final registration step: two buttons open PrivacyDetailActivity with a code for the terms of
 * service or the privacy policy. A finish button acts only when the confirm box is ticked. It then
 * saves the user from the intent extras to preferences and asks a yes/no question in a
 * CustomBasicDialogFragment. The answer reaches customDialogFragmentListener and is routed by the
 * dialog's tag. Yes opens RegisterChildAccountActivity marked as a new member; no opens the home
 * screen's welcome view on "bottom_friend" and closes this screen.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.BundleKt;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.CustomButton;

public class ServicePrivacyActivity extends ToolbarActivity implements View.OnClickListener {
    public final static String TAG = ServicePrivacyActivity.class.getSimpleName();
    private CustomButton btnService;
    private CustomButton btnPrivacy;
    private CustomButton btnFinish;
    private CheckBox mCheckBox;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_privacy);
        initToolbar(getResources().getString(R.string.title_service_privacy), 1);
        // The user passed in under User.TAG is what gets stored when finish is confirmed.
        mUser = getIntent().getExtras().getParcelable(User.TAG);
        initView();
    }

    private void initView() {
        btnService = findViewById(R.id.btn_service);
        btnService.setOnClickListener(this);
        btnPrivacy = findViewById(R.id.btn_privacy);
        btnPrivacy.setOnClickListener(this);
        btnFinish = findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
        mCheckBox = findViewById(R.id.cb_confirm);
    }

    @Override
    public void onClick(View v) {
        // Built on every click, but only the two document buttons fill and use it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_service:
                bundle.putInt(PrivacyDetailActivity.TAG, PrivacyDetailActivity.TERMS_OF_SERVICE);
                startActivity(new Intent().setClass(this, PrivacyDetailActivity.class).putExtras(bundle));
                break;
            case R.id.btn_privacy:
                bundle.putInt(PrivacyDetailActivity.TAG, PrivacyDetailActivity.PRIVACY_POLICY);
                startActivity(new Intent().setClass(this, PrivacyDetailActivity.class).putExtras(bundle));
                break;
            case R.id.btn_finish:
                // With the box unticked, the finish button does nothing and shows no message.
                if (mCheckBox.isChecked()) {
                    // The user is saved before the question is asked, so it stays stored whichever
                    // answer is given.
                    SharedPreferenceUtils.saveUserToPreferences(this, mUser);
                    openDialog(new BasicDialogData(getResources().getString(R.string.dialog_register_finish_title)
                                    , getResources().getString(R.string.dialog_register_finish_content)
                                    , getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_no))
                            , "register_finish", 0, getResources().getDrawable(R.drawable.new_icon_question_red));
                }
                break;
        }
    }

    /**
     * Packs the dialog text under BasicDialogData's simple class name, attaches the shared
     * listener and shows the dialog with the given tag; the listener tells dialogs apart only by
     * that tag.
     */
    private void openDialog(BasicDialogData basicDialogData, String tag, int requestCode, Drawable drawable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);
        CustomBasicDialogFragment dialog = new CustomBasicDialogFragment();
        dialog.setArguments(bundle);
        dialog.setCustomDialogFragmentListener(customDialogFragmentListener);
        // show dialog
        dialog.showDialog(getSupportFragmentManager(), tag, requestCode, drawable);
    }

    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // Answers from dialogs with any other tag are ignored.
            switch (dialog.getTag()) {
                case "register_finish":
                    Bundle bundle = new Bundle();
                    // Marks the next screen's extras so it treats the account as newly registered.
                    BundleKt.putIsNewMember(bundle, true);
                    startActivity(new Intent().setClass(ServicePrivacyActivity.this, RegisterChildAccountActivity.class).putExtras(bundle));
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            switch (dialog.getTag()) {
                case "register_finish":
                    FennecHomeActivity.startWelcome(ServicePrivacyActivity.this, "bottom_friend");
                    // Only the "no" path closes this screen; after "yes" it stays on the back
                    // stack under the child-account screen.
                    finish();
                    break;
            }
        }
    };
}
