/*
 * Registration step that collects a child account name and a password typed twice. EditTextWatcher
 * makes Next clickable only while all three fields are non-blank. A click runs checkData locally,
 * saves the trimmed account and the password, and asks the server through getAccountUsed whether
 * the name is taken. mApiCallback then either starts RegisterChildProfileActivity with the
 * incoming extras plus "account" and "password", or shows an "account is used" dialog. Back
 * returns RESULT_OK to the caller instead of a cancel.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.garrirex.messenger.View.CustomButton;
import com.garrirex.messenger.View.PasswordEditText;

import org.json.JSONObject;

public class RegisterChildAccountActivity extends RegisterChildBaseActivity {

    public static final String TAG = RegisterChildAccountActivity.class.getSimpleName();

    private EditText etAccount;
    private CustomButton btnNext;

    /**
     * PasswordEditText exposes its inner EditText through getEtPassword, and the watcher is
     * attached to those inner fields.
     */
    private PasswordEditText etPassword;
    private PasswordEditText etPsdCheck;

    private EditTextWatcher editTextWatcher;

    /**
     * Snapshot of the values that were checked, kept for the asynchronous response handler.
     */
    private String checkedAccount;
    private String checkedPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_account);
        initToolbar(getResources().getString(R.string.title_child_sign_up),4);

        etAccount = findViewById(R.id.et_account);

        etPassword = findViewById(R.id.et_password);

        etPsdCheck = findViewById(R.id.et_password_check);

        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onClickListener);
        btnNext.setClickable(false);

        // One watcher covers the account field and both inner password fields, so any edit
        // re-tests all three.
        editTextWatcher = new EditTextWatcher(etAccount, etPassword.getEtPassword(), etPsdCheck.getEtPassword(), btnNext);
        etAccount.addTextChangedListener(editTextWatcher);
        etPassword.getEtPassword().addTextChangedListener(editTextWatcher);
        etPsdCheck.getEtPassword().addTextChangedListener(editTextWatcher);
        // Only the confirmation field gets the double-lock icon, which sets it apart from the
        // first password field.
        etPsdCheck.setImgIcon(getResources().getDrawable(R.drawable.icon_double_lock_green));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_next:
                    if (checkData()) {
                        // The account is trimmed before it is stored, which matches what checkData
                        // validated.
                        checkedAccount = etAccount.getText().toString().trim();
                        checkedPassword = etPassword.getPassword();
                        ApiUserCallback.getInstance().getAccountUsed(
                                RegisterChildAccountActivity.this,
                                checkedAccount,
                                mApiCallback);
                    }
                    break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure: empty account, a space inside it, empty
     * password, empty retype, then mismatch. Because the account is trimmed first, "  kid1 "
     * passes as "kid1", but "kid 1" fails the space check.
     */
    private boolean checkData() {
        String account = etAccount.getText().toString().trim();

        if(TextUtils.isEmpty(account)) {
            Toast.makeText(this, getResources().getString(R.string.empty_account_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the space character is tested; other whitespace inside the name is not checked
        // here.
        if(account.contains(" ")) {
            BasicDialogData basicDialogData = new BasicDialogData("",
                    getResources().getString(R.string.account_contains_space_hint),
                    getResources().getString(R.string.dialog_ok),
                    "");
            openDialog(basicDialogData, "account_contains_space_hint",
                    getResources().getDrawable(R.drawable.new_icon_info_green));
            return false;
        }

        if(TextUtils.isEmpty(etPassword.getPassword())) {
            Toast.makeText(this, getResources().getString(R.string.empty_password_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(etPsdCheck.getPassword())) {
            Toast.makeText(this, getResources().getString(R.string.empty_password_retype_hint), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The passwords are compared exactly as getPassword returns them.
        if(!(etPassword.getPassword().equals(etPsdCheck.getPassword()))) {
            BasicDialogData basicDialogData = new BasicDialogData("",
                    getResources().getString(R.string.password_not_match_hint),
                    getResources().getString(R.string.dialog_ok),
                    "");
            openDialog(basicDialogData, "password_not_match",
                    getResources().getDrawable(R.drawable.new_icon_info_green));
            return false;
        }

        return true;
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int key, Object object) {
            JSONObject jsonObject = (JSONObject) object;

            switch (key) {
                // account-used check request
                case ApiConstant.GET_ACCOUNT_USED:
                    // The screen moves on only when "success" is true and "isUsed" is present; any
                    // other response does nothing.
                    if((jsonObject != null) && jsonObject.has("success") && jsonObject.optBoolean("success") && jsonObject.has("isUsed")) {
                        if(!jsonObject.optBoolean("isUsed", false)) {
                            Bundle bundle = getIntent().getExtras();
                            // A new bundle is made when the screen was opened without extras, so
                            // the put calls below have a target.
                            if(bundle == null) {
                                bundle = new Bundle();
                            }
                            // Field values are the ones read when the check was sent, not when
                            // the response arrives.
                            bundle.putString("account", checkedAccount);
                            bundle.putString("password", checkedPassword);
                            startActivity(new Intent().setClass(RegisterChildAccountActivity.this, RegisterChildProfileActivity.class).putExtras(bundle));
                        } else {
                            BasicDialogData basicDialogData = new BasicDialogData("",
                                    getResources().getString(R.string.dialog_account_used_message),
                                    getResources().getString(R.string.dialog_ok),
                                    "");
                            // This dialog goes through openDialog, which registers
                            // customDialogFragmentListener.
                            openDialog(basicDialogData, "account_is_used",
                                    getResources().getDrawable(R.drawable.new_icon_info_green));
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int key, Object object, Context context) {}
    };

    /**
     * This openDialog attaches the listener and calls showDialog without a preset, unlike the
     * access-code step.
     */
    private void openDialog(BasicDialogData basicDialogData, String tag, Drawable icon) {

        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);

        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, icon);
    }

    /**
     * A positive click on "account_is_used" only closes the dialog, so the user stays to edit the
     * name; other tags and negative clicks do nothing.
     */
    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialogFragment) {
            String tag = dialogFragment.getTag();
            switch (tag) {
                case "account_is_used":
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialogFragment) {

        }
    };

    private class EditTextWatcher implements TextWatcher {
        private EditText etAccount;
        private EditText etPassword;
        private EditText etPasswordCheck;
        private CustomButton customButton;

        private EditTextWatcher(EditText etAccount, EditText etPassword, EditText etPasswordCheck, CustomButton customButton) {
            super();
            this.etAccount = etAccount;
            this.etPassword = etPassword;
            this.etPasswordCheck = etPasswordCheck;
            this.customButton = customButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // All three texts are trimmed, so space-only input keeps Next unclickable even though
            // checkData reads the passwords untrimmed.
            if (!TextUtils.isEmpty(etAccount.getText().toString().trim()) && !TextUtils.isEmpty(etPassword.getText().toString().trim())
                    && !TextUtils.isEmpty(etPasswordCheck.getText().toString().trim())) {
                customButton.setClickable(true);
            } else {
                customButton.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing with RESULT_OK lets the screen that started this one tell a back press apart
        // from a cancel.
        setResult(RESULT_OK);
        finish();
    }
}
