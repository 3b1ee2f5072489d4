/*
 * Exercises a child's event schedule from end to end. It covers creating, editing, deleting and
 * listing events by day in the child's time zone, a push that opens the list, and event reminders
 * sent and accepted in chats. Tests seed the backend either through the screens or by calling
 * server.backend directly, then read it back with the same user's headers. Helpers lay out a
 * RecyclerView at a fixed size so that rows exist to read or click: row underlies titles, pickDay
 * and bubble. The helper at turns a local date and time in a zone into epoch milliseconds, and bit
 * turns a date into its weekday bit of the repeat mask.
 */
package com.garrirex.messenger.Activity;

import static com.garrirex.messenger.Activity.TimeRestrictionJobsTest.click;
import static com.garrirex.messenger.Activity.TimeRestrictionJobsTest.clickDialog;
import static com.garrirex.messenger.Activity.TimeRestrictionJobsTest.json;
import static com.garrirex.messenger.Activity.TimeRestrictionJobsTest.newChild;
import static com.garrirex.messenger.Activity.TimeRestrictionJobsTest.returnTo;
import static com.garrirex.messenger.Activity.TimeRestrictionJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.FennecService;
import com.garrirex.messenger.Service.PushJobsTest;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.CustomTimePicker;
import com.garrirex.messenger.View.MessageSchedule;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.Backend;

/** A child's events, and event reminders in a chat. */
public class EventJobsTest extends AppTestBase {

    /**
     * The repeat screen's weekday rows from Monday to Sunday, so the ISO day-of-week value minus
     * one indexes the array; a Wednesday, value 3, picks index 2.
     */
    static final int[] WEEKDAY_ROWS = {R.id.tv_every_monday, R.id.tv_every_tuesday, R.id.tv_every_wednesday,
            R.id.tv_every_thursday, R.id.tv_every_friday, R.id.tv_every_saturday, R.id.tv_every_sunday};

    /** The row at a position, laid out as the screen would once scrolled to it. */
    static View row(RecyclerView rv, int pos) {
        // Scrolling alone does not bind a holder. Measuring at exactly 1080 by 4000 pixels and
        // laying out makes the RecyclerView create views for the positions in view. The result is
        // null when the position still has no holder.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    static List<String> titles(EventListActivity list) {
        RecyclerView rv = list.findViewById(R.id.event_list);
        List<String> l = new ArrayList<>();
        // Each entry joins the title and time with a space, for example "Swim 09:30", and entries
        // come in adapter order; the tests compare whole lists in this form.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) l.add(text(row(rv, i), R.id.tv_event_title) + " " + text(row(rv, i), R.id.tv_event_time));
        return l;
    }

    /** Taps a day of the month shown by the HorizontalCalendar. */
    static void pickDay(EventListActivity list, int day) {
        // The calendar strip's position is taken as the day minus one, so day 10 is row 9.
        row(list.findViewById(R.id.recyclerview), day - 1).findViewById(R.id.tv_date).performClick();
    }

    static EventListActivity openList(Child kid) {
        return launch(EventListActivity.class, new Intent(context(), EventListActivity.class).putExtra(Child.TAG, kid));
    }

    static long at(LocalDate d, int h, int m, String zone) {
        // For example, 9:30 on a date in Asia/Tokyo gives the instant of that local time, so the
        // expected values do not depend on the test machine's zone.
        return d.atTime(h, m).atZone(ZoneId.of(zone)).toInstant().toEpochMilli();
    }

    static int bit(LocalDate d) {
        // getDayOfWeek gives 1 for Monday through 7 for Sunday, and % 7 turns 7 into 0. So Sunday
        // is bit 0 and Monday bit 1, up to Saturday at bit 6. A Wednesday yields 1 << 3 = 8.
        return 1 << (d.getDayOfWeek().getValue() % 7);
    }

