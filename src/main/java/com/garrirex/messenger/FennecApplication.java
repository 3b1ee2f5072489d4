/*
 * Sets up process-wide state when the app starts: it stores the device's Android ID, records the
 * first install time and keeps a static singleton. A local broadcast receiver listens for
 * "newToken" actions and uploads the "fcm_token" extra through NetworkService. An inner lifecycle
 * callback counts started activities to detect a return to the foreground, where it resets two
 * chat-list init flags. It also tracks the resumed activity through a weak reference that the two
 * getters read. The receiver and the inner callback are registered in onCreate and unregistered in
 * onTerminate.
 */
package com.garrirex.messenger;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.lang.ref.WeakReference;

public class FennecApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = FennecApplication.class.getSimpleName();

    public static final String server = "https://chat-host.example";

    /**
     * Empty until onCreate reads the secure setting, so code that reads it before the application
     * is created sees an empty string.
     */
    public static String ANDROID_ID = "";

    public static final String firebaseServer = "https://fcm.googleapis.com/fcm/send";

    // ---core
    private static FennecApplication instance;

    /**
     * Counts activities between onStart and onStop across the whole process; a move from 0 to 1
     * marks a return to the foreground.
     */
    private int activityReferences = 0;
    /**
     * Set from the stopping activity, so a stop and start pair caused by a configuration change,
     * such as rotation, is not taken as leaving and re-entering the foreground.
     */
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        registerActivityLifecycleCallbacks(this);
        registerBroadcastActionReceiver(this);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        MultiDex.install(this);
        // getInstance returns null until this assignment has run.
        instance = this;

        // init installation time
        if (SharedPreferenceUtils.getInstallationTime(this) == 0) {
            // Zero means no time was ever stored, so the timestamp is written only on the first
            // launch and later launches keep the original value.
            SharedPreferenceUtils.setInstallationTime(this, System.currentTimeMillis());
        }
    }

    public static FennecApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        unregisterBroadcastActionReceiver(this);
        unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onTerminate();
    }

    /**
     * The receiver is registered with LocalBroadcastManager, so only senders inside this process
     * reach it; an exception during registration is printed and swallowed, which leaves token
     * uploads inactive.
     */
    private void registerBroadcastActionReceiver(Context context) {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("newToken");
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterBroadcastActionReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the token extra are ignored; the upload result is only logged and is
            // not retried.
            if (intent != null && intent.hasExtra("fcm_token")) {
                String token = intent.getStringExtra("fcm_token");
                NetworkService.postFcmToken(FennecApplication.this, token).then(response -> {
                    Log.d(TAG, "Success post fcm token");
                }).fail(error -> {
                    Log.d(TAG, "Fail to post fcm token");
                });
            }
        }
    };

    // ---check app in foreground or background
    private WeakReference<Context> foregroundActivity;

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            activityReferences++;
            // Example: opening the app from the launcher moves the count from 0 to 1 and the flags
            // are reset; after a rotation the previous stop left the flag true, so the reset is
            // skipped.
            if (activityReferences == 1 && !isActivityChangingConfigurations) {
                Log.d("applog", "app goes to the foreground");
                // Clearing both flags makes the chat lists initialise again after the app returns
                // to the foreground.
                SharedPreferenceUtils.setChatListInitState(false);
                SharedPreferenceUtils.setChildChatListInitState(false);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A weak reference lets the last resumed activity be garbage-collected even while it
            // is still referenced here.
            foregroundActivity = new WeakReference<Context>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String activityCanonicalName = activity.getClass().getCanonicalName();
            // Compares class names rather than identity, so pausing any instance of the same
            // activity class clears the reference.
            if (foregroundActivity != null && foregroundActivity.get().getClass().getCanonicalName().equals(activityCanonicalName)) {
                foregroundActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stored before the decrement so that the next onActivityStarted can tell a
            // configuration restart from a real return.
            isActivityChangingConfigurations = activity.isChangingConfigurations();
            activityReferences--;
            if (activityReferences == 0 && !isActivityChangingConfigurations) {

            }
        }


        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public String getForegroundActivityCanonicalName() {
        // Returns null when no activity is currently tracked or when the referenced activity has
        // already been collected.
        if (foregroundActivity != null && foregroundActivity.get() != null) {
            return foregroundActivity.get().getClass().getCanonicalName();
        }
        return null;
    }

    public Context getForegroundActivity () {
        if (foregroundActivity != null && foregroundActivity.get() != null) {
            return foregroundActivity.get();
        }
        return null;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
