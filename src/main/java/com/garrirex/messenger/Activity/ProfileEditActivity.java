/*
 * Lets the user edit a profile's nickname and photo, and its time zone when opened with the
 * edited_by_parent flag, then saves through a chain of API requests. The save button starts the
 * chain at the first step that is needed, and mApiCallback carries it on until the info update
 * returns the saved user. Photo picks come in through getPhoto from the upload dialog. Time zone
 * picks come back from TimezoneListActivity in onActivityResult and are applied only after the
 * confirmation dialog's positive click copies selectId into mTimeZoneId. On success the server's
 * copy of the user is handed back to the caller as a RESULT_OK extra under User.TAG.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.TimeZoneChangeDialogFragment;
import com.garrirex.messenger.DialogFragment.UploadPhotoDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.PhotoImageView;

import java.io.File;

import org.json.JSONObject;

public class ProfileEditActivity extends ToolbarActivity implements UploadPhotoDialogFragment.OnPhotoDialogCallback {

    public static final String TAG = ProfileEditActivity.class.getSimpleName();
    /**
     * Request code for TimezoneListActivity; onActivityResult only handles results that carry this
     * code together with RESULT_OK.
     */
    public static final int REQUEST_TIME_ZONE = 1010;

    private EditText etNickname;

    private PhotoImageView imgPhoto;

    private User mUser;
    /**
     * Picked image waiting to be uploaded; when it is non-null, a save starts with the upload.
     * getPhoto sets it to null when a preset photo is chosen instead.
     */
    private File mFile;
    /**
     * Zone to be saved. It stays null unless the screen is parent-edited, so in that case no time
     * zone post is ever sent; only the dialog's positive click changes it after onCreate.
     */
    private String mTimeZoneId;
    /**
     * Zone returned by the list screen, held here until the confirmation dialog accepts or drops
     * it.
     */
    private String selectId;
    private TextView tvTimezone, tvTimezoneConstant;
    private View vTimzoneLine;

    private boolean editedByParent = false;

    /**
     * Requests are chained by api key. An image upload (POST_UPLOAD_PHOTO) is followed by a time
     * zone post (POST_CHILD_TIMEZONE) when the zone changed, else by an info update
     * (POST_USER_INFO_UPDATE). A time zone post (POST_CHILD_TIMEZONE) is followed by an info update
     * (POST_USER_INFO_UPDATE), and only POST_USER_INFO_UPDATE closes the screen. Failures do
     * nothing, so the screen stays open and the user can save again.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int apikey, Object obj) {
            JSONObject jObj = (JSONObject) obj;
            switch (apikey) {
                case ApiConstant.POST_USER_INFO_UPDATE:
                    if (jObj != null && jObj.has("success")
                            && jObj.optBoolean("success")) {
                        // The server's copy replaces the local user, so the result handed back
                        // reflects what was actually stored.
                        mUser = new User(jObj.optJSONObject("user"));
                        // The preferences are only updated when the edited profile is the
                        // signed-in user, so editing another user's profile leaves the cached own
                        // profile untouched.
                        if (mUser._id.equals(SharedPreferenceUtils.getUserID(ProfileEditActivity.this))) {
                            SharedPreferenceUtils.saveUserToPreferences(ProfileEditActivity.this, mUser);
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(User.TAG, mUser);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                case ApiConstant.POST_UPLOAD_PHOTO:
                    if (jObj != null && jObj.has("success") && jObj.optBoolean("success")) {
                        // The returned path is stored on the user before the next request, so the
                        // info update that follows sends the new photo.
                        mUser.photo = jObj.optString("path", "");
                        // mTimeZoneId is null outside parent editing, which routes straight to the
                        // info update.
                        if (mTimeZoneId != null && !mTimeZoneId.equals(mUser.timezoneId)) {
                            ApiChildCallback.getInstance().postChildTimeZone(ProfileEditActivity.this, mUser._id, mTimeZoneId, mApiCallback);
                        } else {
                            ApiUserCallback.getInstance().postUpdateUserInfo(ProfileEditActivity.this, mUser,
                                    mUser._id.equals(SharedPreferenceUtils.getUserID(ProfileEditActivity.this)), mApiCallback);
                        }
                    }
                    break;
                case ApiConstant.POST_CHILD_TIMEZONE:
                    if (jObj != null && jObj.has("success") && jObj.optBoolean("success")) {
                        ApiUserCallback.getInstance().postUpdateUserInfo(ProfileEditActivity.this, mUser,
                                mUser._id.equals(SharedPreferenceUtils.getUserID(ProfileEditActivity.this)), mApiCallback);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int apikey, Object obj, Context ctx) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit);
        initToolbar(getResources().getString(R.string.title_profile_info), null, getResources().getString(R.string.profile_save));

        // The intent is expected to carry a User under User.TAG, because mUser is dereferenced
        // right after this block.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(User.TAG)) {
                mUser = getIntent().getExtras().getParcelable(User.TAG);
            }

            if (getIntent().getExtras().containsKey("edited_by_parent")) {
                editedByParent = getIntent().getExtras().getBoolean("edited_by_parent");
            }
        }

        etNickname = findViewById(R.id.et_nickname);
        // The current nickname is only a hint, so the field itself starts empty.
        etNickname.setHint(mUser.nickname);

        imgPhoto = findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(onClickListener);

        ImageManager.setImagePhoto(this, imgPhoto, mUser.photo);

        tvTimezone = findViewById(R.id.tv_timezone);
        tvTimezoneConstant = findViewById(R.id.tv_timezone_constant);
        vTimzoneLine = findViewById(R.id.v_timzone_line);

        // The time zone row is shown and made clickable only when a parent edits, and mTimeZoneId
        // is seeded with the current zone so that an unchanged zone skips the time zone post.
        if (editedByParent) {
            tvTimezone.setText(Utils.getTimeZoneDisplayName(this, mUser.timezoneId));
            tvTimezoneConstant.setVisibility(View.VISIBLE);
            tvTimezone.setVisibility(View.VISIBLE);
            vTimzoneLine.setVisibility(View.VISIBLE);

            tvTimezone.setOnClickListener(onClickListener);

            mTimeZoneId = mUser.timezoneId;
        }

        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname is read from the field at save time, whatever it holds.
                mUser.nickname = etNickname.getText().toString();

                // Only one request is started here. For example, with a new photo and a changed
                // zone, the upload runs first, its callback posts the zone, and that callback
                // posts the info.
                if (mFile != null) {
                    ApiDefaultCallback.getInstance().postUploadImage(ProfileEditActivity.this, mFile, mApiCallback);
                } else if (mTimeZoneId != null && mUser != null &&
                        !mTimeZoneId.equals(mUser.timezoneId)) {
                    ApiChildCallback.getInstance().postChildTimeZone(ProfileEditActivity.this, mUser._id, mTimeZoneId, mApiCallback);
                } else {
                    ApiUserCallback.getInstance().postUpdateUserInfo(ProfileEditActivity.this,
                            mUser, mUser._id.equals(SharedPreferenceUtils.getUserID(ProfileEditActivity.this)),
                            mApiCallback);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TIME_ZONE && resultCode == Activity.RESULT_OK) {
            // selectId is assigned inside the condition. Picking the zone that is already pending
            // shows no dialog, and a different pick waits in selectId until it is confirmed.
            if (data != null && !(selectId = data.getStringExtra("timezone_id")).equals(mTimeZoneId)) {
                Bundle bundle = new Bundle();
                bundle.putString("first_name", mUser.firstname);
                TimeZoneChangeDialogFragment timeZoneChangeDialogFragment = TimeZoneChangeDialogFragment.newInstance(bundle);
                timeZoneChangeDialogFragment.setCustomDialogFragmentListener(dialogFragmentListener);
                timeZoneChangeDialogFragment.showDialog(getSupportFragmentManager(), "dialog_change_time_zone", 3,
                        getResources().getDrawable(R.drawable.new_icon_info_green));
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_photo:
                    UploadPhotoDialogFragment.getInstance().showDialog(ProfileEditActivity.this,
                            ProfileEditActivity.this);
                    break;
                case R.id.tv_timezone:
                    // Extra guard, since the row's listener is only attached when editedByParent
                    // is true.
                    if (editedByParent) {
                        // The current zone and first name are passed as strings by concatenating
                        // them onto an empty string.
                        startActivityForResult(new Intent(ProfileEditActivity.this, TimezoneListActivity.class)
                                .putExtra("timezone_id", "" + mTimeZoneId)
                                .putExtra("first_name", "" + mUser.firstname), REQUEST_TIME_ZONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final CustomDialogFragmentListener dialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // Only confirmation commits the pick. A negative click keeps the earlier zone,
            // although selectId keeps the rejected value.
            mTimeZoneId = selectId;
            tvTimezone.setText(Utils.getTimeZoneDisplayName(ProfileEditActivity.this, selectId));
            dialog.dismiss();
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    @Override
    public void getPhoto(File mFile, int type) {
        this.mFile = mFile;
        if (mFile != null) {
            ImageManager.setImageObject(ProfileEditActivity.this, imgPhoto, mFile, Constant.FenColor.FEN_GREEN);
        } else {
            // A preset photo is written straight onto the user. With mFile null, the next save
            // skips the upload and the photo goes out with the info update.
            mUser.photo = Constant.FENNEC_FAMILY_PHOTO[type];
            ImageManager.setImagePhoto(this, imgPhoto, mUser.photo);
        }

    }
}
