/*
 * Change-password screen with two new-password fields. A shared text watcher makes the done button
 * clickable only while both fields hold non-blank text. A tap validates the fields, showing a
 * toast for an empty one or a dialog for a mismatch. It then posts the original password, taken
 * from the "password" extra, together with the new one. On a success response it opens
 * FennecHomeActivity on the "bottom_friend" tab; failures are ignored.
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

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomButton;

import org.json.JSONObject;

public class ChangePsdActivity extends ToolbarActivity {
    public static final String TAG = ChangePsdActivity.class.getSimpleName();

    private CustomButton btnDone;
    private EditText etNewPsd, etNewPsdAgain;

    private EditTextWatcher textWatcher;

    /**
     * Stays "" when the intent has no "password" extra, and is sent as is.
     */
    private String oriPsd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psd);
        initToolbar(getResources().getString(R.string.title_change_psd),1);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("password"))
            oriPsd = getIntent().getStringExtra("password");

        etNewPsd = findViewById(R.id.et_new_psd);
        etNewPsdAgain = findViewById(R.id.et_new_psd_again);
        btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(onClickListener);
        // The button starts unclickable until the watcher sees both fields filled.
        btnDone.setClickable(false);

        // One watcher serves both fields, so a change in either rechecks both.
        textWatcher = new EditTextWatcher(etNewPsd,etNewPsdAgain,btnDone);
        etNewPsd.addTextChangedListener(textWatcher);
        etNewPsdAgain.addTextChangedListener(textWatcher);
    }

    /**
     * Checks run in order: empty first field, then empty second field, each with a toast, then
     * equality. For example "abc" and "abd" are both non-empty but differ, so a dialog tagged
     * "password_not_match" is shown. The watcher trims but these checks do not, so "   " in both
     * fields passes.
     */
    private boolean checkData(){
        if(TextUtils.isEmpty(etNewPsd.getText().toString())){
            Toast.makeText(this,R.string.enter_new_password,Toast.LENGTH_SHORT).show();
            return false;
        } else if(TextUtils.isEmpty(etNewPsdAgain.getText().toString())){
            Toast.makeText(this,R.string.retype_new_password,Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!etNewPsd.getText().toString().equals(etNewPsdAgain.getText().toString())){
            // The dialog shows the passwords_do_not_match text with the dialog_ok label and the
            // green info icon.
            openDialog(new BasicDialogData("",
                            getResources().getString(R.string.passwords_do_not_match),
                            getResources().getString(R.string.dialog_ok),""), "password_not_match",
                    getResources().getDrawable(R.drawable.new_icon_info_green));
            return false;
        }

        return true;
    }

    /**
     * The data travels in the fragment's arguments under the key BasicDialogData's simple class
     * name.
     */
    private void openDialog(BasicDialogData data, String tag, Drawable drawable){
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(),data);
        CustomBasicDialogFragment alertDialog=new CustomBasicDialogFragment();
        alertDialog.setArguments(bundle);
        alertDialog.showDialog(getSupportFragmentManager(),tag,drawable);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_done:
                    if(checkData())
                        ApiUserCallback.getInstance().postChangePsd(ChangePsdActivity.this, oriPsd,
                            etNewPsd.getText().toString(), mApiCallback);
                    break;
            }
        }
    };

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int command, Object response) {
            JSONObject json = (JSONObject) response;
            switch (command){
                // change password request
                case ApiConstant.POST_CHANGE_PSD:
                    // The response is used only if it is non-null and has "success" true; this
                    // activity is not finished after starting the home screen.
                    if(json != null && json.has("success") &&
                            json.optBoolean("success")){
                        Intent intent2 = new Intent(ChangePsdActivity.this,
                                FennecHomeActivity.class);
                        intent2.putExtra("home_tab","bottom_friend");
                        startActivity(intent2);
                    }
            }
        }

        @Override
        public void onFailure(int command, Object response, Context context) {

        }
    };

    private class EditTextWatcher implements TextWatcher {
        private EditText etNewPsd, etNewPsdAgain;
        private CustomButton btnDone;

        private EditTextWatcher(EditText etNewPsd, EditText etNewPsdAgain, CustomButton btnDone) {
            this.etNewPsd = etNewPsd;
            this.etNewPsdAgain = etNewPsdAgain;
            this.btnDone = btnDone;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed text is checked here, so fields holding only spaces keep the button
            // unclickable.
            if (!TextUtils.isEmpty(etNewPsd.getText().toString().trim()) &&
                    !TextUtils.isEmpty(etNewPsdAgain.getText().toString().trim())) {
                btnDone.setClickable(true);
            } else btnDone.setClickable(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
