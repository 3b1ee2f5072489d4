package com.garrirex.messenger.Service;

import android.content.Context;

import com.garrirex.messenger.CallRTCActivity;
import com.garrirex.messenger.Module.CallerRole;

/**
 * Starts an outgoing video call. CallRTCActivity opens as the caller; its VideoCallingFragment asks
 * /api/video-call/start (VideoCallDataHelper.startVideoCall) once camera and microphone are
 * allowed, so the callee is rung exactly once.
 */
public class VideoCallService {
    public static final String TAG = VideoCallService.class.getSimpleName();

    public static void startVideoCall(Context context, String userId, String roomId) {
        context.startActivity(CallRTCActivity.getIntent(context, userId, roomId, CallerRole.Caller));
    }
}
