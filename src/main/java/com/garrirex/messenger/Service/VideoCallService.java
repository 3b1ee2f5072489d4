package com.garrirex.messenger.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garrirex.messenger.CallRTCActivity;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.Module.CallerRole;
import com.garrirex.messenger.Module.VideoCallEvent;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.VideoCallDataHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Video calls of the signed-in user (started by FennecHomeActivity). startVideoCall opens
 * CallRTCActivity as the caller; its VideoCallingFragment rings the callee through
 * /api/video-call/start once camera and microphone are allowed. The service follows the user's
 * signal video-calls/<userId> (VideoCallEvent): an incoming call opens CallRTCActivity as the
 * callee, or is answered busy while a call is on screen; a command of the other party goes out
 * as the local broadcast "android.intent.action.video_call". Each event is read once.
 */
public class VideoCallService extends Service {
    public static final String TAG = VideoCallService.class.getSimpleName();
    // VideoCallEvent.action values
    private static final String[] VIDEO_CALL_ACTIONS = {"", "video_accept", "video_refuse", "video_cancel", "video_busy"};
    private static final int VIDEO_CMD_BUSY = 4;
    private static final int VIDEO_CALL_INCOMING = 5;

    private String userId;
    private DatabaseReference eventRef;

    public static void startVideoCall(Context context, String userId, String roomId) {
        context.startActivity(CallRTCActivity.getIntent(context, userId, roomId, CallerRole.Caller));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String me = SharedPreferenceUtils.getUserID(this);
        if (!me.equals(userId)) {
            VideoCallDataHelper.unregisterEventSignal(eventRef, eventListener);
            userId = me;
            eventRef = VideoCallDataHelper.registerEventSignal(me, eventListener);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        VideoCallDataHelper.unregisterEventSignal(eventRef, eventListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            VideoCallEvent event = snapshot.getValue(VideoCallEvent.class);
            if (event == null || event.action == 0) return;
            Log.d(TAG, "video call event " + event.action + " from " + event.from);
            snapshot.getRef().setValue(new VideoCallEvent(0));
            if (event.action == VIDEO_CALL_INCOMING) {
                if (CallRTCActivity.class.getCanonicalName().equals(FennecApplication.getInstance().getForegroundActivityCanonicalName())) {
                    VideoCallDataHelper.publishEventDB(VideoCallService.this, event.from, VIDEO_CMD_BUSY);
                } else {
                    startActivity(CallRTCActivity.getIntent(VideoCallService.this, event.from, event.roomId, CallerRole.Callee));
                }
            } else if (event.action < VIDEO_CALL_ACTIONS.length) {
                VideoCallDataHelper.broadcastVideoCallAction(VideoCallService.this, VIDEO_CALL_ACTIONS[event.action]);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            Log.e(TAG, "onCancelled " + error.getCode());
        }
    };
}
