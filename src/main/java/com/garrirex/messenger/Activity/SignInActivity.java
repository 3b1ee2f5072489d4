/*
 * Entry screen for signing in. Its buttons lead to the login screen or, once storage permission is
 * held, to the age step of sign-up, optionally flagged for Facebook login. It registers a Facebook
 * login callback that posts the access token to the server. The server reply sends a first sign-in
 * to the sign-up age step, and a returning user to the home screen after saving them to
 * preferences. Every resume rechecks Google Play services and shows a blocking dialog when they
 * are unavailable.
 */
package com.garrirex.messenger.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONObject;

public class SignInActivity extends FennecBasicActivity {	
	public static final String TAG = SignInActivity.class.getSimpleName();

	private Button btnSignin;
	private Button btnSignUp;
	private Button btnFacebookLogin;
	
	/**
	 * Collects activity results for the Facebook SDK; onActivityResult forwards into it, which is
	 * how a Facebook login result reaches facebookCallback.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);

		//Facebook callbackManager handling
		FacebookSdk.sdkInitialize(this);
		// Must exist before registerCallback below, which binds facebookCallback to it.
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

		btnSignin = findViewById(R.id.btn_sign_in);
		btnSignin.setOnClickListener(onClickListener);

		btnSignUp = findViewById(R.id.btn_sign_up);
		btnSignUp.setOnClickListener(onClickListener);

		btnFacebookLogin = findViewById(R.id.btn_facebook_login);
		btnFacebookLogin.setOnClickListener(onClickListener);

		// Asks for storage access up front; a denial only shows a toast, and the sign-up buttons
		// check again before starting.
		checkExternalStoragePermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the Play services dialog re-evaluates
		// availability.
		checkGooglePlay();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the Facebook SDK never delivers a login result to
		// facebookCallback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private boolean hasStoragePemission = false;

	private final int REQUEST_CODE_GOOGLE_PLAY_UPDATE = 1234;
	private final int REQUEST_PERMISSION_STORAGE = 1002;

	private void checkGooglePlay() {
		GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		int errorCode = instance.isGooglePlayServicesAvailable(this);
		if (errorCode != ConnectionResult.SUCCESS) {
			Log.d(TAG, "errorCode=" + errorCode);

			// A resolvable error gets Play's own non-cancelable dialog. Otherwise an alert appears
			// whose only button cancels it, and cancelling finishes the activity, so the user
			// cannot stay on this screen without Play services.
			if (instance.isUserResolvableError(errorCode)) {
				Dialog d = instance.getErrorDialog(this, errorCode, REQUEST_CODE_GOOGLE_PLAY_UPDATE);
				d.setCancelable(false);
				d.show();
			} else {
				try {
					// The alert is skipped while the activity is finishing; any exception while
					// building or showing it is only logged.
					if (!isFinishing()) {
						AlertDialog.Builder ad = new AlertDialog.Builder(this)
								.setTitle(R.string.google_play_services_needed)
								.setMessage(R.string.google_play_services_error).setCancelable(false)
								.setOnCancelListener(dialog -> finish())
								.setNeutralButton(R.string.dialog_ok, (dialog, id) -> dialog.cancel());
						ad.create().show();
					}
				} catch(Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		} else {
			Log.d(TAG, "Google Play ok");
		}
	}
	
	/**
	 * Returns true below API 23, where permissions are granted at install, or when read access is
	 * already granted. Otherwise it requests read and write access and returns false, so the
	 * caller has to be triggered again after the user grants it.
	 */
	private boolean checkExternalStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPermission = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);

			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "requesting permission");

				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUEST_PERMISSION_STORAGE);

				return false;
			} else
				Log.d(TAG, "has permission");
		}
		
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_PERMISSION_STORAGE:
			// Only the first result, read storage, is checked; an empty result array counts as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "accepted permission");
			} else {	// permission denied
				Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Server reply to the Facebook token post; only a POST_FACEBOOK_LOGIN response with "success"
	 * true is acted on, and everything else, including failures, is ignored.
	 */
	private ApiCallBacks mApiCallback = new ApiCallBacks() {
		@Override
		public void onSuccess(int id, Object response) {
			JSONObject json = (JSONObject)response;
			// POST_FACEBOOK_LOGIN: Facebook login request
			if (id == ApiConstant.POST_FACEBOOK_LOGIN && json != null &&
					json.has("success") && json.optBoolean("success", false)) {

				final User user = new User(json.optJSONObject("user"));
				// "first" defaults to false when absent, so a missing flag is treated as a
				// returning user.
				final boolean firstSignIn = json.optBoolean("first");

				// A first sign-in continues sign-up with the server's user passed as a parcel and
				// nothing saved; a returning user is stored and sent home.
				if (firstSignIn) {
					Bundle args = new Bundle();
					args.putParcelable(User.TAG, user);
					startActivity(new Intent().setClass(SignInActivity.this, SignUpAgeActivity.class).putExtras(args));
				} else {
					SharedPreferenceUtils.saveUserToPreferences(SignInActivity.this, user);
					Intent intent = new Intent(SignInActivity.this, FennecHomeActivity.class);
					intent.putExtra("home_tab", "bottom_friend");
					// CLEAR_TOP with NEW_TASK clears activities above an existing home instance,
					// and finish() removes this screen so back does not return to sign-in.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				    Toast.makeText(SignInActivity.this, R.string.login_succeeded, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(int id, Object response, Context context) {

		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_sign_in:
					startActivity(new Intent().setClass(SignInActivity.this, LogInActivity.class));
					break;
				case R.id.btn_sign_up:
					// Both sign-up routes start only when storage permission is already held;
					// otherwise the tap only triggers the permission request.
					if (checkExternalStoragePermission()) {
						startActivity(new Intent().setClass(SignInActivity.this, SignUpAgeActivity.class));
					}
					break;
				case R.id.btn_facebook_login:
					if (checkExternalStoragePermission()) {
						Bundle args = new Bundle();
						args.putBoolean("login_with_facebook", true);
						startActivity(new Intent().setClass(SignInActivity.this, SignUpAgeActivity.class).putExtras(args));
					}
					break;
				default:
					break;
			}
		}
	};

	private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			AccessToken accessToken = loginResult.getAccessToken();
			// The Facebook token is exchanged with the server, whose reply is handled by
			// mApiCallback.
			ApiUserCallback.getInstance().postFacebookLogin(SignInActivity.this, accessToken.getToken(), mApiCallback);
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(FacebookException error) {
			Toast.makeText(SignInActivity.this, R.string.login_with_facebook_failed, Toast.LENGTH_SHORT).show();
		}
	};

}
