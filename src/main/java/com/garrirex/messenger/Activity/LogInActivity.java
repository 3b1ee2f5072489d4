/*
 * Signs a user in with email and password, then sends them on to the next screen. The sign-in
 * button stays unclickable until both fields hold non-blank text, and a click runs checkData
 * before posting the login. A successful reply stores the user, then opens either the password
 * change screen or the home screen in a new task. A failed reply shows a dialog for wrong-password
 * or unknown-account errors, a toast for plain text errors, and passes other JSON errors to
 * ApiDefaultCallback. When the intent marks a child signing up, an info dialog opens on each
 * resume and back presses do nothing.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SettingsFileUtils;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.CustomButton;

import org.json.JSONObject;

public class LogInActivity extends ToolbarActivity {
    public static final String TAG = LogInActivity.class.getSimpleName();

    private EditText etAccount, etPassword;
    private TextView tvForgetPsd;
    private CustomButton btnSignIn;

    /**
     * One watcher instance serves both fields.
     */
    private EditTextWatcher editTextWatcher;
    /**
     * Read from the "is_a_child_signing_up" extra, false when absent; onResume and onBackPressed
     * both branch on it.
     */
    private boolean isChildSigningUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar(getResources().getString(R.string.title_sign_in), 4);

        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        tvForgetPsd = findViewById(R.id.tv_forget_psd);
        tvForgetPsd.setOnClickListener(onClickListener);

        btnSignIn = findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(onClickListener);
        // Comes after setOnClickListener because View.setOnClickListener makes a view clickable
        // again; the watcher turns it on once both fields have text.
        btnSignIn.setClickable(false);

        editTextWatcher = new EditTextWatcher(etAccount, etPassword, btnSignIn);
        etAccount.addTextChangedListener(editTextWatcher);
        etPassword.addTextChangedListener(editTextWatcher);

        isChildSigningUp = getIntent().getBooleanExtra("is_a_child_signing_up", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the dialog comes back after the user
        // returns from another screen. Both buttons of "sign_in_here" do nothing beyond closing
        // it.
        if(isChildSigningUp) {
            openDialog(new BasicDialogData("", getResources().getString(R.string.dialog_parent_install_fennec),
                    getResources().getString(R.string.dialog_ok), null), "sign_in_here", 4, getResources().getDrawable(R.drawable.new_icon_info_green));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so a back press does nothing while a child is
        // signing up. Otherwise it opens SignInActivity, clearing any activities above it, and
        // finishes this one.
        if(!isChildSigningUp) {
            startActivity(new Intent().setClass(this, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * Checks the untrimmed text for emptiness only, the account before the password, so with both
     * fields empty only the email prompt shows and no request is sent.
     */
    private boolean checkData() {
        if(TextUtils.isEmpty(etAccount.getText().toString())) {
            Toast.makeText(this, R.string.enter_email, Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(this, R.string.enter_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_forget_psd:
                    startActivity(new Intent().setClass(LogInActivity.this, ForgetPsdActivity.class));
                    break;
                case R.id.btn_sign_in:
                    if(checkData()) {
                        // The account is trimmed before it is sent; the password is sent exactly
                        // as typed.
                        ApiUserCallback.getInstance().postLogin(LogInActivity.this,
                                etAccount.getText().toString().trim(), etPassword.getText().toString(), "", mApiCallback);
                    }
                    break;
            }
        }
    };

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject jsonObject = (JSONObject) response;
            switch (requestCode) {
                // login request
                case ApiConstant.POST_LOGIN:
                    // There is no else branch, so a reply without a true success flag leaves the
                    // screen unchanged and shows no message.
                    if (jsonObject != null && jsonObject.has("success") && jsonObject.optBoolean("success")) {
                        // The user is saved before either branch, so it is stored even when a
                        // password change is required.
                        User user = new User(jsonObject.optJSONObject("user"));
                        SharedPreferenceUtils.saveUserToPreferences(LogInActivity.this, user);

                        // The typed password goes to ChangePsdActivity under "password". This
                        // activity is not finished, so it stays in the back stack.
                        if(jsonObject.optBoolean("passwordReset")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("password", etPassword.getText().toString());

                            startActivity(new Intent().setClass(LogInActivity.this, ChangePsdActivity.class).putExtras(bundle));
                        } else {
                            // Settings are reset only on the normal path to the home screen.
                            SettingsFileUtils.resetSettings();
                            Intent toHomeIntent = new Intent(LogInActivity.this, FennecHomeActivity.class);
                            toHomeIntent.putExtra("home_tab", "bottom_friend");
                            // CLEAR_TASK together with NEW_TASK removes this screen and every
                            // earlier one, so back from home can't return here.
                            toHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(toHomeIntent);
                            finish();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {
            switch(requestCode) {
                // login request
                case ApiConstant.POST_LOGIN:
                    // The failure response may be JSON or a String; any other type matches neither
                    // branch and shows nothing.
                    if(response instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) response;
                        // Only these two errorType values get the retry dialog. Example:
                        // "wrongPassword" opens it, while any other or missing errorType goes to
                        // the default handler.
                        if(jsonObject != null && jsonObject.has("errorType") && (jsonObject.optString("errorType", "").equals("wrongPassword")
                                || jsonObject.optString("errorType", "").equals("accountNotExist"))) {
                            BasicDialogData dialogData = new BasicDialogData(getResources().getString(R.string.dialog_login_fail_title),
                                    getResources().getString(R.string.dialog_login_fail_message), getResources().getString(R.string.dialog_login_fail_negative),
                                    getResources().getString(R.string.retry));
                            openDialog(dialogData, "error_password", 0, getResources().getDrawable(R.drawable.new_icon_info_red));
                        } else {
                            ApiDefaultCallback.getInstance().onFailure(ApiConstant.POST_LOGIN, response, LogInActivity.this);
                        }

                    } else if(response instanceof String) {
                        String str = (String) response;
                        if(str != null) {
                            // The toast joins the failure title and the server's text with a
                            // space.
                            Toast.makeText(context, context.getResources().getString(R.string.dialog_login_fail_title) + " " + str, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.dialog_login_fail_title), Toast.LENGTH_SHORT).show();
                        }
                        Log.d(TAG, "Login failed. " + response);
                    }
                    break;
            }
        }
    };

    /**
     * Receives both button clicks of every dialog opened by openDialog and tells them apart by the
     * dialog's tag.
     */
    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialogFragment) {
            String tag = dialogFragment.getTag();
            switch(tag) {
                // The positive button of the login-failure dialog opens ForgetPsdActivity; its
                // negative button only closes the dialog.
                case "error_password":
                    startActivity(new Intent().setClass(LogInActivity.this, ForgetPsdActivity.class));
                    break;
                case "sign_in_here":
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialogFragment) {
            String tag = dialogFragment.getTag();
            switch(tag) {
                case "error_password":
                    break;
                case "sign_in_here":
                    break;
            }
        }
    };

    /**
     * The tag given here is the one that customDialogFragmentListener later reads with getTag();
     * imgLeftId and the drawable are passed through to showDialog.
     */
    private void openDialog(BasicDialogData dialogData, String tag, int imgLeftId, Drawable drawable) {
        Bundle args = new Bundle();
        args.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(args);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, imgLeftId, drawable);
    }

    /**
     * Enables the sign-in button only while both fields hold text that is non-empty after
     * trimming. Since one instance serves both fields, it reads both fields on each change instead
     * of the CharSequence passed in.
     */
    private class EditTextWatcher implements TextWatcher {

        private EditText etAccount, etPassword;
        private CustomButton customButton;

        private EditTextWatcher(EditText etAccount, EditText etPassword, CustomButton customButton) {
            this.etAccount = etAccount;
            this.etPassword = etPassword;
            this.customButton = customButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(TextUtils.isEmpty(etAccount.getText().toString().trim()) ||
                    TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                customButton.setClickable(false);
            } else {
                customButton.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
