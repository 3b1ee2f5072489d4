/*
 * Robolectric tests that drive the parent's time-restriction screens and the child's home screen,
 * with every write checked through the backend. Each screen test follows the same path. It creates
 * a parent with signUp and a child with newChild, then signs in and launches a screen with the
 * Child as an extra. It clicks through dialogs and follow-up screens, then polls the database with
 * rtdb or a backend route inside waitUntil, because the results arrive asynchronously. The last
 * two tests call BanTime.isAtBanTime and BanTimeManager directly. One of them changes the
 * process-wide default TimeZone and restores it in finally.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Manager.BanTimeManager;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomTimePicker;
import com.garrirex.messenger.View.ItemTimeRestriction;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wx.wheelview.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Backend;

/** Time restrictions, the game-time limit and the child's block view during a ban. */
public class TimeRestrictionJobsTest extends AppTestBase {

    /**
     * H is one hour in milliseconds and DAY is 24 of them; start * H below is start o'clock
     * counted in milliseconds from the start of a UTC day.
     */
    static final long H = 3600000L, DAY = 24 * H;

    // ---- shared steps (also used by EventJobsTest) ----

    /** A child account made by the parent as RegisterChildRelationshipActivity does; relation 20. */
    static Child newChild(JsonObject parent, String name, String zone) throws Exception {
        JsonObject b = new JsonObject();
        // account, firstname and nickname all get the lowercased name followed by
        // System.nanoTime(), for example "tim" plus digits, so repeated calls in one run register
        // distinct accounts.
        for (String k : new String[]{"account", "firstname", "nickname"}) b.addProperty(k, name.toLowerCase() + System.nanoTime());
        b.addProperty("password", "kidpass");
        b.addProperty("confirm", "kidpass");
        b.addProperty("access", "1234");
        b.addProperty("accessVerify", "1234");
        b.addProperty("timezoneId", zone);
        // The reply's "child" object is turned back into text and reparsed with org.json, because
        // the User constructor takes a JSONObject rather than a Gson tree.
        JsonObject r = server.backend.call("POST", "/api/register/child", Backend.headers(parent), b);
        Child c = new Child();
        c.relation = 20;
        c.child = new User(new JSONObject(r.getAsJsonObject("child").toString()));
        return c;
    }

    /**
     * Logs the child in with the fixed password that newChild registers; the reply is what signIn
     * takes in the tests below.
     */
    static JsonObject childLogin(Child c) {
        JsonObject b = new JsonObject();
        b.addProperty("email", c.child.account);
        b.addProperty("password", "kidpass");
        return server.backend.call("POST", "/api/login", null, b);
    }

    /**
     * Reads a raw database value through the backend's /__db/ route; a deleted path comes back as
     * JSON null, which the tests check with isJsonNull.
     */
    static JsonElement rtdb(String path) {
        return server.backend.call("GET", "/__db/" + path, null, null).get("value");
    }

