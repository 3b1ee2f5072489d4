package com.garrirex.messenger.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.DialogFragment.CustomListDialogFragment;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Backend;

/** What the tests of the children's jobs share: other users acting on the stand-in, and the screens' parts. */
public abstract class ChildJobsBase extends AppTestBase {

    /** What the Facebook SDK's init provider does when the app process starts; Robolectric starts no providers. */
    @Before
    public void initFacebook() {
        com.facebook.FacebookSdk.sdkInitialize(context());
    }

    static JsonObject body(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else if (kv[i + 1] instanceof Boolean) o.addProperty((String) kv[i], (Boolean) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    /** A call by another user (a sign-up or login reply), as that user's app would make it. */
    static JsonObject call(JsonObject who, String method, String path, JsonObject body) {
        return server.backend.call(method, path, who == null ? null : Backend.headers(who), body);
    }

    static JsonObject user(JsonObject userOrReply) {
        return userOrReply.has("user") ? userOrReply.getAsJsonObject("user") : userOrReply;
    }

    static String id(JsonObject userOrReply) {
        return user(userOrReply).get("_id").getAsString();
    }

    static String login(JsonObject userOrReply) {
        return user(userOrReply).get("account").getAsString();
    }

    /** A child account registered by the parent (access code 1234, password kidpass): the child user. */
    static JsonObject newChild(JsonObject parent, String name) {
        return call(parent, "POST", "/api/register/child", body("account", name.toLowerCase() + System.nanoTime(),
                "password", "kidpass", "confirm", "kidpass", "firstname", name, "lastname", "Doe", "nickname", name,
                "birthday", 1420070400000L, "access", "1234", "accessVerify", "1234", "relationship", "Mother",
                "timezoneId", "Europe/Paris", "gender", 2)).getAsJsonObject("child");
    }

    /** A friend request from a to the login name, confirmed by each of the others. */
    static void befriend(JsonObject a, String target, JsonObject... confirmers) {
        String f = call(a, "POST", "/api/friend/invite", body("friend", target)).get("friendDataId").getAsString();
        for (JsonObject c : confirmers) call(c, "POST", "/api/friend/confirm", body("friendData", f));
    }

    static JsonArray children(JsonObject adult) {
        return call(adult, "GET", "/api/child/list", null).getAsJsonArray("children");
    }

    static Child child(JsonObject adult, JsonObject kid) throws Exception {
        for (JsonElement c : children(adult))
            if (id(c.getAsJsonObject().getAsJsonObject("child")).equals(id(kid))) return new Child(new JSONObject(c.toString()));
        return null;
    }

    /** The watch a parent set up for the child (BindWatchActivity's and the watch's part). */
    static void bindWatch(JsonObject kid) {
        call(null, "PUT", "/__db/watch-settings/" + id(kid) + "/watchDeviceIds", body("w1", "watch-" + id(kid)));
    }

    /** A flag of the child's ctrlPermission in the database tree the backend keeps. */
    static boolean ctrl(JsonObject kid, String key) {
        JsonElement e = call(null, "GET", "/__db/watch-settings/" + id(kid) + "/ctrlPermission/" + key, null).get("value");
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static void click(View v) {
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A small picture file, as the photo dialog hands it in. */
    static File photo() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        return open(from, from.findViewById(id), type);
    }

    static <T extends Activity> T open(Activity from, View v, Class<T> type) {
        click(v);
        return follow(from, type);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void result(Activity caller, Activity done) {
        waitUntil(done.getClass().getSimpleName() + " to finish", done::isFinishing);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Presses a button of the dialog shown under the tag. */
    static void answer(FragmentActivity a, String tag, boolean positive) {
        View[] v = new View[1];
        waitUntil("dialog " + tag, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            v[0] = f == null || f.getView() == null ? null : f.getView().findViewById(positive ? R.id.dialog_btn_positive : R.id.dialog_btn_negative);
            return v[0] != null;
        });
        click(v[0]);
    }

    /** Picks an entry of the list dialog the screen shows. */
    static void pick(FragmentActivity a, int index) {
        View[] v = new View[1];
        waitUntil("list dialog", () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof CustomListDialogFragment && f.getView() != null)
                    v[0] = ((ViewGroup) f.getView().findViewById(R.id.ll_list)).getChildAt(index);
            return v[0] != null;
        });
        click(v[0]);
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static int rows(Activity a) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter();
        return ad == null ? 0 : ad.getItemCount();
    }

    /** The row of the screen's list that shows the text, once the list has it. */
    static View row(Activity a, String text) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        View[] found = new View[1];
        waitUntil("a row with " + text, () -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rv.getChildCount(); i++) if (hasText(rv.getChildAt(i), text)) found[0] = rv.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The Settings tab of the signed-in adult, and the settings of the child picked there. */
    static SettingHomeActivity settingsOf(FennecHomeActivity home, JsonObject kid) {
        click(home.findViewById(R.id.img_setting));
        GridView[] grid = new GridView[1];
        int[] pos = {-1};
        waitUntil("the child on the Settings tab", () -> {
            grid[0] = home.findViewById(R.id.gridview);
            for (int i = 0; grid[0] != null && i < grid[0].getAdapter().getCount(); i++)
                if (((Child) grid[0].getAdapter().getItem(i)).child._id.equals(id(kid))) pos[0] = i;
            return pos[0] >= 0;
        });
        grid[0].performItemClick(grid[0].getAdapter().getView(pos[0], null, grid[0]), pos[0], pos[0]);
        return follow(home, SettingHomeActivity.class);
    }

    static SettingHomeActivity settingsOf(JsonObject kid) {
        return settingsOf(launch(FennecHomeActivity.class, new Intent()), kid);
    }
}
