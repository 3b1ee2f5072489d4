/*
 * Video-call tests between two friends, Ann on the device and Ben on the backend. The @Before step
 * signs both users up and links them through a friend invite and confirmation. It then signs in as
 * Ann, grants camera and microphone, allows overlays and starts VideoCallService by hand, and
 * @After destroys the service. Ben acts only through backend calls (command, video-call/start).
 * Each user's current signal is read from the Firebase node video-calls/<userId> with a
 * single-value listener, and waitUntil polls until the expected action and sender appear.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.CallRTCActivity;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.VideoCallEvent;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.VideoCallService;
import com.garrirex.messenger.webrtc.CallFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import stubserver.Backend;

/** Video calls signalled through video-calls/<userId>, with the other user acting on the stand-in. */
public class VideoCallJobsTest extends AppTestBase {
    /**
     * Sign-up replies; id reads user._id from them, and Backend.headers takes them to act as that
     * user.
     */
    private JsonObject ann, ben;
    /**
     * The chat room between the two, as the backend returns it; the chat test opens it and the
     * incoming-call test posts its id.
     */
    private JsonObject room;
    private ServiceController<VideoCallService> service;

    @Before
    public void twoFriends() throws Exception {
        ann = signUp("Ann");
        ben = signUp("Ben");
        room = befriend(ann, ben);
        signIn(ann);
        // Granted before any call screen opens, so the screens find the permissions already held.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // The ringtone player's media (the host's decoder)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Android starts the service FennecHomeActivity asks for.
        service = Robolectric.buildService(VideoCallService.class).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    static JsonObject befriend(JsonObject a, JsonObject b) {
        JsonObject invite = new JsonObject();
        invite.addProperty("friend", b.get("account").getAsString());
        // The invite reply's friendDataId is what b confirms, and the same id is used to fetch the
        // room.
        String id = server.backend.call("POST", "/api/friend/invite", Backend.headers(a), invite).get("friendDataId").getAsString();
        JsonObject confirm = new JsonObject();
        confirm.addProperty("friendData", id);
        server.backend.call("POST", "/api/friend/confirm", Backend.headers(b), confirm);
        // The room is fetched as a, with b's user id as the target.
        return server.backend.call("GET", "/api/chatroom/user/room?targetUserId=" + id(b), Backend.headers(a), null).getAsJsonObject("room");
    }

    static String id(JsonObject login) {
        return login.getAsJsonObject("user").get("_id").getAsString();
    }

    /**
     * Posts videoCmd from one user to another; a reply without success true fails the test at
     * once.
     */
    private void command(JsonObject from, JsonObject to, int cmd) {
        JsonObject body = new JsonObject();
        body.addProperty("receiverId", id(to));
        body.addProperty("videoCmd", cmd);
        assertTrue(server.backend.call("POST", "/api/video-call/command", Backend.headers(from), body).get("success").getAsBoolean());
    }

    /** The signal of a user as the database holds it now. */
    private static VideoCallEvent signal(String userId) {
        // Arrays let the anonymous listener hand its result and completion back to this method.
        VideoCallEvent[] out = new VideoCallEvent[1];
        boolean[] done = new boolean[1];
        // A single-value listener fires once with the data now stored and is then removed.
        FirebaseDatabase.getInstance().getReference("video-calls").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue gives null when the node holds no signal; signalled checks for that.
                out[0] = snapshot.getValue(VideoCallEvent.class);
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The method returns only after onDataChange has run; onCancelled leaves done false.
        waitUntil("the signal of " + userId, () -> done[0]);
        return out[0];
    }

    private static boolean signalled(String userId, int action, String from) {
        VideoCallEvent e = signal(userId);
        // True only when a signal exists, has the given action and comes from the given id;
        // calling equals on from keeps a null e.from harmless.
        return e != null && e.action == action && from.equals(e.from);
    }

    @Test
    public void aCallFromTheChatIsAcceptedAndThenHungUpByTheOtherUser() throws Exception {
        ChatListData data = new ChatListData(new JSONObject(room.toString()));
        // Opens the chat as Ann, using the intent that MessageManager builds from the room data.
        ChatBasicActivity chat = launch(ChatBasicActivity.class, MessageManager.getInstance().intentForChatting(context(), data, null, null));
        chat.findViewById(R.id.img_video_camera).performClick();
        CallRTCActivity call = follow(chat, CallRTCActivity.class);

        // Ringing shows up as Ben's node holding action 5 from Ann.
        waitUntil("Ben's phone to ring", () -> signalled(id(ben), 5, id(ann)));
        command(ben, ann, 1);
        // After Ben's command 1, the call screen swaps in CallFragment, whose mute button is
        // pressed next.
        waitUntil("the call controls", () -> call.getSupportFragmentManager().findFragmentById(R.id.call_container) instanceof CallFragment);
        call.findViewById(R.id.button_call_mute).performClick();
        // Muting is checked on the system AudioManager rather than on the button's state.
        assertTrue(((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());

        // Ben's command 3 finishes Ann's call screen, which leaves her own node with action 0.
        command(ben, ann, 3);
        waitUntil("the call to end", call::isFinishing);
        assertEquals(0, signal(id(ann)).action);
    }

    @Test
    public void anIncomingCallRefusedOnTheAcceptingScreen() {
        JsonObject start = new JsonObject();
        start.addProperty("receiverId", id(ann));
        start.addProperty("roomId", room.get("id").getAsString());
        start.addProperty("UUID", "u1");
        // Ben starts a call to Ann in their room with UUID "u1"; nothing is clicked on Ann's side.
        server.backend.call("POST", "/api/video-call/start", Backend.headers(ben), start);

        Intent[] next = new Intent[1];
        // Robolectric records started activities without running them, so the intent is taken from
        // the application shadow and launched by hand.
        waitUntil("the accepting screen", () -> (next[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
        assertEquals(CallRTCActivity.class.getName(), next[0].getComponent().getClassName());
        CallRTCActivity call = launch(CallRTCActivity.class, next[0]);
        call.findViewById(R.id.img_hangup).performClick();
        // Hanging up on the accepting screen leaves Ben's node with action 2 from Ann, and the
        // screen finishes.
        waitUntil("Ben to hear the refusal", () -> signalled(id(ben), 2, id(ann)));
        assertTrue(call.isFinishing());
    }
}
