/*
 * Shows the signed-in user's profile tab: name, email and photo, plus rows that open other
 * screens, log out, or upload the local log. On each resume the cached user from
 * SharedPreferenceUtils is drawn at once, then a GET_USER_PROFILE request redraws the same views
 * through mApiCallback. When the host is FennecHomeActivity, a badge callback is registered with
 * its notificationBadgeManager in onActivityCreated and removed in onDetach, so the toolbar's
 * right icon shows "N" while the count is above zero. Logout goes through a dialog that the
 * activity opens, and the confirm handler posts the server logout, clears the local session and
 * caches, stops FennecService and starts the sign-in screen in a new task.
 */
package com.garrirex.messenger.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.garrirex.messenger.Activity.CreateChildAccountActivity;
import com.garrirex.messenger.Activity.FennecHomeActivity;
import com.garrirex.messenger.Activity.NotificationActivity;
import com.garrirex.messenger.Activity.PrivacyDetailActivity;
import com.garrirex.messenger.Activity.ProfileChangePsdActivity;
import com.garrirex.messenger.Activity.ProfileInfoActivity;
import com.garrirex.messenger.Activity.ProfileNotifyActivity;
import com.garrirex.messenger.Activity.QRCodeImageActivity;
import com.garrirex.messenger.Activity.SignInActivity;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Manager.UserManager;
import com.garrirex.messenger.Manager.ValueUpdateBroadcaster;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.FennecService;
import com.garrirex.messenger.Utils.Log;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PhotoImageView;
import com.garrirex.messenger.View.TextInfoArrow;
import com.garrirex.messenger.View.ToolbarViewComponent;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;

public class ProfileHomeFragment extends Fragment {
    public static final String TAG = ProfileHomeFragment.class.getSimpleName();
    /**
     * Set up by initToolbar in onCreateView before initView attaches its left and right click
     * listeners; the badge callback also writes to it.
     */
    private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();

