/*
 * Collects the e-mail, the password and its confirmation, checks them locally, then posts them
 * with postEmailVerify. Only a POST_VERIFY_ACCOUNT reply whose "success" is true moves on: the
 * entered values and the inherited birthday are bundled and SignUpProfileActivity is started. Any
 * other reply, and every failure, leaves the user on this screen.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomButton;

import org.json.JSONObject;

/**
 * E-mail and password step of sign-up, between SignUpAgeActivity ("birthday") and
 * SignUpProfileActivity. The server stores the password and mails the verification code
 * (/verify); the profile step then registers with that code. ApiUserCallback shows errors.
 */
public class SignUpRegisterActivity extends SignUpBaseActivity {
    public static final String TAG = SignUpRegisterActivity.class.getSimpleName();

    private EditText etEmail, etPassword, etPasswordConfirm;
    private CustomButton btnNext;

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            // A null object, or one without a true "success", is ignored; optBoolean returns false
            // when the key is missing.
            JSONObject jsonObject = (JSONObject) object;
            // POST_VERIFY_ACCOUNT: verification mail sent
            if (requestCode == ApiConstant.POST_VERIFY_ACCOUNT && jsonObject != null && jsonObject.optBoolean("success")) {
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("password", password);
                bundle.putString("password_confirm", psdConfirm);
                bundle.putLong("birthday", birthday);
                // This screen is not finished, so going back returns to it.
                startActivity(new Intent(SignUpRegisterActivity.this, SignUpProfileActivity.class).putExtras(bundle));
            }
        }

        @Override
        public void onFailure(int requestCode, Object object, Context context) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_register);
        // Colour code 0 is red in ToolbarActivity's list.
        initToolbar(getResources().getString(R.string.sign_up), 0);

        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkData()) {
                    // The e-mail is trimmed as in checkData, but the passwords are sent exactly as
                    // typed, spaces included.
                    email = etEmail.getText().toString().trim();
                    password = etPassword.getText().toString();
                    psdConfirm = etPasswordConfirm.getText().toString();
                    ApiUserCallback.getInstance().postEmailVerify(SignUpRegisterActivity.this, email, password, psdConfirm, mApiCallback);
                }
            }
        });
    }

    // Shows a toast for the first field that fails; the e-mail format is left to the server.
    private boolean checkData() {
        // 0 means no error; otherwise it holds the string id of the first failing check.
        int error = 0;
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) error = R.string.please_enter_email_account_name;
        else if (TextUtils.isEmpty(etPassword.getText())) error = R.string.empty_password_hint;
        else if (TextUtils.isEmpty(etPasswordConfirm.getText())) error = R.string.empty_password_retype_hint;
        else if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) error = R.string.password_not_match_hint;
        // The checks run in order and stop at the first failure. With a blank e-mail only the
        // e-mail toast shows, even if the passwords differ; "abc" against "abd" reaches the last
        // check and shows password_not_match_hint.
        if (error != 0) Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        return error == 0;
    }
}
