/*
 * Collects the profile step of sign-up (first, last and nickname, gender, verification code and an
 * optional photo) and registers the account through RxApiUtilKt.register. Pressing finish
 * validates the fields and disables the button. It then either uploads a picked photo file, with
 * registration continuing from the upload success callback, or registers at once with the current
 * photo URL. mApiCallback handles resend-verification and upload results, and a 60-second
 * CountDownTimer gates the resend button. After registration, a dialog tagged register_finish
 * offers a child-account screen or the home screen, and a successful return from that screen shows
 * the dialog again from onPostResume.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.UploadPhotoDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.BundleKt;
import com.garrirex.messenger.Utils.RxApiUtilKt;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.CustomButton;
import com.garrirex.messenger.View.PhotoImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

import org.json.JSONObject;

public class SignUpProfileActivity extends SignUpBaseActivity implements UploadPhotoDialogFragment.OnPhotoDialogCallback {

    public final static String TAG = SignUpProfileActivity.class.getSimpleName();
    /**
     * Holds the subscription from the latest register call; each call overwrites it, and onDestroy
     * disposes it so the result lambda cannot touch views of a destroyed activity.
     */
    private Disposable disposable;

    private ImageButton btnMale, btnFemale, btnInfo;
    private PhotoImageView imgPhoto;
    private CustomButton btnFinish;
    private Button btnResend;
    /**
     * Empty until a preset photo is chosen in getPhoto or an upload returns a path; register
     * receives it unchanged when no file was picked.
     */
    private String photoUrl = "";
    /**
     * Photo file picked in the upload dialog; when non-null, finish uploads it before registering,
     * and choosing a preset photo sets it back to null.
     */
    private File mFile;

    private EditText etFirstName, etLastName, etNickName, etVerCode;

    public final static int REQUEST_FINISH = 1;
    /**
     * Set in onActivityResult and consumed in onPostResume, so the register_finish dialog is shown
     * only after the activity and its fragments have resumed.
     */
    private boolean mReturningWithResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_profile);
        initToolbar(getResources().getString(R.string.sign_up), 0);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // The timer is created in a field initializer and is never null; cancelling it stops
        // onTick from writing to btnResend after destruction.
        countDownTimer.cancel();
    }

    private void register(final String email, String firstName, String lastName,
                          String nickName, boolean gender, String verification, long birthday, String imgUrl) {
        // mApiCallback is passed too, so a POST_REGISTER failure reaches onFailure and re-enables
        // finish. The result is observed on the main thread because the lambda shows a dialog and
        // changes button state.
        disposable = RxApiUtilKt.register(this, email, firstName,
                lastName, nickName, gender, verification, birthday, imgUrl, mApiCallback)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((o, throwable) -> {
            if (throwable == null) {
                String oldLang = SharedPreferenceUtils.getAppLanguage(this);
                String newLang = getResources().getConfiguration().locale.getLanguage();
                // The saved app language is compared with the device locale, and the server is
                // told only when they differ, e.g. saved "en" with locale "fr" posts "fr".
                if (!oldLang.equals(newLang)) {
                    NetworkService.postUpdateLanguage(this, newLang);
                }
                showRegisterSuccessfulDialog();
            } else {
                btnFinish.setEnabled(true);
            }
        });
    }

    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // Tags come from the openDialog calls; nickname_notify and email_notify are
            // informational, so both buttons do nothing for them.
            switch (dialog.getTag()) {
                case "nickname_notify":

                    break;
                case "email_notify":

                    break;
                case "register_finish":
                    Bundle bundle = new Bundle();
                    // The new-member flag goes into the extras, and REQUEST_FINISH lets
                    // onActivityResult recognise the return from the child-account screen.
                    BundleKt.putIsNewMember(bundle, true);
                    startActivityForResult(new Intent().setClass(SignUpProfileActivity.this,
                            RegisterChildAccountActivity.class).putExtras(bundle), REQUEST_FINISH);
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            switch (dialog.getTag()) {
                case "nickname_notify":

                    break;
                case "email_notify":

                    break;
                case "register_finish":
                    // Declining opens the home screen with "bottom_friend" and finishes this
                    // activity, so Back does not return to the sign-up form.
                    FennecHomeActivity.startWelcome(SignUpProfileActivity.this, "bottom_friend");
                    finish();
                    break;
            }
        }
    };

    private void showRegisterSuccessfulDialog() {
        openDialog(new BasicDialogData(
                getResources().getString(R.string.dialog_register_finish_title),
                getResources().getString(R.string.dialog_register_finish_content),
                getResources().getString(R.string.dialog_yes),
                getResources().getString(R.string.dialog_no)), "register_finish", 0,
                getResources().getDrawable(R.drawable.new_icon_question_red));
    }

    /**
     * True means male. The value goes into the gender field used by register, and the chosen
     * button gets the red icon on a white circle while the other gets the white icon with its
     * background cleared (resource 0).
     */
    private void setGender(boolean bGender) {
        gender = bGender;
        if (gender) {
            btnMale.setImageDrawable(getResources().getDrawable(R.drawable.icon_male_red));
            btnMale.setBackgroundResource(R.drawable.circle_white);
            btnFemale.setImageDrawable(getResources().getDrawable(R.drawable.icon_female_white));
            btnFemale.setBackgroundResource(0);
        } else {
            btnMale.setImageDrawable(getResources().getDrawable(R.drawable.icon_male_white));
            btnMale.setBackgroundResource(0);
            btnFemale.setImageDrawable(getResources().getDrawable(R.drawable.icon_female_red));
            btnFemale.setBackgroundResource(R.drawable.circle_white);
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            // A null result passes the cast and is caught by the null checks below; any other
            // non-JSON object would fail the cast.
            JSONObject jsonObject = (JSONObject) object;
            switch (requestCode) {
                case ApiConstant.POST_VERIFY_ACCOUNT:
                    if (jsonObject != null && jsonObject.has("success") &&
                            jsonObject.optBoolean("success")) {
                        // The countdown starts only when the server reports success, so a failed
                        // resend leaves the button clickable for another try.
                        countDownTimer.start();
                        BasicDialogData data = new BasicDialogData(
                                getResources().getString(R.string.dialog_email_verify_title),
                                String.format(getResources().getString(R.string.dialog_email_verify_message_red), email),
                                getResources().getString(R.string.dialog_ok), "");
                        openDialog(data, "email_notify", 0,
                                getResources().getDrawable(R.drawable.new_icon_info_red));
                    }
                    break;
                case ApiConstant.POST_UPLOAD_PHOTO:
                    if (jsonObject != null && jsonObject.has("success") && jsonObject.optBoolean("success")) {
                        // With no "path" key, registration continues with an empty photo URL
                        // rather than stopping.
                        photoUrl = jsonObject.optString("path", "");
                        register(email, firstName, lastName, nickName, gender, verification, birthday, photoUrl);
                    } else {
                        btnFinish.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object object, Context context) {
            // Only request codes POST_REGISTER and POST_UPLOAD_PHOTO re-enable the finish button.
            // Other failures leave it as it is.
            if (requestCode == ApiConstant.POST_REGISTER || requestCode == ApiConstant.POST_UPLOAD_PHOTO) {
                btnFinish.setEnabled(true);
            }
        }
    };

    /**
     * Fields are checked in order and only the first empty one is reported, e.g. empty first and
     * last names show only the first-name toast. The nickname is optional.
     */
    private boolean checkData() {
        boolean bReturn = true;
        if (TextUtils.isEmpty(etFirstName.getText().toString())) {
            bReturn = false;
            Toast.makeText(this, R.string.please_enter_first_name, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etLastName.getText().toString())) {
            bReturn = false;
            Toast.makeText(this, R.string.please_enter_last_name, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etVerCode.getText().toString())) {
            bReturn = false;
            Toast.makeText(this, R.string.please_enter_verification_code, Toast.LENGTH_SHORT).show();
        }
        return bReturn;
    }

    private void initView() {
        etFirstName = findViewById(R.id.et_firstname);
        etLastName = findViewById(R.id.et_lastname);
        etNickName = findViewById(R.id.et_nickname);
        etVerCode = findViewById(R.id.et_verification);

        btnMale = findViewById(R.id.btn_male);
        btnMale.setOnClickListener(onClickListener);
        imgPhoto = findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(onClickListener);
        btnFemale = findViewById(R.id.btn_female);
        btnFemale.setOnClickListener(onClickListener);

        btnInfo = findViewById(R.id.btn_nickname_info);
        btnInfo.setOnClickListener(onClickListener);

        btnResend = findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(onClickListener);

        btnFinish = findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(onClickListener);

        setGender(true);
        // The initial label shows 60, matching the 60000 ms length of countDownTimer.
        btnResend.setText(String.format(getResources().getString(R.string.resend), 60));
    }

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
                case R.id.img_photo:
                    // The dialog reports the choice back through getPhoto, since this activity is
                    // passed as the callback.
                    UploadPhotoDialogFragment.getInstance().showDialog(SignUpProfileActivity.this, SignUpProfileActivity.this);
                    break;
                case R.id.btn_nickname_info:
                    BasicDialogData data = new BasicDialogData("",
                            getResources().getString(R.string.dialog_nickname_message),
                            getResources().getString(R.string.dialog_ok), "");
                    openDialog(data, "nickname_notify", 0,
                            getResources().getDrawable(R.drawable.new_icon_info_red));
                    break;
                case R.id.btn_resend:
                    // Sends the email, password and confirmation held by SignUpBaseActivity, and
                    // the result goes to mApiCallback.
                    ApiUserCallback.getInstance().postEmailVerify(SignUpProfileActivity.this, email, password, psdConfirm, mApiCallback);
                    break;
                case R.id.btn_finish:
                    // Disabled before validation to block repeated taps; every path that does not
                    // finish registering re-enables it, either here, in the register lambda or in
                    // mApiCallback.
                    btnFinish.setEnabled(false);
                    if (checkData()) {
                        firstName = etFirstName.getText().toString().trim();
                        lastName = etLastName.getText().toString().trim();
                        nickName = etNickName.getText().toString().trim();
                        verification = etVerCode.getText().toString().trim();
                        // A picked file must be uploaded first. Registration then continues from
                        // the upload success handler (code POST_UPLOAD_PHOTO) with the returned
                        // path.
                        if (mFile != null) {
                            // Registration is not called here; it runs only after the upload
                            // succeeds, using the returned path.
                            ApiDefaultCallback.getInstance().postUploadImage(SignUpProfileActivity.this, mFile, mApiCallback);
                        } else {
                            register(email, firstName, lastName, nickName, gender, verification, birthday, photoUrl);
                        }
                    } else {
                        btnFinish.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * Data is parcelled under the BasicDialogData simple class name, and the tag is what
     * customDialogFragmentListener switches on. Every call in this activity passes 0 for
     * actionButton.
     */
    private void openDialog(BasicDialogData data, String tag, int actionButton, Drawable icon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), data);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, actionButton, icon);
    }

    /**
     * Ticks every second for 60 seconds. The label shows whole seconds left by integer division,
     * e.g. 42500 ms shows 42, and the button stays unclickable until onFinish.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnResend.setText(String.format(getResources().getString(R.string.resend), millisUntilFinished / 1000));
            btnResend.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Shows 0 and makes the button clickable again so the user can request another code.
            btnResend.setText(String.format(getResources().getString(R.string.resend), 0));
            btnResend.setClickable(true);
        }
    };

    @Override
    public void getPhoto(File mFile, int position) {
        this.mFile = mFile;
        if (mFile != null) {
            ImageManager.setImageObject(this, imgPhoto, mFile, Constant.FenColor.FEN_RED);
        } else {
            photoUrl = Constant.FENNEC_FAMILY_PHOTO[position];
            ImageManager.setImagePhoto(this, imgPhoto, photoUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed return from the child-account screen leaves the flag false, so no
        // dialog reappears.
        if (requestCode == REQUEST_FINISH && resultCode == RESULT_OK) {
            mReturningWithResult = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mReturningWithResult) {
            openDialog(new BasicDialogData(
                    getResources().getString(R.string.dialog_register_finish_title),
                    getResources().getString(R.string.dialog_register_finish_content),
                    getResources().getString(R.string.dialog_yes),
                    getResources().getString(R.string.dialog_no)), "register_finish", 0,
                    getResources().getDrawable(R.drawable.new_icon_question_red));
        }
        // Reset on every resume so the dialog appears only once per successful return.
        mReturningWithResult = false;
    }
}
