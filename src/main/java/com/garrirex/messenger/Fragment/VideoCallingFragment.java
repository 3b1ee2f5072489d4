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

public class VideoCallingFragment extends Fragment {
    public final static String TAG = VideoCallingFragment.class.getSimpleName();
    private String publishUserId;
    private CallRTCActivity activity;

    private boolean callAccepted = false;
    private boolean calleeIsBusy = false;
    private String roomId;

    private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();

    // Controls
    private PhotoImageView imgPhoto;
    private TextView tvName;
    private ImageView imgHangout;

    private VideoCallingFragmentCallback fragmentCallback;
    public interface VideoCallingFragmentCallback{
        void onCallAccepted();
        void onCallerCanceled();
        void onCallRefused();
        void onCalleeIsBusy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_calling,container,false);
        toolbarViewComponent.initToolbar(getContext(),view,getResources().getString(R.string.title_outgoing_call));

        if(getActivity() instanceof CallRTCActivity){
            activity        = (CallRTCActivity) getActivity();
            publishUserId   = activity.publishUserId;
            roomId          = activity.roomId;
            activity.verifyPermissions(new PermissionChecker.VerifyPermissionsCallback() {
                @Override
                public void onPermissionAllGranted() {
                    ringCallee();
                }

                @Override
                public void onPermissionDeny(String[] deniedPermissions) {
                    openPermissionDenyDialog();
                }
            });
        }

        initView(view);
        VideoCallDataHelper.getVideoCallServer(getActivity());
        getUserData();
        registerMyReceiver();
        return view;
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(videoCallingBroadCastReceiver);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (!callAccepted && !calleeIsBusy){
            callerHangup();
        }
        super.onDestroy();
    }

    private void ringCallee(){
        VideoCallDataHelper.startVideoCall(activity,publishUserId,roomId)
                .then(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {

                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception err) {
                        if (err != null){
                            ApiCallbackHandler.handleOnFailure(activity,err.getMessage());
                        }
                        else {
                            ApiCallbackHandler.handleOnFailure(activity,null);
                        }
                    }
                });
    }

    private void openPermissionDenyDialog(){
        if (!activity.isFinishing()) {
            activity.openPermissionDenyDialog(new CustomDialogFragmentListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    if (fragmentCallback != null){
                        fragmentCallback.onCallerCanceled();
                    }
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {

                }
            });
        }
    }

    private void registerMyReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.video_call");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(videoCallingBroadCastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver videoCallingBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = (intent.getExtras() != null && intent.hasExtra("video_call_action")) ? intent.getStringExtra("video_call_action") : "";
            switch (action){
                case "video_accept":
                    callAccepted = true;
                    if (fragmentCallback != null){
                        fragmentCallback.onCallAccepted();
                    }
                    break;
                case "video_refuse":
                    if (fragmentCallback != null){
                        fragmentCallback.onCallRefused();
                    }
                    break;
                case "video_busy":
                    calleeIsBusy = true;
                    if (fragmentCallback != null){
                        fragmentCallback.onCalleeIsBusy();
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
    }

    private void getUserData() {
        tvName.setText(R.string.loading);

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
                case R.id.img_hangup:
                    callerHangup();
                    break;
            }
        }
    };

    private void callerHangup(){
        // 3: caller canceled
        VideoCallDataHelper.publishEventDB(getContext(),publishUserId, 3)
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
                        if (fragmentCallback != null){
                            fragmentCallback.onCallerCanceled();
                        }
                    }
                });
    }

    public void setOnFragmentCallback(VideoCallingFragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }
}
