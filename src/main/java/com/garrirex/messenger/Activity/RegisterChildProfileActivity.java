/*
 * Collects a child's profile (names, nickname, gender, birthday, time zone and an optional photo)
 * during registration and passes it on to the access-code screen together with the extras this
 * activity was started with. One click listener dispatches on view id. The birthday and time zone
 * pickers are started for a result that comes back through onActivityResult, and the photo dialog
 * calls back into getPhoto. On Next, checkData validates the form and the text fields are copied
 * into the base activity's fields. If a local file was picked, it is uploaded first and the upload
 * callback continues to the next screen; otherwise the activity goes there directly.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.UploadPhotoDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.CustomButton;
import com.garrirex.messenger.View.PhotoImageView;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONObject;

public class RegisterChildProfileActivity extends RegisterChildBaseActivity implements UploadPhotoDialogFragment.OnPhotoDialogCallback {

    public static final String TAG = RegisterChildProfileActivity.class.getSimpleName();

    /**
     * Request codes that let onActivityResult tell the birthday picker's reply from the time zone
     * picker's reply.
     */
    private final int REQUEST_BIRTHDAY = 1000;
    private final int REQUEST_TIMEZONE_ID = 1001;

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etNickName;
    private TextView tvBirthday;
    private TextView tvTimezone;
    private ImageButton btnMale;
    private ImageButton btnFemale;
    private ImageButton btnInfo;
    private ImageButton btnTzInfo;
    private CustomButton btnNext;
    private PhotoImageView imgPhoto;

    /**
     * Remote path of the chosen photo. An empty value means no photo, and then no "photo" extra is
     * sent. It is set either by a preset choice in getPhoto or by the upload response.
     */
    private String photoUrl = "";
    /**
     * Local image picked by the user. When it is non-null, Next uploads it before moving on;
     * getPhoto sets it to null when a preset is chosen instead.
     */
    private File mFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_profile);

        initToolbar(getResources().getString(R.string.title_register_child_profile), 1);

        etFirstName = findViewById(R.id.et_firstname);
        etLastName = findViewById(R.id.et_lastname);
        etNickName = findViewById(R.id.et_nickname);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvTimezone = findViewById(R.id.tv_timezone);

        tvBirthday.setOnClickListener(onClickListener);
        tvTimezone.setOnClickListener(onClickListener);

        btnMale = findViewById(R.id.btn_male);
        btnMale.setOnClickListener(onClickListener);
        btnFemale = findViewById(R.id.btn_female);
        btnFemale.setOnClickListener(onClickListener);
        btnInfo = findViewById(R.id.btn_nickname_info);
        btnInfo.setOnClickListener(onClickListener);
        btnTzInfo = findViewById(R.id.btn_timezone_info);
        btnTzInfo.setOnClickListener(onClickListener);

        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onClickListener);

        imgPhoto = findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(onClickListener);

        // Defaults in place before any input: male, and the device's current time zone ID.
        setGender(true);
        setTimeZone(TimeZone.getDefault().getID());
    }

    /**
     * set user's gender.
     *
     * @param isMale 是否為男性
     */
    private void setGender(boolean isMale) {
        // true means male. The two buttons swap their blue and white icons, and only the selected
        // one keeps the white circle background; resource 0 clears the background of the other.
        gender = isMale;
        if (isMale) {
            btnMale.setImageDrawable(getResources().getDrawable(R.drawable.icon_male_blue));
            btnMale.setBackgroundResource(R.drawable.circle_white);
            btnFemale.setImageDrawable(getResources().getDrawable(R.drawable.icon_female_white));
            btnFemale.setBackgroundResource(0);
        } else {
            btnMale.setImageDrawable(getResources().getDrawable(R.drawable.icon_male_white));
            btnMale.setBackgroundResource(0);
            btnFemale.setImageDrawable(getResources().getDrawable(R.drawable.icon_female_blue));
            btnFemale.setBackgroundResource(R.drawable.circle_white);
        }
    }

    private void setTimeZone(String id) {
        // The raw ID is stored in the inherited field that gets sent onward, while the label shows
        // the human-readable name.
        timezoneId = id;
        tvTimezone.setText(getTimeZoneDisplayName(timezoneId));
    }

    private String getTimeZoneDisplayName(String zoneId) {
        // Each array entry is read as "id,label" split on the first comma, and the label of the
        // first entry whose id equals zoneId is returned. For example, a hypothetical entry
        // "Asia/Tokyo,Tokyo" with zoneId "Asia/Tokyo" yields "Tokyo".
        String[] timeZoneArray = getResources().getStringArray(R.array.time_zone);
        for (String timeZone : timeZoneArray) {
            String[] split = timeZone.split(",");
            SimpleItem simpleItem = new SimpleItem();
            simpleItem._id = split[0];
            simpleItem.message = split[1];
            if (simpleItem._id.equals(zoneId)) {
                return simpleItem.message;
            }
        }
        // With no match in the array, the name comes from java.util.TimeZone; unknown IDs resolve
        // to GMT there.
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        return timeZone.getDisplayName();
    }

    /**
     * Start to the access code page.
     */
    private void startToAccessCodeActivity() {

        // The profile values are added to the incoming extras, so whatever earlier steps put in
        // the bundle travels on to the access-code screen as well.
        Bundle bundle = getIntent().getExtras();
        bundle.putString("first_name", firstName);
        bundle.putString("last_name", lastName);
        bundle.putString("nickname", nickName);
        bundle.putBoolean("is_gender", gender);
        bundle.putLong("birthday", birthday);
        bundle.putString("timezone_id", timezoneId);
        // "photo" is only added when a preset was chosen or an upload returned a path.
        if (!TextUtils.isEmpty(photoUrl))
            bundle.putString("photo", photoUrl);

        Intent intent = new Intent()
                .setClass(RegisterChildProfileActivity.this, RegisterChildAccessCodeActivity.class)
                .putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current birthday and time zone unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_BIRTHDAY:
                    Bundle bundle = data.getExtras();
                    // A reply without "birthday" gives 0, which checkData treats as no birthday
                    // chosen.
                    birthday = bundle.getLong("birthday", 0);
                    tvBirthday.setText(TimeDateFormat.getDateFromMillis(birthday));
                    break;
                case REQUEST_TIMEZONE_ID:
                    Bundle bundle1 = data.getExtras();
                    // A missing "timezone_id" gives an empty ID, which the display-name lookup
                    // then handles through its TimeZone fallback.
                    timezoneId = bundle1.getString("timezone_id", "");
                    tvTimezone.setText(getTimeZoneDisplayName(timezoneId));
                    break;
            }
        }
    }

    @Override
    public void getPhoto(File file, int position) {
        // A null file means a preset avatar was chosen by position in
        // Constant.FENNEC_FAMILY_PHOTO; its URL is used directly and mFile stays null, so Next
        // does not upload. A non-null file keeps the earlier photoUrl until the upload response
        // replaces it.
        mFile = file;
        if (file != null) {
            ImageManager.setImageObject(this, imgPhoto, file, Constant.FenColor.FEN_BLUE);
        } else {
            photoUrl = Constant.FENNEC_FAMILY_PHOTO[position];
            ImageManager.setImagePhoto(this, imgPhoto, photoUrl);
        }
    }

    /**
     * The checks run in order: first name, last name, then birthday. Only the first missing item
     * gets a toast before false is returned. Text that is only spaces is not empty and passes, and
     * nickname, gender and time zone are not checked.
     */
    private boolean checkData() {

        if (TextUtils.isEmpty(etFirstName.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.register_child_no_first_name_hint),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etLastName.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.register_child_no_last_name_hint),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (birthday == 0) {
            Toast.makeText(this, getResources().getString(R.string.register_child_no_birthday_hint),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 打開對話框
     *
     * @param mDialogData basic dialog data
     * @param tag         tag
     * @param id          id
     * @param image       image
     */
    private void openDialog(BasicDialogData mDialogData, String tag, int id, Drawable image) {
        // The dialog data travels as a Parcelable argument keyed by BasicDialogData's simple name.
        // The listener is attached before showing, so button clicks reach
        // customDialogFragmentListener.
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), mDialogData);
        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        dialogFragment.showDialog(getSupportFragmentManager(), tag, id, image);
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestID, Object object) {
            JSONObject jsonObj = (JSONObject) object;
            // POST_UPLOAD_PHOTO is the upload response. Only success true moves on, carrying the
            // server path as the photo. Otherwise the user stays on this screen.
            if (requestID == ApiConstant.POST_UPLOAD_PHOTO) {
                if (jsonObj != null && jsonObj.has("success")) {
                    if (jsonObj.optBoolean("success")) {
                        // If the response has no "path", photoUrl becomes empty and the next
                        // screen gets no "photo" extra.
                        photoUrl = jsonObj.optString("path", "");
                        startToAccessCodeActivity();
                    }
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object errorObj, Context context) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_male:
                    setGender(true);
                    break;
                case R.id.btn_female:
                    setGender(false);
                    break;
                case R.id.btn_nickname_info:
                    BasicDialogData mDialogData = new BasicDialogData("",
                            getResources().getString(R.string.dialog_nickname_child_message),
                            getResources().getString(R.string.dialog_ok),
                            "");
                    openDialog(mDialogData,
                            "nickname_notify",
                            1,
                            getResources().getDrawable(R.drawable.icon_info_sky_blue));
                    break;
                case R.id.btn_timezone_info:
                    BasicDialogData mDialogData2 = new BasicDialogData("",
                            getResources().getString(R.string.dialog_timezone_child_message),
                            getResources().getString(R.string.dialog_ok),
                            "");
                    openDialog(mDialogData2,
                            "nickname_notify",
                            1,
                            getResources().getDrawable(R.drawable.icon_info_sky_blue));
                    break;
                case R.id.btn_next:
                    // Names are copied into the inherited fields only after validation passes.
                    if (checkData()) {
                        firstName = etFirstName.getText().toString();
                        lastName = etLastName.getText().toString();
                        nickName = etNickName.getText().toString();

                        if (mFile != null) {
                            // The upload runs through the API callback, so moving to the next
                            // screen happens later, in mApiCallback.onSuccess, and not on this
                            // line.
                            ApiDefaultCallback.getInstance().postUploadImage(RegisterChildProfileActivity.this, mFile, mApiCallback);
                        } else {
                            startToAccessCodeActivity();
                        }
                    }
                    break;

                case R.id.tv_birthday:
                    // API levels above KITKAT (19) use BirthdayActivity and older ones use
                    // BirthdayActivity2. Both reply under REQUEST_BIRTHDAY with a "birthday" long.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        startActivityForResult(new Intent()
                                .setClass(RegisterChildProfileActivity.this, BirthdayActivity.class), REQUEST_BIRTHDAY);
                    } else {
                        startActivityForResult(new Intent()
                                .setClass(RegisterChildProfileActivity.this, BirthdayActivity2.class), REQUEST_BIRTHDAY);
                    }
                    break;
                case R.id.tv_timezone:
                    Intent intent = new Intent()
                            .setClass(RegisterChildProfileActivity.this, TimezoneActivity.class);
                    // The current ID is sent under "timezoneId", while the reply is read under
                    // "timezone_id".
                    intent.putExtra("timezoneId", timezoneId);
                    startActivityForResult(intent, REQUEST_TIMEZONE_ID);
                    break;
                case R.id.img_photo:
                    // This activity is passed as the callback, so the chosen file or preset
                    // arrives in getPhoto.
                    UploadPhotoDialogFragment.getInstance().showDialog(RegisterChildProfileActivity.this, RegisterChildProfileActivity.this);
                    break;
            }
        }
    };

    /**
     * Both info dialogs are only acknowledgements, so neither button changes any state on this
     * screen.
     */
    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            switch (dialog.getTag()) {
                case "nickname_notify":
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            switch (dialog.getTag()) {
                case "nickname_notify":
                    break;
            }
        }
    };
}
