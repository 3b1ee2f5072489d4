/*
 * Scans QR codes and turns a decoded JSON payload into an add-friend flow. onCreate keeps an
 * optional Child from the extras, binds the preview and scan-box views, and makes the toolbar's
 * right text open QRCodeImageActivity for a result. onQRCodeCallback either asks the server for a
 * profile by "userId" (answered in mApiCallback) or builds a User from an embedded "user" object.
 * Both paths end in startAddingFriend, which picks the child or own-friend detail screen by
 * whether mChild is set. A RESULT_OK from the child detail screen or the image screen closes this
 * screen with RESULT_OK too.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.ScanBoxView;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScanActivity extends QRCodeBaseActivity {

    public static final String TAG = QRCodeScanActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult tells apart; REQUEST_FRIEND_DETAIL is used only when a
     * child is present.
     */
    private final int REQUEST_FRIEND_DETAIL = 1000;
    private final int REQUEST_QRCODE_IMAGE = 2000;

    /**
     * Null means the scan adds a friend for the signed-in user; when set, it picks the child
     * detail screen and is passed on to the image screen.
     */
    private Child mChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        initToolbar(getResources().getString(R.string.title_qrcode_scan), null, getResources().getString(R.string.title_my_qrcode));
        if(getIntent().getExtras() !=null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }
        // These fields are not declared in this class, so they come from QRCodeBaseActivity.
        scanPreview = findViewById(R.id.capture_preview);
        scanBoxView = findViewById(R.id.capture_crop_view_v);

        // The bundle carries the child only when one was given; otherwise an empty bundle is
        // attached.
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if(mChild != null) {
                    bundle.putParcelable(Child.TAG, mChild);
                }
                Intent intent = new Intent(QRCodeScanActivity.this, QRCodeImageActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_QRCODE_IMAGE);
            }
        });
    }

    @Override
    public void onQRCodeCallback(String result) {
        super.onQRCodeCallback(result);
        // Null results are ignored, non-JSON text is logged and dropped, and JSON with neither key
        // does nothing; "userId" is tested first, so a payload with both keys goes through the
        // server lookup.
        if (result != null) {
            try {
                JSONObject qrCodeContent = new JSONObject(result);
                if (qrCodeContent.has("userId")) {
                    // The profile comes back asynchronously through mApiCallback, which then calls
                    // startAddingFriend.
                    ApiUserCallback.getInstance().getUserProfile(this, qrCodeContent.optString("userId", ""), mApiCallback);
                } else if (qrCodeContent.has("user")) {
                    User user = new User(qrCodeContent.optJSONObject("user"));
                    startAddingFriend(user);
                }
            } catch (JSONException e) {
                Log.e(TAG, "scan result fail: result= " + result);
            }
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {

        @Override
        public void onSuccess(int key, Object object) {
            JSONObject jsonObject = (JSONObject) object;
            // Responses without "success" set to true are dropped without any message. The same
            // happens to any key other than GET_USER_PROFILE.
            if (jsonObject != null && jsonObject.has("success") && jsonObject.optBoolean("success")) {
                switch (key) {
                    // user profile request
                    case ApiConstant.GET_USER_PROFILE:
                        User user = new User(jsonObject.optJSONObject("user"));
                        startAddingFriend(user);
                        break;
                }
            }
        }

        // Failed profile lookups are ignored, so the scanner simply stays open.
        @Override
        public void onFailure(int key, Object object, Context context) {
        }
    };

    /**
     * The bundle always carries type "add_friend_qrcode" and the User; with a child the detail
     * screen is started for a result so its success can close this screen, while the plain friend
     * screen is started without one and the scanner stays behind it.
     */
    private void startAddingFriend(User user) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "add_friend_qrcode");
        bundle.putParcelable(User.TAG, user);
        if(mChild != null) {
            bundle.putParcelable(Child.TAG, mChild);
            Intent intent = new Intent().setClass(this, AddChildFriendDetailActivity.class).putExtras(bundle);
            startActivityForResult(intent, REQUEST_FRIEND_DETAIL);
        } else {
            Intent intent = new Intent().setClass(this, AddFriendDetailActivity.class).putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a non-OK result leaves the scanner open.
        if(resultCode == RESULT_OK && requestCode == REQUEST_FRIEND_DETAIL) {
            setResult(RESULT_OK);
            finish();
        } else if(resultCode == RESULT_OK && requestCode == REQUEST_QRCODE_IMAGE) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
