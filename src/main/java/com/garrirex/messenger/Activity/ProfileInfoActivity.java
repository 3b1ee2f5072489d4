/*
 * Shows a user's profile read-only and opens ProfileEditActivity from the toolbar action. It
 * starts from the User passed in the intent, or from the signed-in user in preferences, and always
 * asks the server for a fresh profile. The views are filled only by setUserView, which runs when
 * that fetch succeeds or when the edit screen returns a saved user. The edited_by_parent flag is
 * read from the intent and passed on to the edit screen.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.TimeZone;

import org.json.JSONObject;

public class ProfileInfoActivity extends ToolbarActivity {
    public static final String TAG = ProfileInfoActivity.class.getSimpleName();
    /**
     * Request code for the edit screen; only RESULT_OK under this code replaces the shown user.
     */
    public static final int REQUEST_EDIT = 1000;

    private TextView tvFirstName, tvLastName, tvBirthday, tvNickname, tvEmail;
    private PhotoImageView imgPhoto;
    private TextView tvTimezone, tvTimezoneConstant;
    private View vTimzoneLine;
    /**
     * Copied from the intent and forwarded to the edit screen, which then allows time zone
     * changes.
     */
    private boolean editedByParent;

    private User mUser;

    /**
     * Key GET_USER_PROFILE is the profile fetch. A successful reply replaces mUser and redraws.
     * Failures leave the view as it was.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int apikey, Object obj) {
            JSONObject jObj = (JSONObject) obj;
            switch (apikey) {
                case ApiConstant.GET_USER_PROFILE:
                    if (jObj != null && jObj.has("success")
                            && jObj.optBoolean("success")) {
                        mUser = new User(jObj.optJSONObject("user"));
                        setUserView();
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

        setContentView(R.layout.activity_profile_info);
        initToolbar(getResources().getString(R.string.title_profile_info), null, getResources().getString(R.string.profile_edit));

        tvFirstName = findViewById(R.id.tv_first_name);
        tvLastName = findViewById(R.id.tv_last_name);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvNickname = findViewById(R.id.tv_nickname);
        tvEmail = findViewById(R.id.tv_email);
        imgPhoto = findViewById(R.id.img_photo);
        tvTimezone = findViewById(R.id.tv_timezone);
        tvTimezoneConstant = findViewById(R.id.tv_timezone_constant);
        vTimzoneLine = findViewById(R.id.v_timzone_line);

        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever mUser holds at click time is sent: the intent's copy if the fetch has
                // not returned yet, otherwise the server's copy.
                Bundle bundle = new Bundle();
                bundle.putParcelable(User.TAG, mUser);
                if (editedByParent) {
                    bundle.putBoolean("edited_by_parent", true);
                }
                startActivityForResult(new Intent().setClass(ProfileInfoActivity.this, ProfileEditActivity.class)
                        .putExtras(bundle), REQUEST_EDIT);
            }
        });

        // Every branch ends with the same fetch; only the source of the user id differs between
        // the intent and preferences.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(User.TAG)) {
                mUser = getIntent().getExtras().getParcelable(User.TAG);
                ApiUserCallback.getInstance().getUserProfile(this, mUser._id, mApiCallback);
            } else {
                mUser = SharedPreferenceUtils.getMyselfUser(this);
                ApiUserCallback.getInstance().getUserProfile(this, mUser._id, mApiCallback);
            }

            if (getIntent().getExtras().containsKey("edited_by_parent")) {
                editedByParent = getIntent().getExtras().getBoolean("edited_by_parent");
            }
        } else {
            mUser = SharedPreferenceUtils.getMyselfUser(this);
            ApiUserCallback.getInstance().getUserProfile(this, mUser._id, mApiCallback);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            // The edited user comes back already saved by the server, so it is drawn without
            // fetching again.
            if (data.getExtras().containsKey(User.TAG)) {
                mUser = data.getExtras().getParcelable(User.TAG);
                setUserView();
            }
        }
    }

    private void setUserView() {
        ((TextView) findViewById(R.id.tv_account_constant)).setText(!mUser.isChild ? getResources().getString(R.string.profile_email) :
                getResources().getString(R.string.profile_account));

        ImageManager.setImagePhoto(this, imgPhoto, mUser.photo);
        tvFirstName.setText(mUser.firstname);
        tvLastName.setText(mUser.lastname);
        // The birthday string is parsed as a decimal long and formatted as a date by
        // TimeDateFormat.
        tvBirthday.setText(TimeDateFormat.getDateFromMillis(Long.valueOf(mUser.birthday)));
        tvNickname.setText(mUser.nickname);
        tvEmail.setText(mUser.getUserAccount());

        // The time zone row is only revealed for child users and is never hidden again here.
        if (mUser.isChild) {
            tvTimezone.setText(getTimeZoneDisplayName(mUser.timezoneId));
            tvTimezoneConstant.setVisibility(View.VISIBLE);
            tvTimezone.setVisibility(View.VISIBLE);
            vTimzoneLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the app's own time_zone array first and falls back to the platform name. For
     * example, an entry "Asia/Tokyo,Tokyo" makes the id "Asia/Tokyo" display as "Tokyo", and the
     * first entry with a matching id wins.
     */
    private String getTimeZoneDisplayName(String timeZoneId) {
        // Entries of the time_zone array are "id,display name"
        for (String str : getResources().getStringArray(R.array.time_zone)) {
            String[] strs = str.split(",");
            SimpleItem simpleItem = new SimpleItem();
            simpleItem._id = strs[0];
            simpleItem.message = strs[1];
            if (simpleItem._id.equals(timeZoneId)) {
                return simpleItem.message;
            }
        }
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown id
        // displays as the GMT name.
        TimeZone tz = TimeZone.getTimeZone(timeZoneId);
        return tz.getDisplayName();
    }

}