    @Test
    public void eventAddedShownByDayChangedDeletedAndZoneSet() throws Exception {
        JsonObject parent = signUp("Eve");
        String zone = "Asia/Tokyo";
        Child kid = newChild(parent, "Ed", zone);
        signIn(parent);
        // a weekly event from a day of the month's first week, so that it shows on two weeks of the month
        LocalDate today = LocalDate.now(ZoneId.of(zone)), first = today.withDayOfMonth(1 + (today.getDayOfMonth() - 1) % 7), later = first.plusWeeks(1);
        EventListActivity list = openList(kid);

        click(list, R.id.toolbar_img_right);
        EventAddActivity add = follow(list, EventAddActivity.class);
        // The date dialog appears as soon as the add screen opens, and it is taken as the latest
        // dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(first.getYear(), first.getMonthValue() - 1, first.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the date chosen", () -> !date.isShowing());
        // Only the hour and minute matter here. The stored date is checked against 9:30 on first
        // in the child's zone, not against this calendar's date.
        Calendar nineThirty = Calendar.getInstance();
        nineThirty.set(Calendar.HOUR_OF_DAY, 9);
        nineThirty.set(Calendar.MINUTE, 30);
        ((CustomTimePicker) add.findViewById(R.id.time_picker)).setTimeInMillis(nineThirty.getTimeInMillis());

        click(add, R.id.tv_repeat);
        RepeatTimeActivity repeat = follow(add, RepeatTimeActivity.class);
        click(repeat, R.id.tv_every_week);
        click(repeat, WEEKDAY_ROWS[first.getDayOfWeek().getValue() - 1]);
        click(repeat, R.id.toolbar_tv_right);
        returnTo(add, repeat);
        click(add, R.id.tv_alert);
        AlertActivity alert = follow(add, AlertActivity.class);
        click(alert, R.id.tv_alert_15min);
        returnTo(add, alert);
        click(add, R.id.tv_remind);
        RemindListActivity remind = follow(add, RemindListActivity.class);
        RecyclerView adults = remind.findViewById(R.id.recyclerview);
        // The child has one adult, the parent, so the list has one row, and tapping it makes the
        // parent a notice target.
        waitUntil("the child's adults", () -> adults.getAdapter().getItemCount() == 1);
        row(adults, 0).performClick();
        click(remind, R.id.toolbar_tv_right);
        returnTo(add, remind);

        click(add, R.id.toolbar_tv_right); // no title: refused
        // The save without a title is refused with a toast, and the screen stays open so the title
        // can be set.
        assertEquals(add.getString(R.string.please_enter_event_name), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_event_title)).setText("Swim");
        click(add, R.id.toolbar_tv_right);
        waitUntil("the event to be created", add::isFinishing);

        // Lists events from midnight of first in the child's zone, so the new event on that day is
        // included.
        String q = "/api/schedule/list?child=" + kid.child._id + "&startingFrom=" + at(first, 0, 0, zone);
        JsonArray stored = server.backend.call("GET", q, Backend.headers(parent), null).getAsJsonArray("schedules");
        assertEquals(1, stored.size());
        JsonObject swim = stored.get(0).getAsJsonObject();
        assertEquals(at(first, 9, 30, zone), swim.get("date").getAsLong());
        assertEquals(bit(first), swim.get("repeat").getAsInt());
        // The 15-minute alert is stored as 2, and the notice list holds the parent's user _id.
        assertEquals(2, swim.get("alert").getAsInt());
        assertEquals(parent.getAsJsonObject("user").get("_id"), swim.getAsJsonArray("notice").get(0).getAsJsonObject().get("_id"));

        pickDay(list, first.getDayOfMonth());
        waitUntil("the event on its day's list", () -> titles(list).equals(Arrays.asList("Swim 09:30")));
        RecyclerView events = list.findViewById(R.id.event_list);
        assertTrue(text(row(events, 0), R.id.tv_event_repeat).startsWith(Utils.capitalFirstLetter(Utils.getRepeatTime(list, bit(first)))));

        row(events, 0).performClick();
        EventAddActivity edit = follow(list, EventAddActivity.class);
        ((EditText) edit.findViewById(R.id.et_event_title)).setText("Swim club");
        click(edit, R.id.toolbar_tv_right);
        waitUntil("the change saved", edit::isFinishing);
        // later is the same weekday one week on, so the weekly repeat must show the edited title
        // there too.
        pickDay(list, later.getDayOfMonth());
        waitUntil("the changed event a week later", () -> titles(list).equals(Arrays.asList("Swim club 09:30")));

