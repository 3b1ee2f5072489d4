package com.garrirex.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, started once for the JVM before any TLS is
 * opened (TLS on the JVM's own provider on both sides). Every test that talks to the stand-in extends this
 * class and adds no sandbox-changing @Config, so that all of them share one sandbox, one server and one
 * trust store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected static BackendServer server;
    private static final AtomicInteger users = new AtomicInteger();

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
            server.setClientProperties();
        }
    }

    /** What the manifest's FirebaseInitProvider does on a device; Robolectric starts no providers. */
    @Before
    public void initFirebase() {
        if (FirebaseApp.getApps(context()).isEmpty()) FirebaseApp.initializeApp(context());
        // The local broadcast manager is static too (reset after each test); the last application's end made it anew: it is this one's.
        org.robolectric.util.ReflectionHelpers.setField(androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context()), "mAppContext", context());
    }

    /** The app-wide loading spinner outlives a test whose last request is still open; its window does not. */
    @After
    public void closeSpinner() {
        LoadingProgressDialog.getInstance().hide();
        // The home tabs' fragments are static (a new process starts without them); an earlier test's home still holds them.
        com.garrirex.messenger.Fragment.FragmentTabs.releaseFragments();
        // Likewise the local broadcast manager: it holds this test's application and its screens' receivers.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new adult account on the stand-in: {account, accountToken, user}. */
    protected static JsonObject signUp(String nickname) {
        String email = nickname.toLowerCase() + users.incrementAndGet() + "-" + System.nanoTime() + "@test.example";
        return server.backend.signUp(email, "secret1", nickname);
    }

    /** Stores the session as LogInActivity does after a successful login. */
    protected static User signIn(JsonObject reply) throws Exception {
        User user = new User(new JSONObject(reply.getAsJsonObject("user").toString()));
        SharedPreferenceUtils.saveAccountTokenToPreference(context(), reply.get("account").getAsString(),
                reply.get("accountToken").getAsString());
        SharedPreferenceUtils.saveUserToPreferences(context(), user);
        return user;
    }

    /** Runs the main looper until the condition holds, while the app's network threads answer. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return screen(type, intent).get();
    }

    /** Brings the activity up, keeping its controller to pause, stop and resume it later. */
    protected static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The activity that {@code from} started last, or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for {@code from} to start an activity of the given class and brings it up. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return launch(type, started(from, type));
    }

    /** Waits for {@code from} to start an activity of the given class; the intent it was given. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", () -> {
            Intent i = nextStarted(from);
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }
}
