/*
 * Tests of the watch features reached from a child's Settings, run as the signed-in parent.
 * newChild creates the parent and child, watchWrites posts values under
 * /__db/watch-settings/<childId> as the watch would, and db reads them back. Most tests write the
 * WATCH device first, open a screen, act through clicks, dialogs or hand-delivered activity
 * results, and then poll the database or a backend route with waitUntil. The Bluetooth test drives
 * Robolectric's adapter, device and socket shadows. The map test uses java.lang.reflect.Proxy
 * delegates in place of a live GoogleMap.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.DialogFragment.BlueToothListDialogFragment;
import com.garrirex.messenger.Fragment.SettingHomeFragment;
import com.garrirex.messenger.Manager.BlueToothManager;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.CustomPercentPicker;
import com.garrirex.messenger.View.CustomTimePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

/** The watch's jobs from a child's Settings, against the backend and database stand-ins. */
public class WatchJobsTest extends AppTestBase {

    /**
     * Set by each newChild call; its headers authorize the backend reads that check saved
     * settings.
     */
    private JsonObject parent;

    /** A parent (signed in) with a new child account; the Child as the child list gives it. */
    private Child newChild() throws Exception {
        // Each call signs up a new parent and signs in, so each test starts from its own account.
        parent = signUp("Pat");
        signIn(parent);
        JsonObject b = new JsonObject();
        String account = "kid" + System.nanoTime();
        // account and nickname share one name suffixed with System.nanoTime(), so each call
        // registers a distinct child.
        for (String k : new String[]{"account", "nickname"}) b.addProperty(k, account);
        for (String k : new String[]{"password", "confirm", "access", "accessVerify"}) b.addProperty(k, "123456");
        b.addProperty("relationship", "father");
        server.backend.call("POST", "/api/register/child", Backend.headers(parent), b);
        JsonObject list = server.backend.call("GET", "/api/child/list", Backend.headers(parent), null);
        // The new parent has only this child, so the first entry of the list is it, in the form
        // the app's child list parses.
        return new Child(new JSONObject(list.getAsJsonArray("children").get(0).toString()));
    }

    /** The watch's part: it writes into the database as a watch would. */
    private static void watchWrites(Child c, String update) {
        // Keys such as 'watchInfos/W1/power' are paths below the child's watch-settings node.
        server.backend.call("POST", "/__db/watch-settings/" + c.child._id, null, JsonParser.parseString(update).getAsJsonObject());
    }

    /**
     * One watch with device id W1 at index 0, battery 80 and four space figures summing to
     * 10,000,000; showsBatteryAndStorage expects "80%" and "10 GB" from them.
     */
    private static final String WATCH = "{'watchDeviceIds/0':'W1','watchProductNames/0':'Watch One','watchInfos/W1/power':80,"
            + "'watchInfos/W1/space':{available:4000000,music:1000000,photoVideo:2000000,system:3000000}}";

    private static JsonElement db(Child c, String path) {
        JsonElement v = server.backend.call("GET", "/__db/watch-settings/" + c.child._id + "/" + path, null, null).get("value");
        // A missing "value" and a JSON null both become Java null, so callers can compare with
        // null.
        return v == null || v.isJsonNull() ? null : v;
    }

    private static SettingHomeActivity settings(Child c) {
        return launch(SettingHomeActivity.class, new Intent(context(), SettingHomeActivity.class).putExtra(Child.TAG, c));
    }

