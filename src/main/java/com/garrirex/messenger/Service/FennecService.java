/*
 * Handles FCM token refreshes and data pushes. onMessageReceived stops early when no user id is
 * stored. Otherwise it sends the generic local broadcast, then a per-action broadcast for the
 * listed actions, then posts a badge refresh to the main thread when the home screen is in front.
 * Last, it skips the system notification only when the pushed room is the chat room on screen.
 * showNotification picks title and text with fallbacks and keys both the notification and its
 * PendingIntent on the data map's hash.
 */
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
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's FCM receiver. A new token goes out as the local broadcast "newToken" (FennecApplication
 * posts it). A push's data keys are the notification extras: a push is sent as "onMessageReceived"
 * (roomId, action, notification_sent_time) and, for the role and schedule actions, as
 * "<action>_action", refreshes the notification badge and is shown as a system notification whose
 * tap starts InitActivity with
 * the data as extras (NotificationIntentHelper). Nothing is handled while no user is signed in.
 */
public class FennecService extends FirebaseMessagingService {
    public static final String TAG = FennecService.class.getSimpleName();
    private static final String CHANNEL_ID = "fennec_notification";
    /**
     * Only these seven actions get the extra "<action>_action" broadcast. Every other action,
     * "chat" included, gets just the generic "onMessageReceived".
     */
    private static final List<String> HOME_ACTIONS = Arrays.asList("bemanager", "becaregiver", "createSchedule", "acceptSchedule",
            "childAcceptSchedule", "eventalsoreminder", "eventreminder");

    @Override
    public void onNewToken(String token) {
        // The token is stored before the broadcast, so it is kept even if no receiver is
        // registered when the local broadcast goes out.
        SharedPreferenceUtils.saveFirebaseDeviceTokeFromPreference(this, token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("newToken").putExtra("fcm_token", token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String action = data.get("action");
        Log.d(TAG, "onMessageReceived action=" + action);
        // TextUtils.isEmpty covers both null and "", so a signed-out device drops the push after
        // logging it, and no broadcast or notification is produced.
        if (TextUtils.isEmpty(SharedPreferenceUtils.getUserID(this))) return;

        String roomId = data.get("roomId");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("onMessageReceived")
                .putExtra("roomId", roomId).putExtra("action", action)
                .putExtra("notification_sent_time", remoteMessage.getSentTime()));
        // The home screen's other receivers: "<action>_action" with the extras a tap would give them (NotificationIntentHelper).
        if (HOME_ACTIONS.contains(action)) {
            // For example, action "createSchedule" becomes the broadcast "createSchedule_action",
            // carrying every data key as a string extra.
            Intent local = new Intent(action + "_action");
            for (Map.Entry<String, String> entry : data.entrySet()) local.putExtra(entry.getKey(), entry.getValue());
            if (data.containsKey("schedule")) {
                try {
                    JSONObject schedule = new JSONObject(data.get("schedule"));
                    // With a null fallback, a schedule that lacks "timezoneId" or "date" puts a
                    // null extra. If the schedule text does not parse, the error is logged and the
                    // broadcast still goes out without these two extras.
                    local.putExtra("timezoneId", schedule.optString("timezoneId", null)).putExtra("date", schedule.optString("date", null));
                } catch (JSONException e) {
                    Log.e(TAG, "schedule: " + e.getMessage());
                }
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(local);
        }

        // The foreground activity may be null, and instanceof is false for null, so neither check
        // below fires then.
        final Context foreground = FennecApplication.getInstance().getForegroundActivity();
        // The home screen counts chat messages on "onMessageReceived"; other pushes are notifications.
        if (!"chat".equals(action) && foreground instanceof FennecHomeActivity) {
            // FCM calls onMessageReceived off the main thread, and the badge update touches the
            // home screen, so it is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((FennecHomeActivity) foreground).notificationBadgeManager.updateBadgeNumber(foreground);
                }
            });
        }
        // No system notification for the chat room on screen.
        if (foreground instanceof ChatBasicActivity && roomId != null && roomId.equals(((ChatBasicActivity) foreground).getRoomId())) return;
        // Reached for every push except one whose non-null roomId matches the open chat room. A
        // push without a roomId is therefore always shown.
        showNotification(remoteMessage, data);
    }

    private void showNotification(RemoteMessage remoteMessage, Map<String, String> data) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The title falls back to the app name. The text uses the notification body, then the data
        // "text" key, then the default string.
        String title = notification != null && notification.getTitle() != null ? notification.getTitle() : getString(R.string.app_name);
        String text = notification != null && notification.getBody() != null ? notification.getBody()
                : data.containsKey("text") ? data.get("text") : getString(R.string.notification_default_text);

        // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start the
        // activity from here.
        Intent intent = new Intent(this, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        // The same data map gives the same id. A repeated identical push therefore replaces its
        // earlier notification, and FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras,
        // while different data gets its own entry unless the hashes collide.
        int id = data.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change the importance the user
            // chose, so calling this on every push is harmless.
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
}
