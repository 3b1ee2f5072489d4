package com.garrirex.messenger.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrirex.messenger.Activity.ChatBasicActivity;
import com.garrirex.messenger.Activity.FennecHomeActivity;
import com.garrirex.messenger.Activity.InitActivity;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.CallRTCActivity;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.Module.CallerRole;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.VideoCallDataHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's FCM receiver. A new token goes out as the local broadcast "newToken" (FennecApplication
 * posts it). A push's data keys are the notification extras: "videoCall" opens the incoming call,
 * "videoCallCommand" becomes the local "android.intent.action.video_call" broadcast, and any other
 * push is sent as "onMessageReceived" (roomId, action, notification_sent_time), refreshes the
 * notification badge and is shown as a system notification whose tap starts InitActivity with
 * the data as extras (NotificationIntentHelper). Nothing is handled while no user is signed in.
 */
public class FennecService extends FirebaseMessagingService {
    public static final String TAG = FennecService.class.getSimpleName();
    private static final String CHANNEL_ID = "fennec_notification";
    // videoCmd values of /api/video-call/command
    private static final String[] VIDEO_CALL_ACTIONS = {"", "video_accept", "video_refuse", "video_cancel", "video_busy"};
    private static final int VIDEO_CMD_BUSY = 4;

    @Override
    public void onNewToken(String token) {
        SharedPreferenceUtils.saveFirebaseDeviceTokeFromPreference(this, token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("newToken").putExtra("fcm_token", token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String action = data.get("action");
        Log.d(TAG, "onMessageReceived action=" + action);
        if (TextUtils.isEmpty(SharedPreferenceUtils.getUserID(this))) return;

        if ("videoCall".equals(action)) {
            // A second call while one is on screen is answered busy.
            if (CallRTCActivity.class.getCanonicalName().equals(FennecApplication.getInstance().getForegroundActivityCanonicalName())) {
                NetworkService.syncPostSendVideoCallCommand(this, data.get("from"), VIDEO_CMD_BUSY);
            } else {
                startActivity(CallRTCActivity.getIntent(this, data.get("from"), data.get("roomId"), CallerRole.Callee));
            }
            return;
        }
        if ("videoCallCommand".equals(action)) {
            int videoCmd = parseInt(data.get("videoCmd"));
            if (videoCmd > 0 && videoCmd < VIDEO_CALL_ACTIONS.length) {
                VideoCallDataHelper.broadcastVideoCallAction(this, VIDEO_CALL_ACTIONS[videoCmd]);
            }
            return;
        }

        String roomId = data.get("roomId");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("onMessageReceived")
                .putExtra("roomId", roomId).putExtra("action", action)
                .putExtra("notification_sent_time", remoteMessage.getSentTime()));

        final Context foreground = FennecApplication.getInstance().getForegroundActivity();
        // The home screen counts chat messages on "onMessageReceived"; other pushes are notifications.
        if (!"chat".equals(action) && foreground instanceof FennecHomeActivity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((FennecHomeActivity) foreground).notificationBadgeManager.updateBadgeNumber(foreground);
                }
            });
        }
        // No system notification for the chat room on screen.
        if (foreground instanceof ChatBasicActivity && roomId != null && roomId.equals(((ChatBasicActivity) foreground).getRoomId())) return;
        showNotification(remoteMessage, data);
    }

    private void showNotification(RemoteMessage remoteMessage, Map<String, String> data) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null && notification.getTitle() != null ? notification.getTitle() : getString(R.string.app_name);
        String text = notification != null && notification.getBody() != null ? notification.getBody()
                : data.containsKey("text") ? data.get("text") : getString(R.string.notification_default_text);

        Intent intent = new Intent(this, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        int id = data.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.new_icon_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