    private static void waitShown(Activity a, int id) {
        // getResourceEntryName turns the id into its resource name for the wait's failure message.
        waitUntil("view " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id).isShown());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Answers the dialog shown under tag with the given button. */
    private static void answer(FragmentActivity a, String tag, int button) {
        // Waits until the tag holds a DialogFragment whose dialog exists, since the button is
        // looked up inside the dialog's own window.
        waitUntil("dialog " + tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(button).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        // Reads switch-like views through Checkable, so any checkable widget works.
        return ((Checkable) a.findViewById(id)).isChecked();
    }

    // the QR code carries the child id; the watch's device id then leads to the finish screen and the time dialog.
    @Test
    public void bindsAWatchByQrCode() throws Exception {
        Child c = newChild();
        SettingHomeActivity home = settings(c);
        waitShown(home, R.id.tv_bind_watch);
        click(home, R.id.tv_bind_watch);
        BindWatchActivity bind = follow(home, BindWatchActivity.class);
        ImageView qr = bind.findViewById(R.id.img_qrcode);
        // The QR image is set asynchronously; the wait ends when it is a BitmapDrawable whose
        // pixels can be read.
        waitUntil("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, the layout RGBLuminanceSource expects.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        // The decoded payload is JSON whose "id" is the child's id.
        assertEquals(c.child._id, new JSONObject(payload).getString("id"));

        // Writing a device id is what moves the bind screen on to the finish screen.
        watchWrites(c, WATCH);
        BindWatchFinishActivity done = follow(bind, BindWatchFinishActivity.class);
        click(done, R.id.btn_finish);
        // The positive button of the time-restriction dialog starts TimeRestrictionActivity, seen
        // as the next started intent.
        answer(done, "ConfigTimeRestrictionDialogFragment", R.id.dialog_btn_positive);
        waitUntil("time restrictions", () -> {
            Intent i = nextStarted(done);
            return i != null && i.getComponent().getClassName().equals(TimeRestrictionActivity.class.getName());
        });
    }

    // unbinding removes the device from the database; replacing unbinds and opens the bind screen.
    @Test
    public void unbindsAndReplacesTheWatch() throws Exception {
        Child c = newChild();
        watchWrites(c, WATCH);
        SettingHomeActivity home = settings(c);
        waitShown(home, R.id.tv_remove_watch);
        click(home, R.id.tv_remove_watch);
        answer(home, "remove_child_watch", R.id.dialog_btn_positive);
        // Unbinding deletes watchDeviceIds and W1's info.
        waitUntil("the watch unbound", () -> db(c, "watchDeviceIds") == null);
        assertNull(db(c, "watchInfos/W1"));
        // A fresh settings screen offers binding again once the device is gone.
        waitShown(settings(c), R.id.tv_bind_watch);

        watchWrites(c, WATCH);
        SettingHomeActivity again = settings(c);
        waitShown(again, R.id.tv_replace_watch);
        click(again, R.id.tv_replace_watch);
        answer(again, "replace_child_watch", R.id.dialog_btn_positive);
        follow(again, BindWatchActivity.class);
        // Replacing clears the device ids as it opens the bind screen.
        assertNull(db(c, "watchDeviceIds"));
    }

    // the battery in Settings and the storage screen come from the watch's database values.
    @Test
    public void showsBatteryAndStorage() throws Exception {
        Child c = newChild();
        watchWrites(c, WATCH);
        SettingHomeActivity home = settings(c);
        waitUntil("the battery", () -> text(home, R.id.tv_battery).equals("80%"));
        waitShown(home, R.id.tv_watch_storage);
        click(home, R.id.tv_watch_storage);
        WatchStorageActivity storage = follow(home, WatchStorageActivity.class);
        // The total is the sum of the four figures (4 + 1 + 2 + 3 million), shown as "10 GB"; each
        // part shows its own millions the same way.
        waitUntil("the storage", () -> text(storage, R.id.tv_total_storage).equals("10 GB"));
        assertEquals("3 GB", text(storage, R.id.tv_system_storage));
        assertEquals("1 GB", text(storage, R.id.tv_music_storage));
        assertEquals("2 GB", text(storage, R.id.tv_photo_storage));
        // Opening the storage screen writes ctrl/updateSpace for the watch to answer.
        waitUntil("the space request", () -> db(c, "ctrl/updateSpace") != null);
    }

    // power saving is saved on the stand-in and shown again from the database.
    @Test
    public void savesPowerSaving() throws Exception {
        Child c = newChild();
        watchWrites(c, WATCH);
        SettingHomeActivity home = settings(c);
        waitShown(home, R.id.tv_watch_setting);
        click(home, R.id.tv_watch_setting);
        WatchSettingActivity setting = follow(home, WatchSettingActivity.class);
        click(setting, R.id.rl_power_saving);
        PowerSavingActivity power = follow(setting, PowerSavingActivity.class);
        // With nothing stored, the screen shows "20%".
        waitUntil("the stored value", () -> text(power, R.id.tv_power_saving_mode).equals("20%"));
        click(power, R.id.tv_power_saving_mode);
        ((CustomPercentPicker) power.findViewById(R.id.custom_picker)).setValue(8);
        click(power, R.id.tv_done);
        waitUntil("40% saved and shown", () -> db(c, "ctrlPermission/powerSaveMain").getAsLong() == 40
                && text(power, R.id.tv_power_saving_mode).equals("40%"));
    }

    // 43a-d: each row of the watch settings opens its screen, whose setting is saved and read back from the database.
    @Test
    public void savesSleepDisturbVideoCallAndRoaming() throws Exception {
        Child c = newChild();
        watchWrites(c, WATCH);
        // The same intent is reused below to relaunch screens that read the saved values back.
        Intent in = new Intent(context(), WatchSettingActivity.class).putExtra(Child.TAG, c);
        WatchSettingActivity setting = launch(WatchSettingActivity.class, in);

        click(setting, R.id.tv_hibernation);
        WatchHibernationActivity sleep = follow(setting, WatchHibernationActivity.class);
        click(sleep, R.id.switch_hibernation);
        // The switch writes sleepMode and reveals the row for the sleep times.
        waitUntil("sleep mode on", () -> db(c, "ctrlPermission/sleepMode").getAsBoolean() && sleep.findViewById(R.id.ll_hibernation_time).isShown());
        click(sleep, R.id.img_arrow_hibernation_time);
        Intent pick = nextStarted(sleep);
        // The result the time picker would return: start at 1 h and end at 2 h, in milliseconds.
        Intent times = new Intent().putExtra("start_time", 3600000L).putExtra("end_time", 7200000L);
        // The result is delivered directly, so the picker screen is never launched.
        shadowOf(sleep).receiveResult(pick, Activity.RESULT_OK, times);
        waitUntil("the sleep time saved", () -> server.backend.call("GET", "/api/ctrl/watch/sleep/setting?childId=" + c.child._id,
                Backend.headers(parent), null).get("endTime").getAsLong() == 7200000L);

        click(setting, R.id.img_arrow_disturb);
        WatchDisturbActivity disturb = follow(setting, WatchDisturbActivity.class);
        click(disturb, R.id.switch_disturb);
        // The switch writes disturb and must still be checked afterwards.
        waitUntil("disturb on", () -> db(c, "ctrlPermission/disturb").getAsBoolean() && checked(disturb, R.id.switch_disturb));
        click(disturb, R.id.toolbar_img_right);
        Intent add = nextStarted(disturb);
        // The intent the disturb screen started is launched by hand as the time selection screen.
        SelectTimeActivity select = launch(SelectTimeActivity.class, add);
        click(select, R.id.tv_start_time);
        ((CustomTimePicker) select.findViewById(R.id.time_picker)).setTimeInMillis(3600000L);
        click(select, R.id.tv_done);
        // The end text is kept so the test can check that moving between the arrows changes
        // nothing.
        String end = text(select, R.id.tv_end_time);
        // from the start time, the shown arrow moves to the end time, which keeps its own value
        click(select, R.id.tv_start_time);
        // The right arrow moves from start to end and shows the left arrow; Done then keeps the
        // end unchanged.
        click(select, R.id.img_right);
        assertEquals(View.VISIBLE, select.findViewById(R.id.img_left).getVisibility());
        click(select, R.id.tv_done);
        assertEquals(end, text(select, R.id.tv_end_time));
        assertFalse(end.equals(text(select, R.id.tv_start_time)));
        click(select, R.id.toolbar_tv_right);
        // The selection screen's result is handed back by hand, after which the disturb list shows
        // one period.
        shadowOf(disturb).receiveResult(add, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        RecyclerView rows = disturb.findViewById(R.id.recyclerview);
        waitUntil("the new period listed", () -> rows.getAdapter().getItemCount() == 1);
        JsonArray periods = server.backend.call("GET", "/api/ctrl/watch/disturb/setting?childId=" + c.child._id,
                Backend.headers(parent), null).getAsJsonArray("disturbs");
        assertEquals(1, periods.size());
        JsonObject period = periods.get(0).getAsJsonObject();
        // the settings screen shows the period of an enabled do-not-disturb
        WatchSettingActivity back = launch(WatchSettingActivity.class, in);
        // Expected text: getContinueTime of the stored start and end, followed by ", ".
        String shown = TimeDateFormat.getContinueTime(period.get("startTime").getAsLong(), period.get("endTime").getAsLong()) + ", ";
        waitUntil("the period in settings", () -> text(back, R.id.tv_disturb).equals(shown));

        click(setting, R.id.tv_video_call);
        VideoCallSettingActivity video = follow(setting, VideoCallSettingActivity.class);
        // With no stored value, video calling shows as on.
        waitUntil("video call shown on", () -> checked(video, R.id.switch_video_call));
        click(video, R.id.switch_video_call);
        waitUntil("video call off", () -> !db(c, "ctrlPermission/videoCall").getAsBoolean());
        // The settings screen from earlier is still running and updates its label to the off
        // string.
        waitUntil("shown off in settings", () -> text(setting, R.id.tv_video_call).equals(setting.getString(R.string.message_list_notification_off)));

        click(setting, R.id.img_roaming);
        RoamingSettingActivity roaming = follow(setting, RoamingSettingActivity.class);
        click(roaming, R.id.switch_roaming);
        waitUntil("data roaming on", () -> db(c, "ctrlPermission/dataRoaming").getAsBoolean());
        // A freshly launched screen reads the roaming value back, and the phone call switch stays
        // off.
        RoamingSettingActivity again = launch(RoamingSettingActivity.class, in);
        waitUntil("read back", () -> checked(again, R.id.switch_roaming));
        assertFalse(checked(again, R.id.switch_phone_call));
    }

    // discovery lists the watch, the music screen connects its socket and writes the file's bytes.
    @Test
    public void sendsMusicToTheWatchOverBluetooth() throws Exception {
        Child c = newChild();
        watchWrites(c, WATCH);
        // a settings screen of an earlier test may still hold the manager (Robolectric stops no screen between tests)
        Field held = BlueToothManager.class.getDeclaredField("blueToothManager");
        held.setAccessible(true);
        held.set(null, null);
        // With the adapter off and coarse location denied, the one tap must go through the enable
        // request and then the permission request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingHomeActivity home = settings(c);
        click(home, R.id.tv_music);
        // one tap: Android asks to switch Bluetooth on, the user says yes, then allows location, and the search starts
        Intent enable = nextStarted(home);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Enabling the adapter and returning OK makes the screen ask for location, and discovery
        // must not start before that permission is granted.
        shadowOf(home).receiveResult(enable, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(BlueToothManager.REQUEST_PERMISSION_LOCATION, asked.requestCode);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission callback is invoked by hand with a granted result, which starts
        // discovery.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(watch).setName("Fennec Watch");
        // ACTION_FOUND adds the named device, and DISCOVERY_FINISHED ends the search so the device
        // list can show.
        context().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, watch));
        context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitUntil("the device list", () -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BlueToothListDialogFragment && f.getView() != null));
        BlueToothListDialogFragment list = (BlueToothListDialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BlueToothListDialogFragment).findFirst().get();
        RecyclerView rows = list.getView().findViewById(R.id.recyclerview);
        // RecyclerView creates its row views only during layout, so it is measured and laid out at
        // 480 x 800 before its children are counted.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();

        BlueToothMusicActivity music = follow(home, BlueToothMusicActivity.class);
        // Polls the screen's mState until it reaches 2 before a file is chosen.
        waitUntil("connected", () -> music.mState == 2);
        click(music, R.id.btn_select_music);
        Intent pick = nextStarted(music);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File song = File.createTempFile("song", ".mp3");
        byte[] bytes = new byte[3000];
        // The bytes run 0 to 255 and repeat, so any loss or reordering shows in the comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(song.toPath(), bytes);
        shadowOf(music).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // mSocket is private to BlueToothSocketBaseActivity; reflection reads it to reach the
        // shadow socket's output sink.
        Field f = BlueToothSocketBaseActivity.class.getDeclaredField("mSocket");
        f.setAccessible(true);
        InputStream sink = shadowOf((BluetoothSocket) f.get(music)).getOutputStreamSink();
        byte[] got = new byte[bytes.length];
        // read may return fewer bytes than asked, so the loop reads into the remaining part until
        // all 3000 have arrived.
        for (int n = 0; n < got.length; ) n += sink.read(got, n, got.length - n);
        assertArrayEquals(bytes, got);
    }

    // Settings -> privacy -> watch hint -> FindWatchActivity; the request reaches the database, the fix comes back
    // through it and the marker is placed on the map that Google Maps hands in.
    @Test
    public void findsTheWatch() throws Exception {
        Child c = newChild();
        watchWrites(c, WATCH);
        SettingHomeActivity home = settings(c);
        waitShown(home, R.id.tv_find_watch);
        // Find Watch locates from the device list the screen reads on resume; a tap before its reply locates the phone.
        Field ids = SettingHomeFragment.class.getDeclaredField("targetDeviceList");
        ids.setAccessible(true);
        // The settings fragment sits in rl_content, and its private list is polled through
        // reflection until the device list arrives.
        Object settings = home.getSupportFragmentManager().findFragmentById(R.id.rl_content);
        waitUntil("the watch's device list", () -> {
            try {
                return !((List<?>) ids.get(settings)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // the harmless mistake: declining the privacy notice starts nothing
        click(home, R.id.tv_find_watch);
        answer(home, "dialog_locate_privacy", R.id.dialog_btn_negative);
        waitUntil("the notice closed", () -> home.getSupportFragmentManager().findFragmentByTag("dialog_locate_privacy") == null);
        // Declining the privacy notice leaves no started activity.
        assertNull(nextStarted(home));

        click(home, R.id.tv_find_watch);
        answer(home, "dialog_locate_privacy", R.id.dialog_btn_positive);
        // After the notice is accepted, a second dialog confirms the search before
        // FindWatchActivity starts.
        answer(home, "dialog_find_watch", R.id.dialog_btn_positive);
        FindWatchActivity find = follow(home, FindWatchActivity.class);
        List<MarkerOptions> markers = new ArrayList<>();
        // The map is handed in directly, built from proxies that record every marker added.
        find.onMapReady(googleMap(markers));
        // The locate request shows up as ctrl/updateLocation set to true.
        waitUntil("the locate request", () -> db(c, "ctrl/updateLocation") != null && db(c, "ctrl/updateLocation").getAsBoolean());
        // The watch acknowledges the request and writes its location, which the screen turns into
        // a marker.
        watchWrites(c, "{'ctrl/receivedLocationReq':true,'watchInfos/W1/location':{latitude:25.5,longitude:121.25,accuracy:30}}");
        waitUntil("the marker", () -> !markers.isEmpty());
        assertEquals(25.5, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(121.25, markers.get(0).getPosition().longitude, 1e-9);
        // After placing the marker, the screen deletes the location and sets updateLocation to
        // false.
        waitUntil("the fix deleted and the request ended", () -> db(c, "watchInfos/W1/location") == null
                && !db(c, "ctrl/updateLocation").getAsBoolean());
    }

    /** What Google Maps hands a ready map: delegates that record the markers added. */
    private static GoogleMap googleMap(List<MarkerOptions> markers) throws Exception {
        // The icon delegate's interface is loaded by name, and BitmapDescriptorFactory and
        // CameraUpdateFactory are each initialized with a proxy, so marker icons and camera moves
        // made by the screen find a delegate.
        Class<?> icons = Class.forName("com.google.android.gms.internal.maps.zzi");
        BitmapDescriptorFactory.class.getMethod("zza", icons).invoke(null, proxy(icons, null));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, null));
        // Only the map delegate receives the marker list; the factory proxies get null.
        return new GoogleMap(proxy(IGoogleMapDelegate.class, markers));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, List<MarkerOptions> markers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            // Every addMarker call records its MarkerOptions argument before a return value is
            // chosen.
            if (m.getName().equals("addMarker")) {
                markers.add((MarkerOptions) args[0]);
            }
            Class<?> r = m.getReturnType();
            // Interface return types get another proxy, with no list, so chained calls keep
            // working.
            if (r.isInterface()) return proxy(r, null);
            if (r == boolean.class) return false;
            // The other numeric primitives get zero; object and void returns get null.
            return r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : r == long.class ? (Object) 0L : r == double.class ? (Object) 0d : null;
        });
    }
}
