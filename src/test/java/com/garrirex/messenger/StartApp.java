package com.garrirex.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garrirex.messenger.Activity.InitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, no test: the backend stand-in, then FennecApplication and InitActivity as Android starts them,
 * the 2-second splash, and the screen it leads to, named and saved as target/start.png. With
 * -Dstart.user=NAME a new account NAME is signed up and stored first, as after a sign-in.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.user", "");
        if (!name.isEmpty()) signIn(signUp(name));
        Activity screen = startFromLauncher();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + screen.getClass().getSimpleName() + ", screenshot " + out.getAbsolutePath());
    }

    /** Launches InitActivity, waits out its splash and brings up the screen it starts. */
    public static Activity startFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context(), InitActivity.class);
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(init).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }
}
