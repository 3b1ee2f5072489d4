/*
 * Reads a build id from the app's bundled balto.json asset in debuggable builds, passes it to a
 * service in the separate com.torritor.feedbacktool package and stores it in shared preferences. A
 * lifecycle callback object then works from that stored id. On each resume it starts a companion
 * service unless an overlay service is already running, and it stops that service when the count
 * of started activities falls to zero. Below Lollipop it also registers a receiver for each
 * started activity, which captures the window and sends it as PNG bytes to an external screenshot
 * activity. init should run before any activity starts so the callbacks see matching start and
 * stop calls.
 */
package com.torritor.feedbacktool.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allows to collect buildId for Balto feature.
 * You should load {@link #init(Application)} method on your application entry point
 */
public class Balto {
    /** Intent extra key for buildId */
    private static final String EXTRA_KEY_BUILD_ID = "com.torritor.feedbacktool.EXTRA_KEY_BUILD_ID";

    /** Intent extra key for screen shot */
    private static final String EXTRA_KEY_SCREENSHOT = "com.torritor.feedbacktool.EXTRA_KEY_SCREENSHOT";

    /** Action for screen shot */
    private static final String ACTION_SCREENSHOT = "com.torritor.feedbacktool.ACTION_BALTO_SCREENSHOT";

    /** An activity for Balto screen shot */
    private static final String BALTO_ACTIVITY = "com.torritor.feedbacktool.presentation.activity.EditScreenshotActivity";

    /** Service name */
    private static final String BALTO_SERVICE_NAME = "com.torritor.feedbacktool.service.PostAppOpenedService";

    /** Service running for Balto */
    private static final String BALTO_SERVICE = "com.torritor.feedbacktool.service.BaltoService";

    /**
     * Initialize SDK.
     * This method should be loaded on application entry point.
     * @param application Application.
     */
    public static void init(Application application) {
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute; without it nothing is
        // registered, started or stored.
        final boolean isDebug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // do not work on release mode
        if (!isDebug) {
            return;
        }

        // register callbacks to control Balto service
        application.registerActivityLifecycleCallbacks(new MyCallbacks());

        AssetManager assetManager = application.getResources().getAssets();

        BufferedReader reader = null;
        try
        {
            // Throws IOException when the asset is absent, which is caught below and leaves the
            // preferences untouched.
            InputStream is = assetManager.open("balto.json");
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder out = new StringBuilder();
            String line;

            // readLine drops line terminators, so lines are joined with nothing between them; JSON
            // treats newlines outside strings as whitespace only, so parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            String jsonString = out.toString();

            JSONObject object = new JSONObject(jsonString);
            // getString throws JSONException when the key is missing and converts non-string
            // values to text, for example 42 becomes "42".
            String buildId = object.getString("buildId");

            if (buildId == null) {
                return;
            }
            Intent intent = new Intent();
            // The service is addressed by explicit package and class name rather than by an
            // action.
            intent.setClassName("com.torritor.feedbacktool", BALTO_SERVICE_NAME);
            intent.putExtra(EXTRA_KEY_BUILD_ID, buildId);
            application.startService(intent);

            // Mode 0 is MODE_PRIVATE; this stored id is what every lifecycle callback below reads.
            SharedPreferences pref = application.getSharedPreferences("com.torritor.feedbacktool.sdk", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(EXTRA_KEY_BUILD_ID, buildId);
            // apply writes to disk asynchronously, but the in-memory value is visible to later
            // reads at once.
            editor.apply();
        } catch (IOException e) {
            Log.d("", "");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // reader stays null when open failed; closing it also closes the underlying asset
            // stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.d("", "");
                }
            }
        }
    }

    /**
     * Callback to control Balto service.
     */
    private static class MyCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Goes up in onActivityStarted and down in onActivityStopped; with two activities started
         * and one stopped it is 1, so the service keeps running.
         */
        private int running = 0; // Number of running activities

        /**
         * Intent from the last service start; non-null means a stop is still owed when the count
         * reaches zero.
         */
        private Intent baltoService;

        /**
         * Keyed by activity so onActivityStopped can unregister exactly the receiver registered
         * for that activity.
         */
        private final Map<Activity, BroadcastReceiver> screenshotEventReceiverMap = new HashMap<>();

        @Override
        public void onActivityStarted(final Activity activity) {
            running += 1;

            // On Lollipop and later, starting an activity only updates the count.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences pref = activity.getSharedPreferences("com.torritor.feedbacktool.sdk", 0);

                final String buildId = pref.getString(EXTRA_KEY_BUILD_ID, null);

                // Without a stored id no receiver is registered, so this activity is not offered
                // screenshots.
                if (buildId == null) {
                    return;
                }

                // screen shot receiver is only registered below Android Lollipop
                BroadcastReceiver screenshotEventReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Rect rect = new Rect();
                        Window window = activity.getWindow();
                        View view = window.getDecorView();
                        view.getWindowVisibleDisplayFrame(rect);

                        // ignore status bar
                        int statusBarHeight = rect.top;

                        view.setDrawingCacheEnabled(true);
                        view.buildDrawingCache(true);
                        Bitmap b = view.getDrawingCache();

                        // Crops off the top strip; for example, a 1080x1920 cache with a top of 63
                        // gives a 1080x1857 image starting at y=63.
                        Bitmap screenShot = Bitmap.createBitmap(b, 0, statusBarHeight, b.getWidth(), b.getHeight() - statusBarHeight);

                        view.setDrawingCacheEnabled(false);
                        view.destroyDrawingCache();

                        // Prepare intent to launch Balto screen shot activity
                        Intent intent1 = new Intent();
                        intent1.setClassName("com.torritor.feedbacktool", BALTO_ACTIVITY);
                        // NEW_TASK lets startActivity launch from the receiver's context;
                        // CLEAR_TASK clears the target's existing task before it starts.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra(EXTRA_KEY_BUILD_ID, buildId);
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality 100 has no effect; the full image
                        // travels as a byte array extra.
                        screenShot.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        intent1.putExtra(EXTRA_KEY_SCREENSHOT, bs.toByteArray());
                        context.startActivity(intent1);
                    }
                };

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_SCREENSHOT);

                // Registered on the activity's own context; each started activity gets its own
                // receiver for ACTION_SCREENSHOT.
                activity.registerReceiver(screenshotEventReceiver, intentFilter);
                screenshotEventReceiverMap.put(activity, screenshotEventReceiver);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            running -= 1;
            // During a switch between activities the next one starts before the previous one
            // stops, so the count stays at 1 or more and the service is not stopped.
            if (running == 0 && baltoService != null) {
                // stop Balto service when all activities are stopped
                activity.stopService(baltoService);
                baltoService = null;
            }

            // unregister receiver for screen shot
            BroadcastReceiver screenshotEventReceiver = screenshotEventReceiverMap.get(activity);
            // Null when the activity was started on Lollipop or later, or when no id was stored.
            if (screenshotEventReceiver != null) {
                activity.unregisterReceiver(screenshotEventReceiver);
                screenshotEventReceiverMap.remove(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            // If the overlay service is among the running services, resuming starts nothing.
            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo r : rs) {
                if (r.service.getClassName().equals("com.torritor.feedbacktool.service.MovieOverlayService")) {
                    return;
                }
            }

            SharedPreferences pref = activity.getSharedPreferences("com.torritor.feedbacktool.sdk", 0);

            String buildId = pref.getString(EXTRA_KEY_BUILD_ID, null);

            // Every resume starts the service again and overwrites baltoService; a service that is
            // already running receives the new intent instead of a second instance being created.
            if (buildId != null) {
                baltoService = new Intent();
                baltoService.setClassName("com.torritor.feedbacktool", BALTO_SERVICE);
                baltoService.putExtra(EXTRA_KEY_BUILD_ID, buildId);
                activity.startService(baltoService);
            }
        }

        /**
         * The remaining callbacks exist only to satisfy the interface.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    }
}
