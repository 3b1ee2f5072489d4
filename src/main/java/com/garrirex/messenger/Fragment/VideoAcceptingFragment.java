/*
 * Shows the incoming video call screen and turns the user's answer and outside call events into
 * callbacks for the host. When its view is created it reads the caller id from the host
 * CallRTCActivity, loads that user's photo and name, and registers a local receiver for the
 * "android.intent.action.video_call" action. The receiver passes on accept and cancel broadcasts,
 * while the two buttons accept (after a permission check) or refuse the call, notify the host and
 * publish the answer. The host has to call setOnFragmentCallback, or every event is dropped at its
 * null check.
 */
package com.garrirex.messenger.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.CallRTCActivity;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Manager.PermissionChecker;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.VideoCallDataHelper;
import com.garrirex.messenger.View.PhotoImageView;
import com.garrirex.messenger.View.ToolbarViewComponent;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class VideoAcceptingFragment extends Fragment {
    public final static String TAG = VideoAcceptingFragment.class.getSimpleName();
    /**
     * Set only when the host is a CallRTCActivity; otherwise it stays null and is passed as null
     * to getUserProfile and publishEventDB.
     */
    private String publishUserId;
    /**
     * Null when the host is another activity, and then the accept button does nothing.
     */
    private CallRTCActivity activity;

    private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();

    // Controls
    private PhotoImageView imgPhoto;
    private TextView tvName;
    private ImageView imgHangout;
    private ImageView imgVideoCall;


    private VideoAcceptingFragmentCallback fragmentCallback;
    /**
     * Once true, later "video_accept" broadcasts are no longer reported as another callee
     * accepting; only calleeAccepted sets it and nothing resets it.
     */
    private boolean ignoreAcceptBroadcast = false;
    private boolean calleeAccepted = false;

    /**
     * onOtherCalleeAccepted and onCallCancelled come from the broadcast receiver, while
     * onCalleeAccepted and onCalleeRefused come from this user's buttons or the permission dialog.
     */
    public interface VideoAcceptingFragmentCallback{
        void onOtherCalleeAccepted();
        void onCalleeAccepted();
        void onCalleeRefused();
        void onCallCancelled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_accepting,container,false);
        toolbarViewComponent.initToolbar(getContext(),view,getResources().getString(R.string.title_incoming_call));

        if(getActivity() instanceof CallRTCActivity){
            activity        = (CallRTCActivity) getActivity();
            publishUserId   = activity.publishUserId;
        }

        initView(view);
        VideoCallDataHelper.getVideoCallServer(getActivity());
        getUserData();
        // Paired with the unregister in onDetach.
        registerMyReceiver();
        return view;
    }

    @Override
    public void onDetach() {
        // Unregistering here stops the receiver from calling fragmentCallback after the fragment
        // has left its activity.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(videoAcceptingBroadCastReceiver);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void registerMyReceiver() {
        // If registration throws, the error is only printed, so the screen still shows but does
        // not react to accept or cancel broadcasts.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.video_call");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(videoAcceptingBroadCastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver videoAcceptingBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra becomes "" rather than null, which matches no case, so the broadcast
            // is ignored; a null String in the switch would throw a NullPointerException.
            String action = (intent.getExtras() != null && intent.hasExtra("video_call_action")) ? intent.getStringExtra("video_call_action") : "";
            switch (action){
                case "video_accept":
                    // For example, a "video_accept" that arrives after this user tapped accept is
                    // swallowed, but one that arrives before is forwarded as
                    // onOtherCalleeAccepted.
                    if (!ignoreAcceptBroadcast) {
                        if (fragmentCallback != null) {
                            fragmentCallback.onOtherCalleeAccepted();
                        }
                    }
                    break;
                case "video_cancel":
                    if (fragmentCallback != null){
                        fragmentCallback.onCallCancelled();
                    }
                    break;
            }
        }
    };

    private void initView(View view) {
        imgPhoto = view.findViewById(R.id.img_photo);
        tvName = view.findViewById(R.id.tv_name);

        imgHangout = view.findViewById(R.id.img_hangup);
        imgHangout.setOnClickListener(onClickListener);

        imgVideoCall = view.findViewById(R.id.img_video_call);
        imgVideoCall.setOnClickListener(onClickListener);
    }

    private void getUserData() {
        // The loading text stays if the request fails or returns a null user.
        tvName.setText(R.string.loading);

        // On success the photo and name are filled in, and failures go to ApiCallbackHandler; the
        // always callback does nothing.
        NetworkService.getUserProfile(getContext(), publishUserId)
                .then(new DoneCallback<User>() {
                    @Override
                    public void onDone(User user) {
                        if (user != null){
                            ImageManager.setImagePhoto(getContext(),imgPhoto,user.photo);
                            tvName.setText(user.getName());
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception err) {
                        ApiCallbackHandler.handleOnFailure(getContext(), err);
                    }
                })
                .always(new AlwaysCallback<User, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, User result, Exception reject) {

                    }
                });
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.img_video_call:
                    // Accepting needs every permission the activity checks; if any is denied, a
                    // dialog opens instead and the call is not accepted.
                    if (activity != null){
                        activity.verifyPermissions(new PermissionChecker.VerifyPermissionsCallback() {
                            @Override
                            public void onPermissionAllGranted() {
                                calleeAccepted();
                            }

                            @Override
                            public void onPermissionDeny(String[] deniedPermissions) {
                                openPermissionDenyDialog();
                            }
                        });
                    }
                    break;

                case R.id.img_hangup:
                    calleeRefuse();
                    break;
            }
        }
    };

    private void calleeAccepted() {
        // The flag is set before the host is notified and before the publish, so an accept
        // broadcast that arrives in the meantime is not taken as another callee.
        ignoreAcceptBroadcast = true;
        calleeAccepted = true;

        if (fragmentCallback != null){
            fragmentCallback.onCalleeAccepted();
        }
        // 1: callee accepted
        VideoCallDataHelper.publishEventDB(getContext(),publishUserId, 1)
                .then(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {

                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception err) {
                        ApiCallbackHandler.handleOnFailure(getContext(),err.getMessage());
                    }
                });
    }

    /**
     * Notifies the host first, then publishes; no flag is set, so accept broadcasts are still
     * forwarded afterwards.
     */
    private void calleeRefuse(){
        if (fragmentCallback != null){
            fragmentCallback.onCalleeRefused();
        }
        // 2: callee refused
        VideoCallDataHelper.publishEventDB(
                getContext(),
                publishUserId,
                2
        )
                .then(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {

                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception err) {
                        ApiCallbackHandler.handleOnFailure(getContext(),err.getMessage());
                    }
                })
                .always(new AlwaysCallback<String, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, String result, Exception reject) {

                    }
                });
    }

    private void openPermissionDenyDialog(){
        // No dialog opens while the activity is finishing. A positive click refuses the call, and
        // a negative one leaves the screen as it is so the user can tap accept again.
        if (!activity.isFinishing()) {
            activity.openPermissionDenyDialog(new CustomDialogFragmentListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    calleeRefuse();
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {

                }
            });
        }
    }
    /**
     * Events that come before this is called are dropped by the null checks.
     */
    public void setOnFragmentCallback(VideoAcceptingFragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }
}