    /**
     * Taken from getActivity() in onCreateView and used by every listener and callback below, so
     * it is null until the view has been created.
     */
    private Activity mActivity;
    private TextView tvName, tvEmail;
    private TextInfoArrow tvInfo, tvSetting, tvPrivacy, tvChangePsd, tvCreateAccount, tvLogout,tvUploadLogs;
    private PhotoImageView imgPhoto;
    /**
     * Replaced on each resume from preferences and again on a successful profile reply; the photo
     * click reads its photo field.
     */
    private User mUser;
    /**
     * Set in onActivityCreated and used only by the logout handler to sign out of Firebase.
     */
    private FirebaseAuth mAuth;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_home, container, false);
        mActivity = getActivity();
        //Init toolbar
        toolbarViewComponent.initToolbar(getActivity(), view, getResources().getString(R.string.title_my_profile), getResources().getString(R.string.title_my_qrcode), R.drawable.new_icon_notification);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only FennecHomeActivity owns notificationBadgeManager, so under any other host no badge
        // is shown. The callback is registered before the update request so that a value delivered
        // by that request reaches this fragment.
        if (mActivity != null && mActivity instanceof FennecHomeActivity) {
            FennecHomeActivity homeActivity = (FennecHomeActivity) mActivity;
            homeActivity.notificationBadgeManager.addUpdateCallback(badgeNumberValueUpdateCallback);
            homeActivity.notificationBadgeManager.updateBadgeNumber(mActivity);
        }
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Passed to FennecHomeActivity.openDialog with the tag "logout". Both handlers switch on the
     * dialog's tag, so other tags do nothing, and the tag must not be null because a switch on a
     * null String throws.
     */
    private final CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            String fragmentTag = dialog.getTag();
            switch (fragmentTag) {
                case "logout":
                    // The server logout request goes out before the local UserManager.Logout. Its
                    // reply reaches mApiCallback, which only acts on GET_USER_PROFILE, so the reply
                    // is ignored.
                    ApiUserCallback.getInstance().postLogout(mActivity, mApiCallback);
                    UserManager.Logout(mActivity);

                    // Navigate to Sign in page
                    if (isAdded() && mActivity != null) {
                        // CLEAR_TOP and CLEAR_TASK, with the NEW_TASK that CLEAR_TASK needs, are set so
                        // that Back from the sign-in screen does not lead into the old home stack.
                        startActivity(new Intent().setClass(mActivity, SignInActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        FragmentTabs.releaseFragments();
                        stopServices();
                        mAuth.signOut();
                        SharedPreferenceUtils.setFirebaseUserToken(mActivity,"");
                        //Clear all cached data
                        SharedPreferenceUtils.clearAll(mActivity, "chat_list");
                        SharedPreferenceUtils.clearAll(mActivity, "friend_list");
                        SharedPreferenceUtils.clearAll(mActivity, "child_list");
                        SharedPreferenceUtils.clearAll(mActivity, "message_list");
                        SharedPreferenceUtils.clearAll(mActivity, "app_language");
                        SharedPreferenceUtils.clearAll(mActivity, "purchase_list");
                        // Finishes the old home activity after the sign-in activity has been
                        // started.
                        mActivity.finish();
                    }
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            String fragmentTag = dialog.getTag();
            switch (fragmentTag) {
                case "logout":
                    break;
            }
        }
    };

    private void stopServices() {
        // stopService on a service that is not running has no effect, so this is harmless when
        // FennecService was never started.
        if (mActivity != null) {
            Intent serviceIntent = new Intent(mActivity, FennecService.class);
            mActivity.stopService(serviceIntent);
        }
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onActivityCreated, so the broadcaster keeps no callback
        // to a detached fragment.
        if (mActivity != null && mActivity instanceof FennecHomeActivity) {
            FennecHomeActivity homeActivity = (FennecHomeActivity) mActivity;
            homeActivity.notificationBadgeManager.removeUpdateCallback(badgeNumberValueUpdateCallback);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so the stored user appears at once and the server reply
        // below can replace it.
        mUser = SharedPreferenceUtils.getMyselfUser(mActivity);
        tvName.setText(mUser.getName());
        tvEmail.setText(mUser.email);
        // The image load is skipped once the fragment is detached.
        if (isAdded())
            ImageManager.setImagePhoto(mActivity, imgPhoto, mUser.photo);

        if (isAdded()) {
            // The reply arrives in mApiCallback under GET_USER_PROFILE.
            ApiUserCallback.getInstance().getUserProfile(mActivity, SharedPreferenceUtils.getUserID(mActivity), mApiCallback, false);
        }
    }

    /**
     * Receives the replies to both getUserProfile and postLogout, told apart by requestCode.
     * onFailure is empty, so a failed refresh keeps the cached values.
     */
    private final ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object obj) {
            // The reply must be a JSONObject; any other type makes this cast throw
            // ClassCastException.
            JSONObject object = (JSONObject) obj;
            // Only replies with success true are used. Failures, replies without that key and
            // other request codes leave the cached values on screen.
            if (object != null && object.has("success") && object.optBoolean("success")) {
                switch (requestCode) {
                    // user profile request
                    case ApiConstant.GET_USER_PROFILE:
                        // The new User replaces only mUser and not the stored copy, so the next
                        // resume draws the stored values again until this reply comes back.
                        mUser = new User(object.optJSONObject("user"));
                        tvName.setText(mUser.getName());
                        tvEmail.setText(mUser.email);
                        if (isAdded())
                            ImageManager.setImagePhoto(mActivity, imgPhoto, mUser.photo);
                        break;
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object obj, Context ctx) {
        }
    };

    /**
     * Kept across clicks. A new preview is made only when mUser has a non-empty photo, and it is
     * shown only if not already added, so a double tap does not add it twice.
     */
    private PhotoPreviewFragment fragment;
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh Bundle per click; only the info and privacy cases put extras in it.
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.img_photo:
                    if (mUser != null && !TextUtils.isEmpty(mUser.photo))
                        fragment = PhotoPreviewFragment.newInstance(mUser.photo);

                    if (fragment != null && !fragment.isAdded())
                        fragment.show(getFragmentManager(), "");
                    break;
                case R.id.tv_info:
                    // Passes the stored user from preferences rather than mUser.
                    bundle.putParcelable(User.TAG, SharedPreferenceUtils.getMyselfUser(mActivity));
                    startActivity(new Intent().setClass(mActivity, ProfileInfoActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_notify:
                    startActivity(new Intent().setClass(mActivity, ProfileNotifyActivity.class));
                    break;
                case R.id.tv_privacy:
                    bundle.putInt(PrivacyDetailActivity.TAG, PrivacyDetailActivity.PRIVACY_POLICY);
                    startActivity(new Intent().setClass(mActivity, PrivacyDetailActivity.class).putExtras(bundle));
                    break;
                case R.id.tv_change_prd:
                    startActivity(new Intent().setClass(mActivity, ProfileChangePsdActivity.class));
                    break;
                case R.id.tv_create_child:
                    startActivity(new Intent().setClass(mActivity, CreateChildAccountActivity.class));
                    break;
                case R.id.tv_logout:
                    // The "logout" tag links the dialog's answer to customDialogFragmentListener.
                    // A dialog opens only under FennecHomeActivity; under another host the tap
                    // does nothing.
                    BasicDialogData dialogData = new BasicDialogData(getResources().getString(R.string.dialog_logout), getResources().getString(R.string.dialog_logout_message), getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_cancel));
                    if (mActivity != null && mActivity instanceof FennecHomeActivity)
                        ((FennecHomeActivity) mActivity).openDialog(dialogData, "logout", null, customDialogFragmentListener);
                    break;
                case R.id.tv_upload_log:
                    // An empty log sends nothing. After a successful upload the "fennec_log" store
                    // is cleared, so the first tap uploads and a second tap shows the
                    // already-uploaded toast without a request.
                    String log = Log.getFennecLog(getActivity());
                    String version = "";
                    // If the package lookup fails, version stays empty and the subject ends in "v"
                    // with no number.
                    try {
                        PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        version = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(log)){
                        // The subject joins the OS release and the app's versionName, and the log
                        // text is the body.
                        ApiUserCallback.getInstance().postFeedback(getActivity(), "Android " + Build.VERSION.RELEASE + ", Fennec Messenger: v" + version, log,
                                new ApiCallBacks() {
                                    @Override
                                    public void onSuccess(int requestCode, Object resObj) {
                                        Toast.makeText(mActivity,"Thank you. Logs uploaded.",Toast.LENGTH_SHORT).show();
                                        SharedPreferenceUtils.clearAll(getActivity(),"fennec_log");
                                    }

                                    @Override
                                    public void onFailure(int requestCode, Object obj, Context context) {
                                        Toast.makeText(mActivity,"Oops. Failed to upload logs.",Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }else{
                        Toast.makeText(mActivity,"Thank you. Logs already uploaded.",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Any count above zero shows the fixed text "N" rather than the number, and zero or less
     * clears it. param must not be null, because comparing it unboxes it.
     */
    private final ValueUpdateBroadcaster.ValueUpdateCallback<Integer> badgeNumberValueUpdateCallback = new ValueUpdateBroadcaster.ValueUpdateCallback<Integer>() {
        @Override
        public void onValueUpdate(Integer param) {
            // Drops updates that arrive while the fragment is not added.
            if (!isAdded())
                return;
            if (param > 0) {
                toolbarViewComponent.setImgRightBadgeText("N");
            } else {
                toolbarViewComponent.clearRightBadgeText();
            }
        }
    };

    private void initView(View view) {
        tvName = view.findViewById(R.id.tv_name);
        tvEmail = view.findViewById(R.id.tv_email);
        imgPhoto = view.findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(onClickListener);
        tvInfo = view.findViewById(R.id.tv_info);
        tvInfo.setOnClickListener(onClickListener);
        tvSetting = view.findViewById(R.id.tv_notify);
        tvSetting.setOnClickListener(onClickListener);
        tvPrivacy = view.findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener(onClickListener);
        tvChangePsd = view.findViewById(R.id.tv_change_prd);
        tvChangePsd.setOnClickListener(onClickListener);
        tvCreateAccount = view.findViewById(R.id.tv_create_child);
        tvCreateAccount.setOnClickListener(onClickListener);
        // Hidden for child accounts, so only a parent account sees the create-child row.
        tvCreateAccount.setVisibility(SharedPreferenceUtils.getUserIsChild(mActivity) ? View.GONE : View.VISIBLE);
        tvLogout = view.findViewById(R.id.tv_logout);
        tvLogout.setOnClickListener(onClickListener);

        tvUploadLogs = view.findViewById(R.id.tv_upload_log);
        tvUploadLogs.setOnClickListener(onClickListener);

        //Left: QR code
        toolbarViewComponent.setTvLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, QRCodeImageActivity.class));
            }
        });
        //Right: notification
        toolbarViewComponent.setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is cleared before NotificationActivity opens; under another host the
                // activity still opens but no badge is touched.
                if (mActivity != null && mActivity instanceof FennecHomeActivity) {
                    FennecHomeActivity homeActivity = (FennecHomeActivity) mActivity;
                    homeActivity.notificationBadgeManager.clearBadgeNumber(homeActivity);
                }
                startActivity(new Intent(mActivity, NotificationActivity.class));
            }
        });

        // Checked once per view creation: while a Facebook access token with a non-empty token
        // string exists, the change-password row is hidden, and otherwise it is shown.
        if (AccessToken.getCurrentAccessToken() != null && !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken())) {
            tvChangePsd.setVisibility(View.GONE);
        } else {
            tvChangePsd.setVisibility(View.VISIBLE);
        }
    }
}
