package com.garrirex.messenger.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrirex.messenger.Activity.ChatBasicActivity;
import com.garrirex.messenger.Activity.FennecHomeActivity;
import com.garrirex.messenger.Activity.FriendJobsTest;
import com.garrirex.messenger.Activity.InitActivity;
import com.garrirex.messenger.Activity.SettingRoleActivity;
import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes of the backend stand-in, handed to FennecService as FCM would, to the screen a tap opens. */
public class PushJobsTest extends AppTestBase {

    /** The last push the stand-in sent to who, as FCM delivers it to the device. */
    public static RemoteMessage lastPush(JsonObject who) {
        // The list's last entry is the latest push sent to this user; a user with no pushes makes
        // pushes.get(-1) throw IndexOutOfBoundsException.
        List<JsonObject> pushes = server.backend.pushes(FriendJobsTest.id(who));
        Map<String, String> data = new HashMap<>();
        // Every field is read as a string, as FCM data payloads are string maps, so a field
        // holding a JSON object would make getAsString throw.
        pushes.get(pushes.size() - 1).entrySet().forEach(e -> data.put(e.getKey(), e.getValue().getAsString()));
        data.remove("to");
        data.remove("_id");
        return new RemoteMessage.Builder("fcm@test").setData(data).build();
    }

    /** Taps the system notification with this text. */
    public static InitActivity tap(String text) {
        // Matches EXTRA_TEXT exactly, and the first match wins; String.valueOf turns a
        // notification without text into "null", so it can only match that literal string.
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                return launch(InitActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        throw new AssertionError("no notification " + text);
    }

    /** The count a badge manager last emitted. */
    static int count(Object badgeManager) {
        // Works on any object with a field named value, and the cast to Integer fails at run time
        // if that field holds another type.
        return ReflectionHelpers.<Integer>getField(badgeManager, "value");
    }

    static String badge(FennecHomeActivity home, int id) {
        // Reads the badgeText field of whatever view has this id, so it returns the text the badge
        // view last stored, not what is drawn.
        return ReflectionHelpers.getField(home.findViewById(id), "badgeText");
    }

    @Test
    public void aChatMessagesPushCountsItAndOpensItsRoom() throws Exception {
        JsonObject ann = signUp("Ann"), bob = signUp("Bob");
        FriendJobsTest.befriend(ann, bob);
        String room = FriendJobsTest.call(ann, "GET", "/api/chatroom/list").getAsJsonArray("rooms").get(0).getAsJsonObject().get("id").getAsString();
        signIn(ann);
        FennecHomeActivity home = FriendJobsTest.home();
        // Waiting for the first emitted count of 0 makes sure the badge manager is running before
        // the push, so the later 1 can only come from this push.
        waitUntil("the first count", () -> count(ReflectionHelpers.getField(home, "messageBadgeNumberManager")) == 0);
        FennecService fcm = Robolectric.setupService(FennecService.class);
        fcm.onNewToken("token-" + System.nanoTime());
        waitUntil("the token on the stand-in", () -> !server.backend.fcmToken(FriendJobsTest.id(ann)).isEmpty());

        // Bob writes a message as the chat does and has the stand-in notify the room
        JsonObject message = new JsonObject(), text = new JsonObject();
        text.addProperty("text", "Hi Ann");
        message.addProperty("fromUserId", FriendJobsTest.id(bob));
        message.addProperty("type", "text");
        message.addProperty("createdAt", System.currentTimeMillis());
        message.add("data", text);
        server.backend.call("PUT", "/__db/room-messages/" + room + "/m1", null, message);
        FriendJobsTest.call(bob, "POST", "/api/notifications", "targetId", room, "type", "chat", "subType", "text", "text", "Hi Ann", "messageId", "m1");
        // FCM delivery is imitated by handing Ann's latest push straight to the service.
        fcm.onMessageReceived(lastPush(ann));
        waitUntil("the unread count on the message tab", () -> "1".equals(badge(home, R.id.img_message)));

        // The tap opens InitActivity, which is followed to ChatBasicActivity; its room id must
        // equal the first room listed for Ann after the friendship.
        ChatBasicActivity chat = follow(tap("Hi Ann"), ChatBasicActivity.class);
        assertEquals(room, chat.getRoomId());
    }

    @Test
    public void aRoleInvitationsPushOpensTheChildsRoles() throws Exception {
        JsonObject ann = signUp("Ann"), cid = signUp("Cid");
        String kim = FriendJobsTest.addChild(cid, "Kim");
        signIn(ann);
        FennecHomeActivity home = FriendJobsTest.home();
        // Here the manager is read through the home screen's notificationBadgeManager field
        // directly instead of by reflection.
        waitUntil("the first count", () -> count(home.notificationBadgeManager) == 0);
        FriendJobsTest.call(cid, "POST", "/api/child/manager/invite", "inviteId", FriendJobsTest.id(ann), "child", kim);
        Robolectric.setupService(FennecService.class).onMessageReceived(lastPush(ann));
        // The right toolbar image shows the mark N once the invitation push has been handled.
        waitUntil("the notification mark", () -> "N".equals(badge(home, R.id.toolbar_img_right)));

        // Ann accepts (the notification list's button) and taps the push
        FriendJobsTest.call(ann, "POST", "/api/child/role/accept", "child", kim);
        // Ann accepts before tapping, and the tap must still lead to SettingRoleActivity with Kim
        // as the child and bemanager as the action in its intent.
        SettingRoleActivity roles = follow(tap("Cid invites you to be manager of Kim"), SettingRoleActivity.class);
        // The parcelled Child must carry the _id that addChild returned for Kim.
        assertEquals(kim, ((Child) roles.getIntent().getParcelableExtra(Child.TAG)).child._id);
        assertEquals("bemanager", roles.getIntent().getStringExtra("action"));
    }
}
