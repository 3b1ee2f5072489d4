/*
 * Checks the rules of four managers under the shared Robolectric base: MessageManager builds the
 * chat list's rows and applies incoming messages, NotificationBadgeManager counts unseen
 * notifications, ValueUpdateBroadcaster passes a value on to its callbacks, and PermissionChecker
 * asks only for missing permissions. The three static helpers build fixture timestamps, rooms and
 * messages, and each test builds its own data, so no test depends on another's state. Only the
 * permission test touches the Android environment, through a bare activity and the application
 * shadow's granted and denied permissions.
 */
package com.garrirex.messenger.Manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Notification;
import com.garrirex.messenger.Module.RoomMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Rules of the managers the chat list, the badges and the permission requests rest on. */
public class ManagerRulesTest extends AppTestBase {

    /**
     * Builds a local-time instant at the top of the given hour; clear() drops the current time's
     * minutes, seconds and milliseconds so equal arguments always give equal values, and month - 1
     * turns the 1-based month here into Calendar's 0-based one.
     */
    static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    /**
     * Sets only what the chat-list rules read: room id, last message id and time, and delete
     * marker; the fixtures pass an empty string, null or a message id as the marker.
     */
    static ChatListData room(String id, String lastId, long createdAt, String deleteId) {
        ChatListData room = new ChatListData();
        room.roomMetaData.id = id;
        room.lastMessage.id = lastId;
        room.lastMessage.createdAt = createdAt;
        room.deleteMessageId = deleteId;
        return room;
    }

    /**
     * Just an id and a sender, which are what applyNewMessage compares against the room's markers
     * and the current user.
     */
    static RoomMessage message(String id, String from) {
        RoomMessage m = new RoomMessage();
        m.id = id;
        m.fromUserId = from;
        return m;
    }

    /** Rooms without a last message or with it at/before the delete marker are left out; newest first, one date header per day. */
    @Test
    public void chatListRowsAreVisibleRoomsNewestFirstUnderTheirDay() throws Exception {
        // deleted is expected to drop out because its last message m4 is its own delete marker,
        // while afterDelete stays because m6 comes after its marker m1.
        ChatListData morning = room("a", "m3", at(2026, 3, 2, 10), ""),
                evening = room("b", "m5", at(2026, 3, 2, 15), null),
                dayBefore = room("c", "m2", at(2026, 3, 1, 9), ""),
                afterDelete = room("g", "m6", at(2026, 3, 1, 20), "m1"),
                yearBefore = room("h", "m0", at(2025, 3, 1, 12), ""),
                deleted = room("f", "m4", at(2026, 3, 3, 8), "m4");
        // Built from JSON with no last message, so it is expected to be left out.
        ChatListData empty = new ChatListData(new JSONObject("{\"id\":\"e\",\"type\":\"single\"}"));
        // The input is shuffled so that the sort, not the insertion order, decides the rows.
        ArrayList<ChatListData> list = new ArrayList<>(Arrays.asList(dayBefore, empty, morning, deleted, yearBefore, evening, afterDelete));

        // The raw list mixes Long date headers with rooms; each header holds the time of that
        // day's newest room.
        ArrayList rows = MessageManager.getInstance().getTitleMsgList(list);
        // Trace: 2 March gives header 15:00, then evening 15:00 and morning 10:00; 1 March gives
        // header 20:00, then afterDelete and dayBefore 9:00; 1 March a year earlier gets its own
        // header, so days that differ only by year are kept apart.
        assertEquals(Arrays.asList(at(2026, 3, 2, 15), evening, morning, at(2026, 3, 1, 20), afterDelete, dayBefore,
                at(2025, 3, 1, 12), yearBefore), rows);
    }

    /** A newer message becomes the room's last one; it counts as unread only from another user after both markers. */
    @Test
    public void newMessagesInTheChatListCountAsUnreadOnlyFromOthersAfterTheMarkers() {
        ChatListData room = room("r", "m5", 0, "");
        room.finalReadId = "m5";
        // A message whose id equals the current last id is refused.
        assertFalse(MessageManager.applyNewMessage(room, message("m5", "other"), "me"));
        // An older id is refused too, leaving m5 as the last message.
        assertFalse(MessageManager.applyNewMessage(room, message("m4", "other"), "me"));
        assertEquals("m5", room.lastMessage.id);

        // A newer message from the current user is applied but adds nothing to unRead.
        assertTrue(MessageManager.applyNewMessage(room, message("m6", "me"), "me"));
        assertEquals(0, room.unRead);
        // m7 from another user comes after the read marker m5 and there is no delete marker, so
        // unRead becomes 1.
        assertTrue(MessageManager.applyNewMessage(room, message("m7", "other"), "me"));
        assertEquals("m7", room.lastMessage.id);
        assertEquals(1, room.unRead);

        // The newest message delivered when the list is bound, already read or hidden by a delete.
        ChatListData read = room("r2", "", 0, null), hidden = room("r3", "", 0, "m9");
        // read has an empty last id, so m7 counts as newer and is applied, but it equals
        // finalReadId and so stays read.
        read.finalReadId = "m7";
        // With no read marker, only the delete marker m9, which is past m8, keeps m8 from
        // counting.
        hidden.finalReadId = null;
        assertTrue(MessageManager.applyNewMessage(read, message("m7", "other"), "me"));
        assertTrue(MessageManager.applyNewMessage(hidden, message("m8", "other"), "me"));
        // The sum checks both rooms at once: neither counted its message.
        assertEquals(0, read.unRead + hidden.unRead);
    }

