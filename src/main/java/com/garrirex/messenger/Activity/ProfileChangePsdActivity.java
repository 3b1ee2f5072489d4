/*
 * Changes a password. checkData validates the three fields, then the Done button sends the old and
 * new passwords through ApiUserCallback, with mApiCallback as the result handler. A successful
 * response opens a confirmation dialog tagged "change_psd", and the shared dialog listener routes
 * that tag's positive click to onBackPressed, closing the screen. If the two new passwords differ,
 * a separate info dialog opens instead, and its buttons trigger nothing.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class ProfileChangePsdActivity extends ToolbarActivity{

    public static final String TAG=ProfileChangePsdActivity.class.getSimpleName();

    private EditText etOldPassword, etNewPassword, etNewPasswordAgain;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_change_psd);
        initToolbar(getResources().getString(R.string.title_profile_change_psd));

        initView();
    }

    private void initView() {
        etOldPassword=findViewById(R.id.et_old_password);
        // Each field's typeface is reset to the default font after lookup, replacing whatever
        // typeface the layout or input type applied.
        etOldPassword.setTypeface(Typeface.DEFAULT);
        etNewPassword=findViewById(R.id.et_new_password);
        etNewPassword.setTypeface(Typeface.DEFAULT);
        etNewPasswordAgain=findViewById(R.id.et_new_password_again);
        etNewPasswordAgain.setTypeface(Typeface.DEFAULT);
        btnDone=findViewById(R.id.btn_done);
        btnDone.setOnClickListener(onClickListener);
    }

    /**
     * The response is cast to JSONObject before the request code is checked, so any handled
     * request must deliver a JSONObject or null.
     */
    private ApiCallBacks mApiCallback=new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject jsonData=(JSONObject)response;
            switch (requestCode){
                // Only request code POST_CHANGE_PSD is handled. The dialog appears only when
                // "success" is present and true; false, missing or null data shows nothing.
                case ApiConstant.POST_CHANGE_PSD:
                    if(jsonData!=null&&jsonData.has("success")&&jsonData.optBoolean("success")){
                        BasicDialogData dialogData=new BasicDialogData(getResources().getString(R.string.done), getResources().getString(R.string.dialog_change_content), getResources().getString(R.string.dialog_ok), "");
                        openDialog(dialogData, "change_psd", getResources().getDrawable(R.drawable.new_icon_confirm_green));
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object errorResponse, Context context) {

        }
    };

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_done:
                    // The request goes out only after checkData passes. The typed values are sent
                    // as entered, and the confirmation field is only compared locally, never sent.
                    if(checkData()) ApiUserCallback.getInstance().postChangePsd(ProfileChangePsdActivity.this
                            , etOldPassword.getText().toString()
                            , etNewPassword.getText().toString()
                            , mApiCallback);
                    break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure. An empty old, new or confirmation field
     * shows a toast. Only differing new and confirmed passwords raise a dialog. The comparison is
     * an exact String match, so "abc" and "abc " differ.
     */
    private boolean checkData(){

        if(TextUtils.isEmpty(etOldPassword.getText().toString())){
            Toast.makeText(ProfileChangePsdActivity.this, getResources().getString(R.string.enter_old_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(TextUtils.isEmpty(etNewPassword.getText().toString())){
            Toast.makeText(ProfileChangePsdActivity.this, getResources().getString(R.string.enter_new_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(TextUtils.isEmpty(etNewPasswordAgain.getText().toString())){
            Toast.makeText(ProfileChangePsdActivity.this, getResources().getString(R.string.retype_new_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!etNewPassword.getText().toString().equals(etNewPasswordAgain.getText().toString())){
            BasicDialogData dialogData=new BasicDialogData("", getResources().getString(R.string.passwords_do_not_match), getResources().getString(R.string.dialog_ok), "");
            openDialog(dialogData, "password_not_match", getResources().getDrawable(R.drawable.new_icon_info_green));
            return false;
        }

        return true;
    }

    /**
     * Passes dialogData in a Bundle keyed by BasicDialogData's simple class name, and attaches the
     * listener before showing. The tag is what the listener later reads to tell the dialogs apart.
     */
    private void openDialog(BasicDialogData dialogData, String tag, Drawable drawable){
        Bundle bundle=new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment basicDialogFragment=new CustomBasicDialogFragment();
        basicDialogFragment.setArguments(bundle);
        basicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        basicDialogFragment.showDialog(getSupportFragmentManager() ,tag, drawable);
    }

    private CustomDialogFragmentListener customDialogFragmentListener=new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialogFragment) {
            // The tag is the one passed to openDialog. "password_not_match" has no case in either
            // switch, so its buttons trigger nothing here.
            String tag=dialogFragment.getTag();
            switch (tag){
                case "change_psd":
                    onBackPressed();
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialogFragment) {
            String tag=dialogFragment.getTag();
            switch (tag){
                case "change_psd":
                    break;
            }
        }
    };

}