    /**
     * Gson's parseString is lenient, so the short forms written below, such as {k1:'W-1'} with
     * unquoted keys and single quotes, parse as JSON objects.
     */
    static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** The dialog now shown by the activity, clicked as the user would. */
    static void clickDialog(FragmentActivity a, boolean positive) {
        // A one-element array lets the polling lambda hand the found dialog back to this method.
        CustomBasicDialogFragment[] d = new CustomBasicDialogFragment[1];
        // Only a dialog that has a view and is not being removed counts, so a dialog closed just
        // before is not picked up a second time.
        waitUntil("a dialog", () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof CustomBasicDialogFragment && f.getView() != null && !f.isRemoving()) d[0] = (CustomBasicDialogFragment) f;
            return d[0] != null;
        });
        // positive selects dialog_btn_positive, otherwise dialog_btn_negative.
        d[0].requireView().findViewById(positive ? R.id.dialog_btn_positive : R.id.dialog_btn_negative).performClick();
        // Waiting until the dialog is detached stops the next clickDialog from finding this same
        // dialog.
        waitUntil("the dialog to close", () -> !d[0].isAdded());
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    static void returnTo(Activity parent, Activity child) {
        // Precondition: the child screen must already have called finish; otherwise the assertion
        // fails and names its class.
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        // Delivers the child's result code and result intent to the parent's onActivityResult,
        // matched by the intent that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void clickIn(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void addChangeSwitchAndDeleteAPeriod() throws Exception {
        JsonObject parent = signUp("Pia");
        Child kid = newChild(parent, "Tim", "UTC");
        // Database path of this child's watch settings; every check below appends a key to it.
        String ws = "watch-settings/" + kid.child._id;
        // a bound watch shows the 3G switches
        server.backend.call("PUT", "/__db/" + ws + "/watchDeviceIds", null, json("{k1:'W-1'}"));
        signIn(parent);
        TimeRestrictionActivity tr = launch(TimeRestrictionActivity.class,
                new Intent(context(), TimeRestrictionActivity.class).putExtra(Child.TAG, kid));
        View school3G = tr.findViewById(R.id.restriction_turn_off_3g_school);
        // The 3G switches turn visible only after the screen has read the device id written above,
        // so the test polls instead of checking once.
        waitUntil("the 3G switches", () -> school3G.getVisibility() == View.VISIBLE);

        // The toolbar's right image opens a dialog whose positive button chooses school time; the
        // add screen then starts.
        click(tr, R.id.toolbar_img_right);
        clickDialog(tr, true); // school time
        AddRestrictionActivity add = follow(tr, AddRestrictionActivity.class);
        // Saving with an empty title only shows the toast and keeps the screen open.
        click(add, R.id.toolbar_tv_right); // no title yet: refused
        assertEquals(add.getString(R.string.restriction_toast_no_title), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_title)).setText("Homework");
        // twelve hours from now, so it is not in force while the test runs
        int start = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        CustomTimePicker picker = add.findViewById(R.id.time_picker);
        click(add, R.id.tv_start_time);
        // The picker takes milliseconds into the UTC day: at 9 o'clock start is 21 and the value
        // is 75600000; at 15 o'clock start wraps round to 3.
        picker.setTimeInMillisUTC0(start * H);
        click(add, R.id.tv_done);
        click(add, R.id.tv_end_time);
        picker.setTimeInMillisUTC0(start * H + H / 2);
        click(add, R.id.tv_done);
        // the arrow back to the start shows the start: Done keeps it
        click(add, R.id.tv_end_time);
        click(add, R.id.img_left);
        click(add, R.id.tv_done);

        click(add, R.id.tv_repeat);
        RepeatTimeActivity repeat = follow(add, RepeatTimeActivity.class);
        // Weekly repeat on Monday to Friday; the mask stored for this is checked below as 62.
        click(repeat, R.id.tv_every_week);
        for (int d : new int[]{R.id.tv_every_monday, R.id.tv_every_tuesday, R.id.tv_every_wednesday, R.id.tv_every_thursday, R.id.tv_every_friday})
            click(repeat, d);
        click(repeat, R.id.toolbar_tv_right);
        returnTo(add, repeat);

        click(add, R.id.tv_restricted_apps);
        RestrictedAppsActivity apps = follow(add, RestrictedAppsActivity.class);
        // Taps the games row, which the stored apps list is later expected to lack; the row label
        // then counts 5 apps.
        click(apps, R.id.ll_games);
        click(apps, R.id.toolbar_tv_right);
        returnTo(add, apps);
        assertEquals(String.format(add.getString(R.string.d_apps), 5), text(add.getWindow().getDecorView(), R.id.tv_restricted_apps));

        // Saving writes under banTime and finishes the add screen; both are polled because the
        // write arrives asynchronously.
        click(add, R.id.toolbar_tv_right);
        waitUntil("the period to be stored", () -> add.isFinishing() && rtdb(ws + "/banTime").isJsonObject());
        JsonObject stored = rtdb(ws + "/banTime").getAsJsonObject();
        // Exactly one period is stored, under a key the test does not know, so the first entry is
        // taken.
        assertEquals(1, stored.size());
        JsonObject ban = stored.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Homework", ban.get("title").getAsString());
        // 62 = 2 + 4 + 8 + 16 + 32, bits 1 to 5; with bit 0 for Sunday, as today is built in
        // banInForceRuleAndItsEdges, these are Monday to Friday.
        assertEquals(62, ban.get("repeat").getAsInt());
        assertTrue(ban.get("isSchool").getAsBoolean());
        assertFalse(ban.get("apps").toString().contains("games"));
        // Only the time of day is compared: modulo DAY drops any whole days the stored value
        // carries.
        assertEquals(start * H, ban.get("startTime").getAsLong() % DAY);
        assertEquals(start * H + H / 2, ban.get("endTime").getAsLong() % DAY);

        // the switches, each stored where the screen reads it back
        LinearLayout rows = tr.findViewById(R.id.ll_school_restriction);
        waitUntil("the row", () -> rows.getChildCount() == 1);
        // Each section switch sets its own flag: school sets banSchoolActive, holiday sets
        // banHolidayActive and other sets otherTimeRestriction.
        clickIn(tr.findViewById(R.id.restriction_school), R.id.switch_icon);
        clickIn(tr.findViewById(R.id.restriction_holiday), R.id.switch_icon);
        clickIn(tr.findViewById(R.id.restriction_other), R.id.switch_icon);
        waitUntil("school, holiday and other time on", () -> rtdb(ws + "/banSchoolActive").toString().equals("true")
                && rtdb(ws + "/banHolidayActive").toString().equals("true") && rtdb(ws + "/otherTimeRestriction").toString().equals("true"));
        // The 3G switch asks for confirmation first, and turnOff3G becomes true only after the
        // positive button.
        clickIn(school3G, R.id.switch_icon);
        clickDialog(tr, true);
        waitUntil("3G off in school time", () -> rtdb(ws + "/turnOff3G").toString().equals("true"));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertTrue(text(rows.getChildAt(0), R.id.tv_title).startsWith("Homework"));

        // change it
        rows.getChildAt(0).performClick();
        // Tapping the row reopens the add screen on the same period, so saving the new title keeps
        // the period's id.
        AddRestrictionActivity edit = follow(tr, AddRestrictionActivity.class);
        ((EditText) edit.findViewById(R.id.et_title)).setText("Reading");
        click(edit, R.id.toolbar_tv_right);
        waitUntil("the changed row", () -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.tv_title).startsWith("Reading"));
        // The id from the first snapshot still addresses the edited period, which shows that
        // editing did not create a new key.
        String id = ban.get("_id").getAsString();
        assertEquals("Reading", rtdb(ws + "/banTime/" + id + "/title").getAsString());

        // switch it off; the screen rebuilds its row when the change comes back (the user acts only after that)
        View row = rows.getChildAt(0);
        clickIn(row, R.id.switch_icon);
        // The old row must differ from the current first child, which proves the list was rebuilt
        // before the next action.
        waitUntil("the period off", () -> rtdb(ws + "/banTime/" + id + "/active").toString().equals("false") && rows.getChildAt(0) != row);

        // delete it
        assertTrue(rows.getChildAt(0).performLongClick());
        clickDialog(tr, true);
        // banTime turns to JSON null once its last period is removed, and the list empties with
        // it.
        waitUntil("the period deleted", () -> rtdb(ws + "/banTime").isJsonNull());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void gameTimeLimitIsPickedStoredAndShown() throws Exception {
        JsonObject parent = signUp("Gus");
        Child kid = newChild(parent, "Gil", "UTC");
        signIn(parent);
        TimeRestrictionActivity tr = launch(TimeRestrictionActivity.class,
                new Intent(context(), TimeRestrictionActivity.class).putExtra(Child.TAG, kid));
        TextView label = tr.findViewById(R.id.tv_game_restriction);
        // A child with no stored limit shows "0 min", both here and on the limit screen.
        waitUntil("the game time", () -> label.getText().toString().equals("0 min"));
        click(tr, R.id.tv_game_restriction);
        LimitGameTimeActivity limit = follow(tr, LimitGameTimeActivity.class);
        TextView minutes = limit.findViewById(R.id.tv_limit_time);
        waitUntil("the limit screen", () -> minutes.getText().toString().equals("0 min"));

        click(limit, R.id.tv_limit_time);
        SelectMinActivity select = follow(limit, SelectMinActivity.class);
        ((WheelView) select.findViewById(R.id.wheelview_min)).setSelection(30);
        click(select, R.id.toolbar_tv_right);
        returnTo(limit, select);
        waitUntil("30 min confirmed", () -> minutes.getText().toString().equals("30 min"));
        click(limit, R.id.switch_icon);
        JsonObject[] game = new JsonObject[1];
        // The reply is assigned inside the condition so the last one polled is kept for the
        // minutes check.
        waitUntil("the limit on", () -> (game[0] = server.backend.call("GET", "/api/game/time?childId=" + kid.child._id,
                Backend.headers(parent), null)).get("active").getAsBoolean());
        assertEquals(30, game[0].get("minutes").getAsInt());

        // The back press finishes the limit screen with a result, and returnTo passes it to the
        // restrictions screen, whose label then refreshes.
        limit.onBackPressed();
        returnTo(tr, limit);
        waitUntil("the new game time on the restrictions screen", () -> label.getText().toString().equals("30 min"));
    }

    @Test
    public void childSeesTheBlockViewWhileABanIsInForce() throws Exception {
        JsonObject parent = signUp("Meg");
        Child kid = newChild(parent, "Max", "UTC");
        // The current wall-clock time in the device zone, written as if it were UTC milliseconds;
        // the period posted next runs from one hour before to one hour after it.
        long local = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // isSchool false puts this one-off period under the other-time switch, which the next call
        // turns on.
        server.backend.call("POST", "/api/ban/time?childId=" + kid.child._id, Backend.headers(parent),
                json("{title:'Dinner',startTime:" + (local - H) + ",endTime:" + (local + H) + ",repeat:0,isSchool:false,offset:0,apps:['sms']}"));
        server.backend.call("PUT", "/api/ban/other-time?childId=" + kid.child._id, Backend.headers(parent), json("{enable:true}"));

        // From here on, the app runs as the child.
        signIn(childLogin(kid));
        FennecHomeActivity home = launch(FennecHomeActivity.class, new Intent(context(), FennecHomeActivity.class));
        click(home, R.id.img_message);
        View[] block = new View[1];
        waitUntil("the block view", () -> (block[0] = home.findViewById(R.id.view_block)) != null && block[0].getVisibility() == View.VISIBLE);
        String hint = text(home.getWindow().getDecorView(), R.id.tv_block_hint);
        // The hint must contain the start time formatted for UTC, the zone the child was
        // registered with.
        assertTrue(hint, hint.contains(com.garrirex.messenger.Utils.TimeDateFormat.getTime(local - H, TimeZone.getTimeZone("UTC"))));

        // Turning the other-time switch off on the backend ends the ban, and the view goes GONE
        // without any input in the app.
        server.backend.call("PUT", "/api/ban/other-time?childId=" + kid.child._id, Backend.headers(parent), json("{enable:false}"));
        waitUntil("the block view to go", () -> block[0].getVisibility() == View.GONE);
    }

    // ---- the in-force rule ----

    static BanTime ban(boolean active, long start, long end, int repeat, int offset) {
        BanTime b = new BanTime();
        b.active = active;
        b.startTime = start;
        b.endTime = end;
        b.repeat = repeat;
        b.offset = offset;
        return b;
    }

    @Test
    public void banInForceRuleAndItsEdges() {
        // The default zone is process-wide, so it is saved here and restored in finally even when
        // an assertion fails.
        TimeZone device = TimeZone.getDefault();
        try {
            // a device zone where it is about noon, so an hour either side stays on the same day
            int utcHour = (int) (System.currentTimeMillis() / H % 24);
            // A zone 12 - utcHour hours from UTC puts local time near noon: utcHour 15 gives
            // "GMT-03:00" and utcHour 0 gives "GMT+12:00"; %+03d always writes the sign and two
            // digits.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
            // local is the wall-clock time in that zone, in the millisecond form that start and
            // end times take.
            long now = System.currentTimeMillis(), local = now + TimeZone.getDefault().getOffset(now);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today is a single bit from
            // 1 to 64, and 127 covers all seven days.
            int today = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);

            assertTrue(BanTime.isAtBanTime(ban(true, local - H, local + H, 0, 0)));
            assertFalse("switched off", BanTime.isAtBanTime(ban(false, local - H, local + H, 0, 0)));
            assertFalse("not begun", BanTime.isAtBanTime(ban(true, local + 60000, local + H, 0, 0)));
            assertFalse("over", BanTime.isAtBanTime(ban(true, local - H, local - 60000, 0, 0)));
            // With repeat 0 and start and end one day back, offset 1 is in force while offset 0 is
            // not, so the offset moves a one-off period forward by whole days.
            assertTrue("tomorrow only, set yesterday", BanTime.isAtBanTime(ban(true, local - DAY - H, local - DAY + H, 0, 1)));
            assertFalse("today only, set yesterday", BanTime.isAtBanTime(ban(true, local - DAY - H, local - DAY + H, 0, 0)));

            assertTrue("weekly, today", BanTime.isAtBanTime(ban(true, local - H, local + H, today, 0)));
            // With every day set, a period that began 30 days ago is still in force, because only
            // its time of day is compared.
            assertTrue("weekly, only the time of day counts", BanTime.isAtBanTime(ban(true, local - 30 * DAY - H, local - 30 * DAY + H, 127, 0)));
            assertFalse("weekly, not today", BanTime.isAtBanTime(ban(true, local - H, local + H, 127 & ~today, 0)));
            // Here the end time of day is two hours before the start, and the period is not in
            // force even with all days set.
            assertFalse("weekly, end before start", BanTime.isAtBanTime(ban(true, local + H, local - H, 127, 0)));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    /** BanTimeManager: a period counts only under its switch (school or other time), the first in force wins, none gives null. */
    @Test
    public void banTimeManagerPicksThePeriodInForce() throws Exception {
        JsonObject parent = signUp("Ola");
        Child kid = newChild(parent, "Oz", "UTC");
        // Query string that names the child on each ban route below.
        String q = "?childId=" + kid.child._id;
        long local = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Shared tail of the period bodies: one-off, from one hour before now to one hour after.
        String now = ",startTime:" + (local - H) + ",endTime:" + (local + H) + ",repeat:0,offset:0}";
        // A goes in first and is not a school period; its id is kept so A can be switched off
        // later.
        String otherNow = server.backend.call("POST", "/api/ban/time" + q, Backend.headers(parent), json("{title:'A',isSchool:false" + now))
                .getAsJsonObject("banTime").get("_id").getAsString();
        // C is a school period that starts an hour from now, so it is never in force while the
        // test runs.
        server.backend.call("POST", "/api/ban/time" + q, Backend.headers(parent),
                json("{title:'C',isSchool:true,startTime:" + (local + H) + ",endTime:" + (local + 2 * H) + ",repeat:0,offset:0}"));
        server.backend.call("POST", "/api/ban/time" + q, Backend.headers(parent), json("{title:'B',isSchool:true" + now));
        // Only the school switch is on at first, so B is expected even though A was posted
        // earlier.
        server.backend.call("PUT", "/api/ban/school/active" + q, Backend.headers(parent), json("{active:true}"));

        signIn(childLogin(kid));
        BanTimeManager manager = new BanTimeManager();
        // "-" marks "no callback yet" and differs from the null the callback sets when no period
        // is in force.
        AtomicReference<String> inForce = new AtomicReference<>("-");
        manager.addUpdateCallback(b -> inForce.set(b == null ? null : b.title));
        // Starts loading; the callback runs again each time the parent changes the data on the
        // backend below.
        manager.getChildBanTime(context());
        waitUntil("school period B (A's switch is off)", () -> "B".equals(inForce.get()));
        server.backend.call("PUT", "/api/ban/other-time" + q, Backend.headers(parent), json("{enable:true}"));
        // With both switches on, A wins over B because A comes first in the list.
        waitUntil("A, first in the list", () -> "A".equals(inForce.get()));
        // Rewrites A with the same times but active false, which takes A out of the choice.
        server.backend.call("PUT", "/api/ban/time?banTimeId=" + otherNow + "&childId=" + kid.child._id, Backend.headers(parent),
                json("{title:'A',active:false" + now));
        waitUntil("B again once A is off", () -> "B".equals(inForce.get()));
        server.backend.call("PUT", "/api/ban/school/active" + q, Backend.headers(parent), json("{active:false}"));
        waitUntil("none", () -> inForce.get() == null);
        // Stops the manager once the last expectation has passed.
        manager.dispose();
    }
}