    /** Notifications above the one last seen (by id hash) count; none seen yet counts the whole page. */
    @Test
    public void notificationBadgeCountsThoseAboveTheLastSeen() throws Exception {
        List<Notification> page = new ArrayList<>();
        // The page is newest first, n4 down to n1, and each entry has only an _id.
        for (String id : new String[]{"n4", "n3", "n2", "n1"}) page.add(new Notification(new JSONObject().put("_id", id)));
        // With -1, nothing has been seen yet, so all four count.
        assertEquals(4, NotificationBadgeManager.countUnseen(page, -1));
        // Last seen is n2 by its hash, so only n4 and n3 above it count.
        assertEquals(2, NotificationBadgeManager.countUnseen(page, "n2".hashCode()));
        // Last seen is the top entry, so none count.
        assertEquals(0, NotificationBadgeManager.countUnseen(page, "n4".hashCode()));
    }

    /** A new callback gets the value in force; a callback may remove itself while notified without the others missing the value. */
    @Test
    public void broadcasterHandsOnTheCurrentValueAndSurvivesSelfRemoval() {
        // -1 is the value in force until the first emit.
        ValueUpdateBroadcaster<Integer> badge = new ValueUpdateBroadcaster<>(-1);
        List<String> seen = new ArrayList<>();
        ValueUpdateBroadcaster.ValueUpdateCallback<Integer> first = v -> seen.add("first" + v);
        badge.addUpdateCallback(first);
        // Adding the same callback again hands it -1 again (two first-1 entries), yet the single
        // first3 shows it is notified only once per emit.
        badge.addUpdateCallback(first);
        badge.emitValueUpdates(3);
        // Added after 3 was emitted, so it hears 3 at once as once3.
        badge.addUpdateCallback(new ValueUpdateBroadcaster.ValueUpdateCallback<Integer>() {
            @Override
            public void onValueUpdate(Integer v) {
                seen.add("once" + v);
                // Removing itself during the emit of 5 must not make last miss 5; from 6 on, only
                // first and last are notified.
                if (v == 5) badge.removeUpdateCallback(this);
            }
        });
        badge.addUpdateCallback(v -> seen.add("last" + v));
        badge.emitValueUpdates(5);
        badge.emitValueUpdates(6);
        // Each emit notifies callbacks in the order they were added.
        assertEquals(Arrays.asList("first-1", "first-1", "first3", "once3", "last3", "first5", "once5", "last5", "first6", "last6"), seen);
    }

    /** Granted permissions answer at once; a refusal of any requested one is a denial naming it; other request codes are not its own. */
    @Test
    public void permissionCheckerAsksOnlyForMissingPermissions() {
        // A bare Activity is enough for the shadow to record permission requests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        // Camera is granted and the other two are refused in the application shadow, so only those
        // two count as missing.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        PermissionChecker checker = new PermissionChecker();
        List<String> answers = new ArrayList<>();
        PermissionChecker.VerifyPermissionsCallback record = new PermissionChecker.VerifyPermissionsCallback() {
            @Override
            public void onPermissionAllGranted() {
                answers.add("granted");
            }

            @Override
            public void onPermissionDeny(String[] denied) {
                answers.add("denied " + String.join(",", denied));
            }
        };
        // Camera is already granted, so the answer comes at once with no request.
        checker.verifyPermission(activity, Manifest.permission.CAMERA, new PermissionChecker.VerifyPermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                answers.add("granted " + permission);
            }

            @Override
            public void onPermissionDeny(String permission) {
                answers.add("denied " + permission);
            }
        });
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Of the three permissions, only the two refused ones are expected in the request.
        checker.verifyPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS}, record);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // An unknown request code is ignored and records no answer.
        checker.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, new int[]{granted, granted});
        // One denial among the results yields a denial naming READ_CONTACTS only.
        checker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, denied});
        checker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, granted});

        checker.verifyPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, record);
        asked = shadowOf(activity).getLastRequestedPermission();
        checker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted});
        checker.verifyPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, record);
        asked = shadowOf(activity).getLastRequestedPermission();
        // An empty result array, as from a cancelled request, is expected to count as a denial
        // naming the requested permission.
        checker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        // There are six results but four answers: the wrong code adds none, and the repeated
        // all-granted answer to the first request plus the later RECORD_AUDIO grant add a single
        // "granted" between them.
        assertEquals(Arrays.asList("granted " + Manifest.permission.CAMERA, "denied " + Manifest.permission.READ_CONTACTS,
                "granted", "denied " + Manifest.permission.READ_CONTACTS), answers);
    }
}
