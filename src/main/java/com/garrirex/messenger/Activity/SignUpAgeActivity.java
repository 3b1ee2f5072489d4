/*
 * Collects a birth date from three text fields, checks it, works out the age in whole years and
 * routes the sign-up from there. An age under 13 marks the device as not eligible in a settings
 * file, with a timestamp, and shows a privacy dialog whose OK button leads to the login screen. A
 * later attempt with an older age is blocked the same way for six hours after that. Otherwise the
 * birthday goes down one of three paths: a Facebook login then a server token exchange, a direct
 * user-info update, or the registration screen. Server replies come back through callback objects
 * held in fields, and the Facebook callback manager must exist before the login result reaches
 * onActivityResult.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SettingsFileUtils;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.CustomButton;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class SignUpAgeActivity extends SignUpBaseActivity {

    public static final String TAG = SignUpAgeActivity.class.getSimpleName();

    private CustomButton btnNext;
    private EditText et_mm, et_dd, et_yyyy;
    /**
     * Read from the User.TAG extra when present. After a successful info update it is replaced by
     * the user the server returns.
     */
    private User user;
    /**
     * Set from the "login_with_facebook" extra. It picks the Facebook path once the age check
     * passes.
     */
    private boolean loginWithFacebook = false;
    /**
     * Created only in signUpWithFacebook. onActivityResult forwards activity results into it.
     */
    private CallbackManager callbackManager;

    /**
     * The chosen birth date in milliseconds, set each time Next passes validation. It stays 0
     * until then.
     */
    private long pickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_age_default_empty);

        initToolbar(getResources().getString(R.string.title_filter_age), 2);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(User.TAG)) {
                user = getIntent().getExtras().getParcelable(User.TAG);
            }

            if (getIntent().getExtras().containsKey("login_with_facebook")) {
                loginWithFacebook = getIntent().getExtras().getBoolean("login_with_facebook");
            }
        }

        et_mm =  findViewById(R.id.et_month);
        et_dd =  findViewById(R.id.et_day);
        et_yyyy =  findViewById(R.id.et_year);

        // Two month digits move focus to the day field, and two day digits move it on to the year,
        // so a date can be typed as one run of digits.
        et_mm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    et_dd.requestFocus();
                }
            }
        });

        et_dd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 2) {
                    et_yyyy.requestFocus();
                }
            }
        });

        et_yyyy.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Four year digits complete the date, so the soft keyboard is hidden. With no
                // focused view there is no window token to pass, so nothing is done.
                if (editable.length() >= 4) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocusedView = getCurrentFocus();
                    if (currentFocusedView != null) {
                        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                    }
                }
            }
        });

        btnNext =  findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_next: {
                    String mm = et_mm.getText().toString().trim();
                    String dd = et_dd.getText().toString().trim();
                    String yy = et_yyyy.getText().toString().trim();
                    // checkdata shows its own toast or dialog on failure, so a false result simply
                    // ends the click.
                    if (checkdata(mm, dd, yy)) {
                        Calendar chosenTime = Calendar.getInstance();
                        // Calendar months start at zero, hence mm-1. For example, 3, 15 and 2000
                        // give year 2000, month index 2, day 15 at 00:00 local time. Seconds and
                        // milliseconds keep the values of the moment getInstance was called.
                        chosenTime.set(Integer.valueOf(yy), Integer.valueOf(mm)-1, Integer.valueOf(dd), 0, 0);
                        pickTime = chosenTime.getTimeInMillis();

                        // c2 stays at the current time, while c1 is overwritten below to hold the
                        // birth date.
                        final Calendar c1 = Calendar.getInstance();
                        final Calendar c2 = Calendar.getInstance();

                        if (pickTime > c2.getTimeInMillis()) {
                            BasicDialogData basicDialogData = new BasicDialogData("", getResources().getString(R.string.a_birthday_in_the_future),
                                    getResources().getString(R.string.dialog_ok), null);
                            openDialog(basicDialogData, "no_action", 2, getResources().getDrawable(R.drawable.new_icon_info_orange));
                        } else {
                            c1.setTimeInMillis(pickTime);

                            // The age is the difference in years, minus one if the birthday has
                            // not come yet this year. Born on the 20th of September in year Y,
                            // checked on the 19th of September of Y+13: the difference is 13, the
                            // months match and 20 > 19, so the age is 12.
                            int age = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
                            if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH) ||
                                    (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DATE) > c2.get(Calendar.DATE))) {
                                age--;
                            }

                            // An age of exactly 13 passes. Under that, the Facebook flag is
                            // cleared and the settings file records "eligible_to_sign_up" = false
                            // plus the current time. This is what starts the six-hour block
                            // checked in the else branch.
                            if (age < 13) {
                                SharedPreferenceUtils.setLoggedInWithFacebook(SignUpAgeActivity.this, false);
                                SettingsFileUtils.writeKey("eligible_to_sign_up", "false", false);
                                SettingsFileUtils.writeKey("timestamp", String.valueOf(System.currentTimeMillis()), true);
                                showPrivacyProtectionDialog();
                            } else {
                                // An under-age attempt blocks new sign-ups for six hours
                                if (SettingsFileUtils.readKey("eligible_to_sign_up").equals("false")) {
                                    try {
                                        // The window is 6*60*60*1000 = 21,600,000 ms after the
                                        // stored time. A timestamp that will not parse is only
                                        // printed, and sign-up goes on as if no block existed.
                                        Long timestamp = Long.parseLong(SettingsFileUtils.readKey("timestamp"));
                                        long current = System.currentTimeMillis();
                                        if (current - timestamp < 6 * 60 * 60 * 1000) {
                                            showPrivacyProtectionDialog();
                                            return;
                                        }
                                    } catch (NumberFormatException error) {
                                        System.out.println("NumberFormatException: " + error.getMessage());
                                    }
                                }

                                // Facebook sign-up takes priority. Without it, a current Facebook
                                // token plus a passed-in user means the account already exists and
                                // only needs its birthday set.
                                if (loginWithFacebook) {
                                    signUpWithFacebook(c1.getTimeInMillis());
                                } else {
                                    if (AccessToken.getCurrentAccessToken() != null && user != null) {
                                        user.birthday = c1.getTimeInMillis();
                                        // The reply goes to mApiCallback, which opens
                                        // ServicePrivacyActivity on success.
                                        ApiUserCallback.getInstance().postUpdateUserInfo(SignUpAgeActivity.this, user, true, mApiCallback);
                                    } else {
                                        // New email sign-up: the birthday travels as the
                                        // "birthday" extra, the key SignUpBaseActivity reads into
                                        // its birthday field.
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("birthday", c1.getTimeInMillis());
                                        startActivity(new Intent(SignUpAgeActivity.this, SignUpRegisterActivity.class).putExtras(bundle));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Only dialogs tagged "age_notify" act on the positive button. "no_action" dialogs match no
     * case, so they just close.
     */
    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialogFragment) {
            switch (dialogFragment.getTag()) {
                case "age_notify": {
                    // The login screen is told a child tried to sign up. finish() removes this
                    // screen so Back cannot return to the age form.
                    startActivity(new Intent().setClass(SignUpAgeActivity.this, LogInActivity.class).putExtra("is_a_child_signing_up", true));
                    finish();
                    break;
                }
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialogFragment) {

        }
    };

    /**
     * Checks run in a fixed order: month, day and year must be non-empty, the year must be four
     * characters, then the whole date must pass TimeDateFormat.isDateValid. Inputs 3, 7 and 1999
     * are joined as "3/7/1999" for that check. The first failure shows a message and returns
     * false.
     */
    private boolean checkdata( String mm, String dd, String yy){
        if(TextUtils.isEmpty(mm)){
            Toast.makeText(SignUpAgeActivity.this,  getResources().getString(R.string.enter_your_birth_month), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(TextUtils.isEmpty(dd)){
            Toast.makeText(SignUpAgeActivity.this, getResources().getString(R.string.enter_your_birth_date), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(TextUtils.isEmpty(yy)){
            Toast.makeText(SignUpAgeActivity.this, getResources().getString(R.string.enter_your_birth_year), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(yy.length()!=4){
            BasicDialogData basicDialogData = new BasicDialogData("", getResources().getString(R.string.enter_a_valid_birthday),
                    getResources().getString(R.string.dialog_ok), "");
            openDialog(basicDialogData, "no_action", 2, null);
            return false;
        }

        String datestring = mm+"/"+dd+"/"+yy;

        if(!TimeDateFormat.isDateValid(datestring) ){
            BasicDialogData basicDialogData = new BasicDialogData("", getResources().getString(R.string.enter_a_valid_birthday),
                    getResources().getString(R.string.dialog_ok), "");
            openDialog(basicDialogData, "no_action", 2, null);
            return false;
        }

        return true;
    }

    /**
     * Next is disabled and a progress dialog shown until one of the three callbacks runs. The
     * callback is registered before logInWithReadPermissions so the result, delivered through
     * onActivityResult, reaches it.
     */
    private void signUpWithFacebook(final long birthday) {
        btnNext.setEnabled(false);
        Toast.makeText(SignUpAgeActivity.this, R.string.signing_up, Toast.LENGTH_LONG).show();
        LoadingProgressDialog.getInstance().show(this);
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        ArrayList<String> permissionNeeds = new ArrayList<> ();
        permissionNeeds.add("email");
        permissionNeeds.add("public_profile");

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LoadingProgressDialog.getInstance().hide();
                        btnNext.setEnabled(true);
                        // The birthday entered on this screen is carried through to the server
                        // step.
                        uploadFacebookToken(birthday, loginResult);
                    }

                    @Override
                    public void onCancel() {
                        LoadingProgressDialog.getInstance().hide();
                        btnNext.setEnabled(true);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoadingProgressDialog.getInstance().hide();
                        btnNext.setEnabled(true);
                        Toast.makeText(SignUpAgeActivity.this, R.string.login_with_facebook_failed, Toast.LENGTH_SHORT).show();
                        Log.d("signuplog", exception.toString());
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * Sends the Facebook access token string to the server. A reply with "success" true builds the
     * user and stamps it with the entered birthday. "first" true means a new account, which still
     * needs its info uploaded; otherwise the user is saved locally and the home screen opens on
     * the friend tab. A reply without "success" true only hides the progress dialog.
     */
    private void uploadFacebookToken(final long birthday, final LoginResult loginResult) {
        LoadingProgressDialog.getInstance().show(this);
        ApiUserCallback.getInstance().postFacebookLogin(SignUpAgeActivity.this, loginResult.getAccessToken().getToken(), new ApiCallBacks() {
            @Override
            public void onSuccess(int apiResponseCode, Object results) {
                LoadingProgressDialog.getInstance().hide();
                JSONObject data = (JSONObject) results;
                if (data!= null && data.has("success") && data.optBoolean("success", false)) {
                    SharedPreferenceUtils.setLoggedInWithFacebook(SignUpAgeActivity.this, true);
                    User loginUser = new User(data.optJSONObject("user"));
                    loginUser.birthday = birthday;
                    if (data.optBoolean("first")) {
                        uploadUserInfo(loginUser);
                    } else {
                        SharedPreferenceUtils.saveUserToPreferences(SignUpAgeActivity.this, loginUser);
                        Intent intent = new Intent(SignUpAgeActivity.this, FennecHomeActivity.class);
                        intent.putExtra("home_tab", "bottom_friend");
                        // NEW_TASK with CLEAR_TOP, together with finish(), drops this sign-up
                        // screen from the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        Toast.makeText(SignUpAgeActivity.this, R.string.login_succeeded, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int apiResponseCode, Object results, Context context) {
                LoadingProgressDialog.getInstance().hide();
                Toast.makeText(SignUpAgeActivity.this, R.string.login_with_facebook_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares mApiCallback with the token-holding path in the click handler, so both end on the
     * same privacy screen.
     */
    private void uploadUserInfo(User loginUser) {
        ApiUserCallback.getInstance().postUpdateUserInfo(SignUpAgeActivity.this, loginUser, true, mApiCallback);
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int apiResponseCode, Object results) {
            JSONObject data = (JSONObject) results;
            // Proceeds only on response code POST_USER_INFO_UPDATE with "success" true. Any other
            // success and every failure leave the user on this screen.
            if (apiResponseCode == ApiConstant.POST_USER_INFO_UPDATE
                    && data != null && data.has("success") && data.optBoolean("success", false)) {
                user = new User(data.optJSONObject("user"));
                Bundle bundle = new Bundle();
                bundle.putParcelable(User.TAG, user);
                startActivity(new Intent().setClass(SignUpAgeActivity.this, ServicePrivacyActivity.class).putExtras(bundle));
            }
        }

        @Override
        public void onFailure(int apiResponseCode, Object results, Context context) {

        }
    };

    /**
     * Facebook login delivers its result as an activity result. It has to be handed to
     * callbackManager for the registered FacebookCallback to run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the "age_notify" tag, so its OK button routes to the login screen through
     * customDialogFragmentListener.
     */
    private void showPrivacyProtectionDialog() {
        BasicDialogData basicDialogData = new BasicDialogData(getResources().getString(R.string.dialog_privacy_protection), getResources().getString(R.string.dialog_age_message),
                getResources().getString(R.string.dialog_ok), "");
        openDialog(basicDialogData, "age_notify", 2, null);
    }

    /**
     * The dialogCategory string becomes the fragment tag, which customDialogFragmentListener
     * switches on to choose the action.
     */
    private void openDialog(BasicDialogData basicDialogData, String dialogCategory, int buttonOption, Drawable icon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), dialogCategory, buttonOption, icon);
    }
}
