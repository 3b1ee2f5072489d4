/*
 * Collects an access code for the user passed in the intent, checks it with the server and, on
 * success, moves on to choosing a relationship for that user. The Done button checks that the
 * field is not empty, records the code and sends it with the user's id. mApiCallback then reads
 * the success flag and forwards both the user and the recorded code to the next screen.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomButton;
import com.garrirex.messenger.View.PhotoImageView;

import org.json.JSONObject;

public class EnterAccessCodeActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = EnterAccessCodeActivity.class.getSimpleName();
    public User mUser;
    private PhotoImageView imgPhoto;
    private TextView tvName;
    private EditText etAccessCode;
    private CustomButton btnDone;
    private String mSubmittedAccessCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_access_code);
        initToolbar(getResources().getString(R.string.title_enter_access_code), 2);
        // The intent must carry extras holding a User under User.TAG, because getExtras() is
        // dereferenced directly and mUser is used without a check below.
        if (getIntent().getExtras().containsKey(User.TAG)) {
            mUser = getIntent().getExtras().getParcelable(User.TAG);
        }
        etAccessCode = findViewById(R.id.et_access_code);
        etAccessCode.setTypeface(Typeface.DEFAULT);
        btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
        imgPhoto = findViewById(R.id.img_photo);
        ImageManager.setImagePhoto(this, imgPhoto, mUser.photo);
        tvName = findViewById(R.id.tv_name);
        tvName.setText(mUser.getName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done: {
                if (checkData()) {
                    // Kept in a field so the success callback forwards exactly the code that was
                    // verified, even if the field is edited while the request is pending.
                    mSubmittedAccessCode = etAccessCode.getText().toString();
                    ApiUserCallback.getInstance().verifyAccessCode(this, mUser._id, mSubmittedAccessCode, mApiCallback);
                }
                break;
            }
        }
    }

    /**
     * Returns false and shows a short toast when the field is empty; any non-empty text, including
     * spaces only, passes unchanged.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(etAccessCode.getText().toString())) {
            Toast.makeText(this, R.string.please_enter_access_code, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int API, Object response) {
            JSONObject object = (JSONObject) response;
            switch (API) {
                // Only responses for API POST_VERIFY_ACCESS_CODE are handled.
                case ApiConstant.POST_VERIFY_ACCESS_CODE: {
                    // On a missing or false success flag nothing happens, so the user stays on
                    // this screen and can edit the code and press Done again.
                    if (object != null && object.has("success") && object.optBoolean("success")) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(User.TAG, mUser);
                        // The forwarded code is the one that was sent for verification.
                        bundle.putString("access_code", mSubmittedAccessCode);
                        // This screen is not finished, so going back from the relation screen
                        // returns here.
                        startActivity(new Intent().setClass(EnterAccessCodeActivity.this, AddChildSelectRelationActivity.class).putExtras(bundle));
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailure(int API, Object response, Context context) {

        }
    };
}
