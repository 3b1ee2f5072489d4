/*
 * Runs a two-step flow for changing a child's access code: a password is first checked by the
 * server, then a new code is entered twice and submitted. The step field decides which inputs
 * show, what the send button does and what back does. If a Facebook access token exists at start,
 * the screen opens directly on the reset step; in that case accessToken stays empty, because only
 * a successful verify reply sets it. Server replies arrive in mApiCallback, which moves to the
 * reset step after a successful verify and closes the screen after a successful change.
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

import com.facebook.AccessToken;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;

import org.json.JSONObject;

public class AccessCodeActivity extends ToolbarActivity implements View.OnClickListener, CustomDialogFragmentListener
{
    public static final String TAG = AccessCodeActivity.class.getSimpleName();

    /**
     * The two screen states; setView switches between them and every click and back press branches
     * on the current one.
     */
    private enum Step
    {
        STEP_CHECK_PSD, STEP_RESET_CODE,
    }

    /**
     * Only a starting value; onCreate always calls setView, which overwrites it.
     */
    private Step step = Step.STEP_CHECK_PSD;

    private EditText etPassword;
    private EditText etAccessCode;
    private EditText etAccessCodeCheck;
    private Button btnSend;

    /**
     * Replaced by the Child passed in the intent; onClick reads mChild.child._id for both
     * requests, so the caller is expected to supply it.
     */
    private Child mChild = new Child();
    /**
     * Empty until a successful verify stores the server's token; it is then sent with the change
     * request.
     */
    private String accessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_access_code);

        etPassword = findViewById(R.id.et_password);
        etPassword.setTypeface(Typeface.DEFAULT_BOLD);

        etAccessCode = findViewById(R.id.et_access_code);
        etAccessCode.setTypeface(Typeface.DEFAULT_BOLD);

        etAccessCodeCheck = findViewById(R.id.et_access_code_check);
        etAccessCodeCheck.setTypeface(Typeface.DEFAULT_BOLD);

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG))
        {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        // A usable Facebook token lets the password check be skipped; otherwise the flow starts at
        // the password step.
        if (AccessToken.getCurrentAccessToken() != null && !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken()))
        {
            setView(Step.STEP_RESET_CODE);
        }else {
            setView(Step.STEP_CHECK_PSD);
        }
    }

    /**
     * Stores the step before changing views, so later clicks and back presses act on the step now
     * shown; sets the toolbar title, which fields are visible and the button label.
     */
    private void setView(Step s)
    {
        step = s;

        switch (step)
        {
            case STEP_CHECK_PSD:{

                initToolbar(getResources().getString(R.string.title_forget_access_code));

                etPassword.setVisibility(View.VISIBLE);
                etAccessCode.setVisibility(View.GONE);
                etAccessCodeCheck.setVisibility(View.GONE);
                btnSend.setText(getResources().getString(R.string.send));

            }break;
            case STEP_RESET_CODE:{

                initToolbar(getResources().getString(R.string.title_reset_access_code));

                etPassword.setVisibility(View.GONE);
                etAccessCode.setVisibility(View.VISIBLE);
                etAccessCodeCheck.setVisibility(View.VISIBLE);
                btnSend.setText(getResources().getString(R.string.done));

            }break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.btn_send: {

                switch (step){
                    case STEP_CHECK_PSD:{

                        // An empty password only shows a toast and sends no request.
                        if(!TextUtils.isEmpty(etPassword.getText().toString())) {

                            ApiChildCallback.getInstance().postChildAccessVerify(AccessCodeActivity.this, etPassword.getText().toString(), mChild.child._id, mApiCallback);
                        }else{

                            Toast.makeText(AccessCodeActivity.this, R.string.enter_password, Toast.LENGTH_SHORT).show();
                        }

                    }break;
                    case STEP_RESET_CODE:{

                        // The request goes out only when both code fields are filled and match.
                        if (checkAccessCode()){

                            ApiChildCallback.getInstance().postChangeAccessCode(AccessCodeActivity.this, accessToken, mChild.child._id, etAccessCode.getText().toString(), etAccessCodeCheck.getText().toString(), mApiCallback);
                        }

                    }break;
                }

            }break;
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {

        @Override
        public void onSuccess(int requestCode, Object response) {

            // The cast assumes every success response is a JSONObject; any other type would throw
            // here.
            JSONObject mResponse = (JSONObject) response;

            switch (requestCode){
                case ApiConstant.POST_CHANGE_ACCESS_CODE:{

                    // access code changed
                    if(mResponse != null && mResponse.has("success") && mResponse.optBoolean("success")) {

                        finish();
                    }

                }break;
                case ApiConstant.POST_CHILD_ACCESS_VERIFY:{

                    // password verified, continue with the returned token
                    if(mResponse != null && mResponse.has("success") && mResponse.optBoolean("success")) {

                        // Falls back to an empty token when the reply has no "token" field.
                        accessToken = mResponse.optString("token","");
                        setView(Step.STEP_RESET_CODE);
                    }

                }break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object error, Context mContext) {

        }
    };

    /**
     * Checks in order: first field empty, second field empty, then mismatch. For example, "1234"
     * and "1243" pass both emptiness checks and reach the dialog, returning false.
     */
    private boolean checkAccessCode(){

        if (TextUtils.isEmpty(etAccessCode.getText().toString())){

            Toast.makeText(AccessCodeActivity.this, getResources().getString(R.string.dialog_input_access_code_hint), Toast.LENGTH_SHORT).show();
            return false;

        }else if (TextUtils.isEmpty(etAccessCodeCheck.getText().toString())){

            Toast.makeText(AccessCodeActivity.this, getResources().getString(R.string.dialog_input_access_code_again_hint), Toast.LENGTH_SHORT).show();
            return false;

        } else if (!etAccessCode.getText().toString().equals(etAccessCodeCheck.getText().toString())){

            BasicDialogData mBasicDialogData = new BasicDialogData(getResources().getString(R.string.dialog_check_access_code_content), getResources().getString(R.string.dialog_ok), "");
            openDialog(mBasicDialogData, "access code difference", null);
            return false;
        }

        return true;
    }

    /**
     * Passes the dialog data under BasicDialogData's simple class name and registers this activity
     * as the button listener.
     */
    private void openDialog(BasicDialogData mBasicDialogData, String tag, Drawable backgroundDrawable){

        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), mBasicDialogData);

        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCustomDialogFragmentListener(this);
        dialogFragment.showDialog(getSupportFragmentManager(), tag, backgroundDrawable);
    }

    /**
     * Neither dialog button triggers any extra action here.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment mDialogFragment) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment mDialogFragment) {

    }

    /**
     * From the reset step, back returns to the password step instead of closing; only the password
     * step leaves the screen.
     */
    @Override
    public void onBackPressed() {

        switch (step){
            case STEP_CHECK_PSD:{

                super.onBackPressed();

            }break;
            case STEP_RESET_CODE:{

                setView(Step.STEP_CHECK_PSD);

            }break;
        }
    }
}
