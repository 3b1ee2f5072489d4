/*
 * Lets the user type feedback and send it along with a line describing the OS release and the app
 * version. The send button checks that the text is not empty, then posts it through
 * ApiUserCallback. A successful response opens a thank-you dialog whose OK button leaves the
 * screen, while the cancel button leaves directly. The click listener, the API callback and the
 * dialog listener are separate anonymous objects that hand off in that order.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;

import org.json.JSONObject;

public class FeedbackActivity extends ToolbarActivity {

    public static final String TAG = FeedbackActivity.class.getSimpleName();
    private EditText etFeedback;
    private Button btnSend;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initToolbar(getResources().getString(R.string.title_feedback));

        etFeedback = findViewById(R.id.feedback);
        // Forces the default typeface on the input, overriding whatever the layout or theme sets.
        etFeedback.setTypeface(Typeface.DEFAULT);
        btnSend = findViewById(R.id.dialog_btn_send);
        btnSend.setOnClickListener(onClickListener);
        btnCancel = findViewById(R.id.dialog_btn_cancel);
        btnCancel.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share one listener and are told apart by view id.
            switch (v.getId()) {
                case R.id.dialog_btn_send:
                    if (checkData()) {
                        // Stays empty if the package lookup fails, so the report then ends in a
                        // bare "v".
                        String versionName = "";
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionName = packageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The first argument joins the OS release, for example "Android 13", with
                        // the version name read above; the second is the raw feedback text.
                        String mySystem = "Android " + Build.VERSION.RELEASE;
                        ApiUserCallback.getInstance().postFeedback(FeedbackActivity.this, mySystem
                                + ", Fennec Messenger: v" + versionName, etFeedback.getText().toString(), mApiCallback);
                    }
                    break;
                case R.id.dialog_btn_cancel:
                    onBackPressed();
                    break;
            }
        }
    };

    private boolean checkData() {
        // Whitespace-only text passes, since only null or zero-length text is rejected.
        if (TextUtils.isEmpty(etFeedback.getText().toString())) {
            Toast.makeText(this, R.string.please_provide_feedback, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object data) {
            JSONObject response = (JSONObject) data;
            switch (requestCode) {
                case ApiConstant.POST_SYSTEM_FEEDBACK:
                    // Only a response with success true shows the dialog; failures and other codes
                    // leave the screen as it is.
                    if (response != null && response.has("success") && response
                            .optBoolean("success")) {
                        // feedback was posted: show a thank-you dialog and go back when OK is clicked.
                        BasicDialogData data1 = new BasicDialogData(getResources().getString(R.string.thank_you),
                                getResources().getString(R.string.received_feedback), getResources().getString(R.string.dialog_ok), "");
                        openDialog(data1, "dialog_received_feedback",
                                getResources().getDrawable(R.drawable.new_icon_confirm_green));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object data, Context context) {

        }
    };

    /**
     * Dispatches by dialog tag; only the thank-you dialog is opened from this screen, and its OK
     * button closes the activity.
     */
    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            String tag = dialog.getTag();
            switch (tag) {
                case "dialog_received_feedback":
                    onBackPressed();
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            String tag = dialog.getTag();
            switch (tag) {
                case "dialog_received_feedback":
                    break;
            }
        }
    };

    private void openDialog(BasicDialogData data, String tag, Drawable drawable) {
        Bundle dialogBundle = new Bundle();
        dialogBundle.putParcelable(BasicDialogData.class.getSimpleName(), data);
        CustomBasicDialogFragment dialog = new CustomBasicDialogFragment();
        dialog.setArguments(dialogBundle);
        // The listener is attached before showing, so the positive click reaches
        // customDialogFragmentListener.
        dialog.setCustomDialogFragmentListener(customDialogFragmentListener);
        dialog.showDialog(getSupportFragmentManager(), tag, drawable);
    }
}
