package com.garrirex.messenger;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrirex.messenger.Activity.FennecBasicActivity;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Fragment.VideoAcceptingFragment;
import com.garrirex.messenger.Fragment.VideoCallingFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.PermissionChecker;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.CallerRole;
import com.garrirex.messenger.Utils.RingtonePlayer;
import com.garrirex.messenger.Utils.VideoCallDataHelper;
import com.garrirex.messenger.webrtc.CallFragment;

import org.webrtc.RendererCommon;

/**
 * The video-call screen. The caller sees VideoCallingFragment (it rings the callee once camera and
 * microphone are allowed), the callee VideoAcceptingFragment; both hear the ringtone until the
 * call is answered, and then CallFragment holds the call controls. publishUserId is the other
 * party, roomId the chat room the call belongs to. Call commands arrive as the local broadcast
 * "android.intent.action.video_call" (VideoCallService); the WebRTC media session is not part of
 * this build, so CallFragment keeps its connecting hint.
 */
public class CallRTCActivity extends FennecBasicActivity implements CallFragment.OnCallEvents,
        VideoCallingFragment.VideoCallingFragmentCallback, VideoAcceptingFragment.VideoAcceptingFragmentCallback {
    public static final String TAG = CallRTCActivity.class.getSimpleName();

    public String publishUserId;
    public String roomId;
    private CallerRole callerRole;
    private RingtonePlayer ringtonePlayer;
    private boolean micEnabled = true;

    public static Intent getIntent(Context context, String userId, String roomId, CallerRole callerRole) {
        return new Intent(context, CallRTCActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("publishUserId", userId).putExtra("roomId", roomId).putExtra("callerRole", callerRole);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_rtc);
        publishUserId = getIntent().getStringExtra("publishUserId");
        roomId = getIntent().getStringExtra("roomId");
        callerRole = (CallerRole) getIntent().getSerializableExtra("callerRole");

        ringtonePlayer = new RingtonePlayer(this);
        if (!(getSupportFragmentManager().findFragmentById(R.id.call_container) instanceof CallFragment)) {
            ringtonePlayer.playRingtonePlayer(callerRole);
        }
        // The other side hanging up during the call ends it here too.
        registerReceiver(hangUpReceiver, "android.intent.action.video_call");

        if (savedInstanceState == null) {
            Fragment fragment;
            if (callerRole == CallerRole.Caller) {
                VideoCallingFragment callingFragment = new VideoCallingFragment();
                callingFragment.setOnFragmentCallback(this);
                fragment = callingFragment;
            } else {
                VideoAcceptingFragment acceptingFragment = new VideoAcceptingFragment();
                acceptingFragment.setOnFragmentCallback(this);
                fragment = acceptingFragment;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.call_container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterReceiver(hangUpReceiver);
        ringtonePlayer.releaseRingtonePlayer();
        if (!micEnabled) ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        super.onDestroy();
    }

    private final BroadcastReceiver hangUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("video_cancel".equals(intent.getStringExtra("video_call_action"))) finish();
        }
    };

    public void verifyPermissions(PermissionChecker.VerifyPermissionsCallback callback) {
        permissionChecker.verifyPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, callback);
    }

    public void openPermissionDenyDialog(CustomDialogFragmentListener listener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), new BasicDialogData(
                getResources().getString(R.string.dialog_permission_deny_title),
                getResources().getString(R.string.dialog_permission_deny_message),
                getResources().getString(R.string.dialog_ok), ""));
        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCustomDialogFragmentListener(listener);
        dialogFragment.showDialog(getSupportFragmentManager(), "permission_denied", getResources().getDrawable(R.drawable.new_icon_info_green));
    }

    // Answered on either side: the ringing stops and the call controls replace the ringing screen.
    private void startCall() {
        ringtonePlayer.stopRingtonePlayer();
        getSupportFragmentManager().beginTransaction().replace(R.id.call_container, new CallFragment()).commitAllowingStateLoss();
    }

    private void endCall(int messageRes) {
        ringtonePlayer.stopRingtonePlayer();
        if (messageRes != 0) Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
        finish();
    }

    // VideoCallingFragment (caller)
    @Override
    public void onCallAccepted() {
        startCall();
    }

    @Override
    public void onCallerCanceled() {
        endCall(0);
    }

    @Override
    public void onCallRefused() {
        endCall(R.string.video_call_refused);
    }

    @Override
    public void onCalleeIsBusy() {
        endCall(R.string.video_call_busy);
    }

    // VideoAcceptingFragment (callee)
    @Override
    public void onOtherCalleeAccepted() {
        endCall(0);
    }

    @Override
    public void onCalleeAccepted() {
        startCall();
    }

    @Override
    public void onCalleeRefused() {
        endCall(0);
    }

    @Override
    public void onCallCancelled() {
        endCall(0);
    }

    // CallFragment: 3 tells the other side the call is over.
    @Override
    public void onCallHangUp() {
        VideoCallDataHelper.publishEventDB(this, publishUserId, 3);
        finish();
    }

    @Override
    public void onCameraSwitch() {
        // No camera capturer runs without the WebRTC media session.
    }

    @Override
    public boolean onToggleMic() {
        micEnabled = !micEnabled;
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(!micEnabled);
        return micEnabled;
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        // CallFragment never sends it; there is no renderer to scale.
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        // CallFragment never sends it; there is no capturer.
    }
}