        // deleted on the later week's day: gone from that day on, still on the earlier week
        row(events, 0).performLongClick();
        // Confirms the delete dialog.
        clickDialog(list, true);
        waitUntil("the event deleted", () -> titles(list).isEmpty());
        String after = "/api/schedule/list?child=" + kid.child._id + "&startingFrom=" + at(later.plusWeeks(1), 0, 0, zone);
        // A query from two weeks after first finds nothing, while first itself still lists the
        // event. So the delete ends the series from the later day without removing its earlier
        // week.
        assertEquals(0, server.backend.call("GET", after, Backend.headers(parent), null).getAsJsonArray("schedules").size());
        pickDay(list, first.getDayOfMonth());
        waitUntil("the earlier week keeps it", () -> titles(list).equals(Arrays.asList("Swim club 09:30")));

        // the child's time zone
        list.findViewById(R.id.tv_timezone).performClick();
        TimezoneListActivity zones = follow(list, TimezoneListActivity.class);
        row(zones.findViewById(R.id.recyclerview), 7).findViewById(R.id.item).performClick(); // America/New_York
        returnTo(list, zones);
        // Changing the zone asks for confirmation before the profile's timezoneId changes.
        clickDialog(list, true);
        waitUntil("the child's new zone", () -> server.backend.call("GET", "/api/user/profile?id=" + kid.child._id, Backend.headers(parent), null)
                .getAsJsonObject("user").get("timezoneId").getAsString().equals("America/New_York"));
    }

    /** Which events the list shows for a day of the child's zone, in time order, with their repeat text. */
    @Test
    public void listByDayFollowsTheDateRepeatAndZoneOfTheChild() throws Exception {
        JsonObject parent = signUp("Dan");
        String zone = "America/Los_Angeles";
        Child kid = newChild(parent, "Dee", zone);
        // Days 4, 10 and 11 of the current Los Angeles month are used, so all three events lie in
        // the month the list opens on.
        LocalDate month = LocalDate.now(ZoneId.of(zone));
        LocalDate d4 = month.withDayOfMonth(4), d10 = month.withDayOfMonth(10), d11 = month.withDayOfMonth(11);
        // The shared start of each event's JSON; each entry adds its own fields and the closing
        // brace.
        String c = "{child:'" + kid.child._id + "',alert:0,voice:0,notice:[],";
        // Late is created before Early, so the list must sort by time, not by creation order.
        // Weekly starts on day 4 with day 11's weekday bit, since days 4 and 11 share a weekday.
        // Later starts on day 11.
        for (String e : new String[]{"title:'Late',repeat:0,date:" + at(d10, 23, 30, zone), "title:'Early',repeat:0,date:" + at(d10, 6, 15, zone),
                "title:'Weekly',repeat:" + bit(d11) + ",date:" + at(d4, 7, 0, zone), "title:'Later',repeat:" + bit(d11) + ",date:" + at(d11, 8, 0, zone)})
            server.backend.call("POST", "/api/schedule/create", Backend.headers(parent), json(c + e + "}"));
        // Gone is created and then deleted with date 0, and it must not show on day 10.
        String gone = server.backend.call("POST", "/api/schedule/create", Backend.headers(parent), json(c + "title:'Gone',repeat:0,date:" + at(d10, 12, 0, zone) + "}"))
                .getAsJsonObject("schedule").get("_id").getAsString();
        server.backend.call("POST", "/api/schedule/delete", Backend.headers(parent), json("{schedule:'" + gone + "',date:0}"));

        signIn(parent);
        EventListActivity list = openList(kid);
        pickDay(list, 10);
        waitUntil("day 10: the one-off events, by time", () -> titles(list).equals(Arrays.asList("Early 06:15", "Late 23:30")));
        pickDay(list, 11);
        waitUntil("day 11: the weekly events", () -> titles(list).equals(Arrays.asList("Weekly 07:00", "Later 08:00")));
        String every = Utils.capitalFirstLetter(Utils.getRepeatTime(list, bit(d11)));
        // The repeat text starts with the capitalised weekday description followed by ". ".
        assertTrue(every, text(row(list.findViewById(R.id.event_list), 0), R.id.tv_event_repeat).startsWith(every + ". "));
        pickDay(list, 4);
        // Later has the same weekday bit but starts on day 11, so it is not shown before its
        // start.
        waitUntil("day 4: only the weekly event begun then", () -> titles(list).equals(Arrays.asList("Weekly 07:00")));
        assertFalse(Utils.getRepeatTime(list, bit(d11)).isEmpty());
        // Mask 0 gives an empty text. 10 is the Monday bit 2 plus the Wednesday bit 8, and 127,
        // with all seven bits set, gives the every-day string.
        assertEquals("", Utils.getRepeatTime(list, 0));
        assertEquals("Every Mon, Wed", Utils.getRepeatTime(list, 10));
        assertEquals(list.getString(R.string.repeat_every_day), Utils.getRepeatTime(list, 127));
    }

    static ChatBasicActivity openChat(JsonObject room, Child monitored) throws Exception {
        // The room is converted to an org.json object to build ChatListData. The child extra is
        // added only when a parent opens the child's chat.
        Intent i = new Intent(context(), ChatBasicActivity.class).putExtra(ChatListData.TAG, new ChatListData(new JSONObject(room.toString())));
        if (monitored != null) i.putExtra(Child.TAG, monitored);
        return launch(ChatBasicActivity.class, i);
    }

    /**
     * Scans rows in order and returns the first visible schedule view on either the friend's side
     * or the user's side. It returns null when no such view is laid out and visible.
     */
    static MessageSchedule bubble(ChatBasicActivity chat) {
        RecyclerView rv = chat.findViewById(R.id.recyclerview);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            for (int id : new int[]{R.id.schedule_friend, R.id.schedule_user}) {
                View b = v == null ? null : v.findViewById(id);
                if (b != null && b.getVisibility() == View.VISIBLE) return (MessageSchedule) b;
            }
        }
        return null;
    }

    /** The kinds of the chat's rows (0 text, 2 event, 1000 day). */
    static List<Integer> types(RecyclerView rv) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) l.add(rv.getAdapter().getItemViewType(i));
        return l;
    }

    static View menu(ChatBasicActivity chat, int item) {
        // Clicking the name in the title bar opens a popup menu, and the item is found in the
        // application's latest popup window.
        click(chat, R.id.tv_name);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
    }

    /** A new event's push, tapped on the child's phone, opens the child's list on the event's day. */
    @Test
    public void anEventsPushOpensTheChildsListOnItsDay() throws Exception {
        JsonObject parent = signUp("Eve");
        String zone = "Asia/Taipei";
        Child kid = newChild(parent, "Ely", zone);
        // Tomorrow in Taipei at 0:30. The notice names the child, whose login is then checked for
        // the push.
        LocalDate day = LocalDate.now(ZoneId.of(zone)).plusDays(1);
        server.backend.call("POST", "/api/schedule/create", Backend.headers(parent), json("{child:'" + kid.child._id
                + "',alert:0,voice:0,notice:['" + kid.child._id + "'],title:'Swim',repeat:0,date:" + at(day, 0, 30, zone) + "}"));
        JsonObject kidLogin = TimeRestrictionJobsTest.childLogin(kid);
        signIn(kidLogin);
        FennecHomeActivity home = launch(FennecHomeActivity.class, new Intent(context(), FennecHomeActivity.class));
        RemoteMessage push = PushJobsTest.lastPush(kidLogin);
        // The push is handed to the messaging service directly, then its text is tapped, which
        // opens the event list from the home screen.
        Robolectric.setupService(FennecService.class).onMessageReceived(push);
        PushJobsTest.tap(push.getData().get("text"));
        EventListActivity list = follow(home, EventListActivity.class);
        waitUntil("the event on its day", () -> titles(list).equals(Arrays.asList("Swim 00:30")));
    }

    @Test
    public void reminderSentIntoAChatIsAcceptedFromItsBubble() throws Exception {
        JsonObject parent = signUp("Pam"), sitter = signUp("Sid");
        Child kid = newChild(parent, "Kit", "Europe/Paris");
        String sitterId = sitter.getAsJsonObject("user").get("_id").getAsString();
        // The sitter is invited to a caregiver role, accepts it, and fetches the room with the
        // child; all of this goes to the backend before any screen opens.
        server.backend.call("POST", "/api/child/caregiver/invite", Backend.headers(parent), json("{child:'" + kid.child._id + "',inviteId:'" + sitterId + "'}"));
        server.backend.call("POST", "/api/child/role/accept", Backend.headers(sitter), json("{child:'" + kid.child._id + "'}"));
        JsonObject room = server.backend.call("GET", "/api/chatroom/user/room?targetUserId=" + kid.child._id, Backend.headers(sitter), null).getAsJsonObject("room");

        // the caregiver sends a reminder into the chat with the child
        signIn(sitter);
        ChatBasicActivity chat = openChat(room, null);
        menu(chat, R.id.tv_send_event_reminder).performClick();
        EventAddActivity add = follow(chat, EventAddActivity.class);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date dialog is confirmed with its default date; only the title is set.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the date chosen", () -> !date.isShowing());
        ((EditText) add.findViewById(R.id.et_event_title)).setText("Dentist");
        click(add, R.id.toolbar_tv_right);
        waitUntil("the reminder created", add::isFinishing);
        returnTo(chat, add);
        waitUntil("its bubble in the chat", () -> bubble(chat) != null && text(bubble(chat), R.id.tv_schedule_title).equals("Dentist"));
        ((EditText) chat.findViewById(R.id.et_message)).setText("See you there");
        click(chat, R.id.tv_send);
        // View type 0 is a text row, so this waits for the typed message to be listed.
        waitUntil("the text sent", () -> types(chat.findViewById(R.id.recyclerview)).contains(0));
        // The sitter's chat is closed before the parent signs in.
        chat.finish();

        // a parent looking after the child accepts the reminder from its bubble
        signIn(parent);
        // The parent reaches the room through the child's room list and opens it with the child
        // attached.
        JsonObject parentView = server.backend.call("GET", "/api/chatroom/list/child?childId=" + kid.child._id, Backend.headers(parent), null)
                .getAsJsonArray("rooms").get(0).getAsJsonObject();
        ChatBasicActivity watch = openChat(parentView, kid);
        // The confirm control is visible while the reminder is pending; tapping it must turn the
        // status text to the accepted string.
        waitUntil("the pending reminder", () -> bubble(watch) != null && bubble(watch).findViewById(R.id.tv_schedule_confirm).getVisibility() == View.VISIBLE);
        bubble(watch).findViewById(R.id.tv_schedule_confirm).performClick();
        waitUntil("accepted", () -> text(bubble(watch), R.id.tv_schedule_status).equals(watch.getString(R.string.schedule_status_accept)));
        JsonArray listed = server.backend.call("GET", "/api/schedule/list?child=" + kid.child._id + "&startingFrom="
                + at(LocalDate.now(ZoneId.of("Europe/Paris")), 0, 0, "Europe/Paris"), Backend.headers(parent), null).getAsJsonArray("schedules");
        assertEquals("Dentist", listed.get(0).getAsJsonObject().get("title").getAsString()); // accepted events are listed

        // the room's filter shows its events only
        RecyclerView rv = watch.findViewById(R.id.recyclerview);
        waitUntil("the reminder and the text", () -> types(rv).contains(0) && types(rv).contains(2));
        menu(watch, R.id.tv_show_event_reminder).performClick();
        // With the events-only filter on, the event rows (type 2) remain and the text rows (type
        // 0) are gone.
        waitUntil("the events only", () -> watch.getIsShowScheduleOnly() && types(rv).contains(2) && !types(rv).contains(0));
    }
}
