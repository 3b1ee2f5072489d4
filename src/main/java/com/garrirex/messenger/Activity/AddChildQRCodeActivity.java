/*
 * Turns a scanned QR code into a user and opens the access-code screen for it. The scan text must
 * be JSON. A "userId" field leads to a profile request whose reply builds the User, while an
 * embedded "user" object is used directly, and both routes end in startEnterAccessCode. The
 * scanning comes from the base class, whose callback this overrides and which receives this
 * layout's preview and scan-box views.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.ScanBoxView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChildQRCodeActivity extends QRCodeBaseActivity {
    public static final String TAG = AddChildQRCodeActivity.class.getSimpleName();

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject res = (JSONObject) response;

            if (res != null && res.has("success")) {
                if (res.optBoolean("success")) {
                    switch (requestCode) {
                        // user profile
                        case ApiConstant.GET_USER_PROFILE:
                            // Code GET_USER_PROFILE is the profile lookup started for a scanned
                            // "userId".
                            User user = new User(res.optJSONObject("user"));
                            startEnterAccessCode(user);
                            break;
                    }
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child_qrcode);

        initToolbar(getResources().getString(R.string.title_add_child_qrcode));

        // Fills the inherited preview and scan-box fields from this layout, after setContentView
        // has inflated it.
        scanPreview = findViewById(R.id.capture_preview);
        scanBoxView = findViewById(R.id.capture_crop_view_v);
    }

    @Override
    public void onQRCodeCallback(String result) {
        // The base handling runs first, before the result is parsed here.
        super.onQRCodeCallback(result);

        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // userId is checked first, so a payload with both keys takes the network route; a
                // payload with neither key is ignored.
                if (jsonObject.has("userId")) {
                    ApiUserCallback.getInstance().getUserProfile(
                            AddChildQRCodeActivity.this,
                            jsonObject.optString("userId", ""),
                            mApiCallback);
                } else if (jsonObject.has("user")) {
                    User user = new User(jsonObject.optJSONObject("user"));
                    startEnterAccessCode(user);
                }
            } catch (JSONException e) {
                // Text that is not a JSON object lands here and is only logged; the screen stays
                // open for another scan.
                Log.d(TAG, "scan result fail: result= " + result);
            }
        }
    }

    /**
     * Passes the user under User.TAG, the same key the friend-list screen uses, so
     * EnterAccessCodeActivity receives the same extras from every route.
     */
    private void startEnterAccessCode(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(User.TAG, user);
        Intent intent = new Intent().setClass(this, EnterAccessCodeActivity.class)
                .putExtras(bundle);
        startActivity(intent);
    }
}
