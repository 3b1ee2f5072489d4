/*
 * Lets a user request a password reset for an account name or email, with two screen states
 * switched by isPsdSend. In the entry state the account field and Send button show; Send posts the
 * trimmed account, and a response with success true switches to the sent state. In the sent state
 * a confirmation message and OK button show; OK finishes the activity and Back returns to the
 * entry state. The button is clickable only while the field holds non-blank text.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.CustomButton;

import org.json.JSONObject;

public class ForgetPsdActivity extends ToolbarActivity implements TextWatcher {
    public static final String TAG = ForgetPsdActivity.class.getSimpleName();
    private EditText etAccount;
    private CustomButton btnSend;
    private TextView tvConstant;
    private ImageView imgIcon;
    /**
     * Drives setView, what the button does, and what Back does.
     */
    private boolean isPsdSend = false;
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject obj = (JSONObject) object;
            // request code of the forget-password request
            if (requestCode == ApiConstant.POST_FORGET_PSD) {
                // A response without success true, and any failure (onFailure is empty), leaves
                // the entry state unchanged with no message.
                if (obj != null && obj.has("success") && obj.optBoolean("success")) {
                    isPsdSend = true;
                    setView();
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object error, Context responseContext) {
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    // In the sent state the same button acts as OK and closes the screen.
                    if (isPsdSend) finish();
                    else if (checkData())
                        ApiUserCallback.getInstance().postForgetPsd(ForgetPsdActivity.this, etAccount.getText().toString().trim(), mApiCallback);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psd);
        initToolbar(getResources().getString(R.string.title_forget_psd), 1);

        etAccount = findViewById(R.id.et_account);
        etAccount.addTextChangedListener(this);

        tvConstant = findViewById(R.id.tv_constant);
        imgIcon = findViewById(R.id.img_icon);

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(onClickListener);
        // Starts unclickable; onTextChanged enables it once text is typed.
        btnSend.setClickable(false);
        setView();
    }

    private boolean checkData() {
        // Only empty text is rejected here; whitespace-only text would pass, though onTextChanged
        // keeps the button unclickable for it.
        if (TextUtils.isEmpty(etAccount.getText().toString())) {
            Toast.makeText(this, R.string.please_enter_email_account_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void setView() {
        if (isPsdSend) {
            initToolbar(getResources().getString(R.string.title_change_psd), 1);
            tvConstant.setVisibility(View.VISIBLE);
            // The message depends on whether the entered account is a valid email, choosing
            // between the email and child-account notification texts.
            tvConstant.setText(Utils.isValidEmail(etAccount.getText().toString().trim()) ? getResources().getString(R.string.forget_psd_send_notification) : getResources().getString(R.string.forget_psd_child_send_notification));
            etAccount.setVisibility(View.GONE);
            imgIcon.setVisibility(View.VISIBLE);
            btnSend.setText(getResources().getString(R.string.dialog_ok));
        } else {
            initToolbar(getResources().getString(R.string.title_forget_psd), 1);
            etAccount.setVisibility(View.VISIBLE);
            tvConstant.setVisibility(View.GONE);
            imgIcon.setVisibility(View.GONE);
            btnSend.setText(getResources().getString(R.string.send));
        }
    }

    @Override
    public void onBackPressed() {
        // Back in the sent state returns to the entry form, with the typed account still in the
        // field.
        if (isPsdSend) {
            isPsdSend = false;
            setView();
        } else super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only input counts as empty, so the button stays unclickable.
        if (s.toString().trim().length() > 0) {
            btnSend.setClickable(true);
        } else {
            btnSend.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
