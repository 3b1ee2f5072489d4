/*
 * Video-call helpers that listen for call signals on a Firebase Realtime Database node under
 * "video-calls/<id>", send commands and start requests through NetworkService as jdeferred
 * promises, and broadcast actions inside the app. registerEventSignal makes sure the node exists
 * and attaches the listener; the returned reference and the same listener must later go to
 * unregisterEventSignal. It also builds room ids and fetches the call server URL into shared
 * preferences.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.VideoCallEvent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.UUID;

import org.jdeferred2.Promise;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCallDataHelper {
    private static final String TAG = VideoCallDataHelper.class.getSimpleName();
    /**
     * The returned reference is what unregisterEventSignal needs to detach this listener.
     */
    public static DatabaseReference registerEventSignal(String videoCallId, ValueEventListener listener) {
        DatabaseReference dbRef = getVideoCallEventRef(videoCallId);
        //Check if not exist create one to let listener able to receive data
        createCallEventValueIfNotExist(videoCallId);
        dbRef.addValueEventListener(listener);
        Log.d(TAG, "Video call signal listening...");
        return dbRef;
    }

    private static DatabaseReference getVideoCallEventRef(String videoCallId) {
        return FirebaseDatabase.getInstance().getReference("video-calls").child(videoCallId);
    }

    /**
     * Reads once, and writes a VideoCallEvent with 0 only when the node is absent; read errors are
     * ignored.
     */
    public static void createCallEventValueIfNotExist(String videoCallId) {
        getVideoCallEventRef(videoCallId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    snapshot.getRef().setValue(new VideoCallEvent(0));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * A null reference is ignored, so this can run even when registration never happened.
     */
    public static void unregisterEventSignal(DatabaseReference dbRef, ValueEventListener listener) {
        if (dbRef != null) {
            //Remove listener
            dbRef.removeEventListener(listener);
        }
    }

    /**
     * The token is read from FirebaseInstanceId at call time; the caller receives NetworkService's
     * promise as is.
     */
    public static Promise<String, Exception, Double> publishEventDB(Context context, String contactId, int action) {
        Promise<String, Exception, Double> promise;
        // Only actions 1 and 2 send the device token along
        if (1 != action && 2 != action) {
            promise = NetworkService.postSendVideoCallCommand(context, contactId, action, null);
        } else {
            promise = NetworkService.postSendVideoCallCommand(context, contactId, action, FirebaseInstanceId.getInstance().getToken());
        }
        return promise;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process for
     * this action see it, and they read the action from the "video_call_action" extra.
     */
    public static void broadcastVideoCallAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.video_call");
        intent.putExtra("video_call_action", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each call passes a fresh random UUID along with the contact and call ids.
     */
    public static Promise<String, Exception, Double> startVideoCall(Context context, String contactId, String callId) {
        return NetworkService.postStartVideoCall(context, contactId, callId, UUID.randomUUID().toString());
    }

    /**
     * Both names point to one generator, giving two draws in 0 to 65534, each zero-padded to five
     * digits, so "user" might become "user0004265000".
     */
    public static String generateRoomId(String userName) {
        SecureRandom result1 = new SecureRandom();
        SecureRandom result2 = result1;
        return userName + String.format("%05d", result1.nextInt(0xFFFF)) + String.format("%05d", result2.nextInt(0xFFFF));
    }

    /**
     * Accepts a JSON object or the first element of an array, and stores videoCallUrl only when
     * the response reports success and holds a systemConfig; failures do nothing.
     */
    public static void getVideoCallServer(Context context){
        ApiUserCallback.getInstance().getSystemConfig(context, new ApiCallBacks() {
            @Override
            public void onSuccess(int requestCode, Object result) {
                JSONObject response = null;
                if (result instanceof JSONObject) {
                    response = (JSONObject) result;
                } else if (result instanceof JSONArray) {
                    JSONArray respArr = (JSONArray) result;
                    try {
                        response = (JSONObject) respArr.get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                String videoCallServer = "";
                // A missing or false "success" leaves videoCallServer empty.
                if (null != response && response.has("success") && response.optBoolean("success", false)) {
                    if (response.has("systemConfig")) {
                        JSONObject systemConfig = response.optJSONObject("systemConfig");
                        videoCallServer = systemConfig.optString("videoCallUrl");
                    }
                }
                // An empty URL leaves the previously stored server unchanged.
                if (!TextUtils.isEmpty(videoCallServer)) {
                    SharedPreferenceUtils.setVideoCallServer(context, videoCallServer);
                    Log.d("devlog", "videoCallUrl=" + videoCallServer);
                }
            }

            @Override
            public void onFailure(int requestCode, Object result, Context context) {

            }
        });
    }
}
