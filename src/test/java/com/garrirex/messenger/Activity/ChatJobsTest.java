/*
 * Robolectric tests that drive the chat features end to end through the app's own screens against
 * server.backend. The features covered are text messages, history deletion, group creation, a
 * parent reading a child's chat, group membership and renaming, stickers, photos, doodles, voice
 * messages, paging and muting. Most tests sign users up, befriend them with
 * VideoCallJobsTest.befriend, sign in as one user, click through screens, then poll with waitUntil
 * until a view found by find or text, or the backend room data read by roomOf and lastText, shows
 * the result. signIn switches whose session the app uses, so the order of signIn calls and waits
 * matters, as the first test's note on marking read shows.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.Fragment.FragmentTabs;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.MessageData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.function.Predicate;

import stubserver.Backend;

/** Chats between two users on the stand-ins, each seen on the app's own screens. */
public class ChatJobsTest extends AppTestBase {

    /** The first view under root that passes the test, depth first, or null. */
    static View find(View root, Predicate<View> test) {
        // The root is tested before its children, so a matching ViewGroup is returned itself
        // rather than a descendant; a null root, such as a findViewById that found nothing, gives
        // null without calling the predicate.
        if (root == null || test.test(root)) return root;
        if (root instanceof ViewGroup) {
            // Children are searched in index order and the first hit returns at once, so later
            // siblings are never visited.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), test);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View text(View root, String text) {
        // Matching is by substring, so text(row, "1") also matches a row showing "11". isShown
        // requires the view and all its ancestors to be visible, which skips hidden rows and
        // recycled leftovers.
        return find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }

    static JsonObject roomOf(JsonObject login, String roomId) {
        // The list is fetched with the given login's headers, so unRead and lastMessage are that
        // user's view of the room; after Ann's text, Ben's copy has unRead 1.
        JsonArray rooms = server.backend.call("GET", "/api/chatroom/list", Backend.headers(login), null).getAsJsonArray("rooms");
        // A linear search by id; null comes back when the user is not in the room, as Cal is
        // before being added.
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getAsJsonObject().get("id").getAsString().equals(roomId)) return rooms.get(i).getAsJsonObject();
        }
        return null;
    }

    static String lastText(JsonObject room) {
        // A null room or one without lastMessage gives "", so polling conditions built on equals
        // or endsWith stay false instead of throwing. Media tests read lastMessage.type directly
        // rather than data.text.
        return room == null || !room.has("lastMessage") ? "" : room.getAsJsonObject("lastMessage").getAsJsonObject("data").get("text").getAsString();
    }

    static ChatBasicActivity chat(JsonObject room) throws Exception {
        // The Gson object is converted to org.json through its string form because ChatListData is
        // built from a JSONObject.
        ChatListData data = new ChatListData(new JSONObject(room.toString()));
        // The intent comes from MessageManager.intentForChatting, so the chat opens with the same
        // extras as the app's own navigation, with null for the last two arguments.
        return launch(ChatBasicActivity.class, MessageManager.getInstance().intentForChatting(context(), data, null, null));
    }

    /** Ann's chat with the storage its media buttons ask for, its options shown. */
    static ChatBasicActivity chatWithOptions(JsonObject ann, JsonObject room) throws Exception {
        signIn(ann);
        // Permissions are granted on the application shadow so the media buttons' checks pass
        // without a dialog; callers then click img_sticker, img_send_photo or img_pen.
        shadowOf((android.app.Application) context()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatBasicActivity chat = chat(room);
        chat.findViewById(R.id.img_more_options).performClick();
        return chat;
    }

    static void send(String roomId, String text) {
        MessageData data = new MessageData();
        data.text = text;
        // Sent through the app's MessageManager as whichever user is signed in at that moment,
        // without any chat screen open.
        MessageManager.getInstance().sendMessage(context(), roomId, data);
    }

    static android.widget.PopupWindow popup() {
        // The latest popup created anywhere in the app; the tests call this right after clicking
        // tv_name, so it is the room menu just opened.
        return shadowOf((android.app.Application) context()).getLatestPopupWindow();
    }

    /** The home screen as a new process shows it (the tabs are kept in statics until logout). */
    static FennecHomeActivity home() {
        return homeScreen().get();
    }

    static ActivityController<FennecHomeActivity> homeScreen() {
        // Releasing the tabs first makes the new home activity build fresh tab fragments, so a
        // second user does not see the previous user's tabs.
        FragmentTabs.releaseFragments();
        // The controller is returned so a caller can drive the lifecycle, as the muting test does
        // with pause, stop and restart.
        return screen(FennecHomeActivity.class, new Intent());
    }

    @Test
    public void aTextSentInAChatReachesTheOtherUsersListAndChat() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        // befriend returns the one-to-one room JSON that the two users now share.
        JsonObject room = VideoCallJobsTest.befriend(ann, ben);
        String roomId = room.get("id").getAsString();
        signIn(ann);
        ChatBasicActivity chat = chat(room);

        // An empty message has no send button.
        assertNotEquals(View.VISIBLE, chat.findViewById(R.id.tv_send).getVisibility());
        ((EditText) chat.findViewById(R.id.et_message)).setText("Hello Ben");
        chat.findViewById(R.id.tv_send).performClick();
        // Polling with Ben's login proves the message is stored for the recipient, not just shown
        // locally.
        waitUntil("the message in the database", () -> "Hello Ben".equals(lastText(roomOf(ben, roomId))));
        // Ben has not opened the room yet, so exactly one message is unread for him.
        assertEquals(1, roomOf(ben, roomId).get("unRead").getAsInt());
        // Ann's open chat shows it before Ben takes the device; shown later, it would be marked read under Ben's session.
        waitUntil("the message on Ann's screen", () -> text(chat.findViewById(R.id.recyclerview), "Hello Ben") != null);

        signIn(ben);
        FennecHomeActivity home = home();
        home.findViewById(R.id.img_message).performClick();
        // A one-element array lets the polling lambda hand the found row back to the test.
        View[] row = new View[1];
        waitUntil("the room in Ben's chat list", () -> {
            row[0] = find(home.findViewById(R.id.recyclerview_user_message), v -> v.getTag() instanceof Map && text(v, "Hello Ben") != null);
            // Rows are recognised by their Map tag; the "1" is the unread badge, matched as a
            // substring.
            return row[0] != null && text(row[0], "1") != null;
        });
        row[0].performClick();
        // follow picks up the ChatBasicActivity that the row click started from the home screen.
        ChatBasicActivity benChat = follow(home, ChatBasicActivity.class);
        waitUntil("Ann's message on Ben's screen", () -> text(benChat.findViewById(R.id.recyclerview), "Hello Ben") != null);
        // Opening the chat under Ben's session marks the room read, bringing unRead from 1 back to
        // 0.
        waitUntil("the read marker", () -> roomOf(ben, roomId).get("unRead").getAsInt() == 0);
    }

    @Test
    public void deletingTheHistoryFromTheRoomMenuEmptiesTheChat() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        JsonObject room = VideoCallJobsTest.befriend(ann, ben);
        String roomId = room.get("id").getAsString();
        signIn(ann);
        // Sent before the chat opens, so the chat has to load it from history rather than receive
        // it live.
        send(roomId, "Old news");
        ChatBasicActivity chat = chat(room);
        waitUntil("the message in the chat", () -> text(chat.findViewById(R.id.recyclerview), "Old news") != null);

        // Tapping the room name opens the room menu popup.
        chat.findViewById(R.id.tv_name).performClick();
        popup().getContentView().findViewById(R.id.tv_delete_message).performClick();
        // The confirmation dialog is tagged "delete_message" and appears asynchronously, hence the
        // poll before clicking its positive button.
        waitUntil("the question", () -> chat.getSupportFragmentManager().findFragmentByTag("delete_message") != null);
        ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("delete_message")).getDialog().findViewById(R.id.dialog_btn_positive).performClick();
        waitUntil("the empty chat", () -> text(chat.findViewById(R.id.recyclerview), "Old news") == null);
        // Deletion is per user: Ann's copy of the room loses lastMessage while Ben's copy still
        // ends with "Old news".
        assertFalse(roomOf(ann, roomId).has("lastMessage"));
        assertEquals("Old news", lastText(roomOf(ben, roomId)));
    }

    @Test
    public void aNewGroupOpensWithItsFirstSystemMessage() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        VideoCallJobsTest.befriend(ann, ben);
        signIn(ann);
        ActivityController<NewGroupActivity> screen = screen(NewGroupActivity.class, new Intent());
        NewGroupActivity newGroup = screen.get();
        View[] sw = new View[1];
        // Friend rows carry a User tag; Ben is Ann's only friend, so the first such view is his.
        waitUntil("Ben in the friend list", () -> (sw[0] = find(newGroup.findViewById(R.id.recyclerview), v -> v.getTag() instanceof User)) != null);
        sw[0].performClick();
        // coming back to the screen fetches the friends again, and Ben stays picked
        Object picked = sw[0].getTag();
        // Stopping and restarting the same activity mimics leaving and returning to the screen.
        screen.pause().stop().restart().start().resume();
        // A row whose tag is not the saved object shows the list was rebuilt from a new fetch.
        waitUntil("the friends fetched again", () -> (sw[0] = find(newGroup.findViewById(R.id.recyclerview), v -> v.getTag() instanceof User)) != null
                && sw[0].getTag() != picked);
        // The pick must survive the refetch, so the rebuilt row is still checked.
        assertTrue(((Checkable) sw[0]).isChecked());
        ((EditText) newGroup.findViewById(R.id.et_room_name)).setText("Team");
        newGroup.findViewById(R.id.toolbar_tv_right).performClick();
        ChatBasicActivity chat = follow(newGroup, ChatBasicActivity.class);
        // The new room's id is read from the ChatListData extra of the intent that opened the
        // chat.
        String roomId = ((ChatListData) chat.getIntent().getParcelableExtra(ChatListData.TAG)).roomMetaData.id;
        String created = context().getString(R.string.created_a_group);
        // endsWith allows text in front of the created_a_group string in the system message.
        waitUntil("the group and its first message in Ben's list", () -> lastText(roomOf(ben, roomId)).endsWith(created));
        assertEquals("Team", roomOf(ben, roomId).get("name").getAsString());
        waitUntil("the system message in the chat", () -> text(chat.findViewById(R.id.recyclerview), created) != null);
    }

    @Test
    public void aParentReadsAMonitoredChildsChat() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = new JsonObject();
        for (String[] kv : new String[][]{{"account", "kim" + System.nanoTime()}, {"password", "secret1"}, {"confirm", "secret1"},
                {"firstname", "Kim"}, {"nickname", "Kim"}, {"access", "1234"}, {"accessVerify", "1234"}, {"relationship", "mum"}}) kid.addProperty(kv[0], kv[1]);
        // Registered under Pam's session; the new child's _id is read from the response.
        String kimId = server.backend.call("POST", "/api/register/child", Backend.headers(pam), kid).getAsJsonObject("child").get("_id").getAsString();
        // Looks up the one-to-one room between Pam and Kim by target user id.
        String roomId = server.backend.call("GET", "/api/chatroom/user/room?targetUserId=" + kimId, Backend.headers(pam), null).getAsJsonObject("room").get("id").getAsString();
        signIn(pam);
        send(roomId, "Bedtime, Kim");
        waitUntil("the message in Kim's room", () -> "Bedtime, Kim".equals(lastText(roomOf(pam, roomId))));

        // Kim is the only child Pam registered, so element 0 is hers.
        JsonObject child = server.backend.call("GET", "/api/child/list", Backend.headers(pam), null).getAsJsonArray("children").get(0).getAsJsonObject();
        ConversationMonitorActivity monitor = launch(ConversationMonitorActivity.class,
                new Intent().putExtra(Child.TAG, new Child(new JSONObject(child.toString()))));
        // Monitoring is switched on here, before the home screen is opened.
        monitor.findViewById(R.id.switch_monitor).performClick();

        FennecHomeActivity home = home();
        home.findViewById(R.id.img_message).performClick();
        // The child tab is waited for because it is not at once present and shown after the
        // message tab opens.
        waitUntil("the child tab", () -> home.findViewById(R.id.tv_child_message) != null && home.findViewById(R.id.tv_child_message).isShown());
        home.findViewById(R.id.tv_child_message).performClick();
        waitUntil("Kim in the child list", () -> text(home.findViewById(R.id.recyclerview_child_list), "Kim") != null);
        // The first view whose parent is a RecyclerView is the first row itself, Kim's, since she
        // is the only child.
        find(home.findViewById(R.id.recyclerview_child_list), v -> v.getParent() instanceof RecyclerView).performClick();
        ChildMessageListActivity rooms = follow(home, ChildMessageListActivity.class);
        View[] row = new View[1];
        waitUntil("Kim's room", () -> (row[0] = find(rooms.findViewById(R.id.recyclerview_user_message), v -> v.getTag() instanceof Map && text(v, "Bedtime") != null)) != null);
        row[0].performClick();
        // The parent opens Kim's room on a read-only chat screen, ChildChatActivity.
        ChildChatActivity read = follow(rooms, ChildChatActivity.class);
        waitUntil("the message on the parent's screen", () -> text(read.findViewById(R.id.recyclerview), "Bedtime, Kim") != null);
    }
    @Test
    public void aGroupGetsAMemberAndANewNameFromTheRoomMenu() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben"), cal = signUp("Cal");
        VideoCallJobsTest.befriend(ann, ben);
        VideoCallJobsTest.befriend(ann, cal);
        JsonObject body = new JsonObject();
        body.addProperty("name", "Team");
        JsonArray users = new JsonArray();
        users.add(VideoCallJobsTest.id(ben));
        body.add("users", users);
        // The group is created directly through the API with Ben only; Cal is left out to be added
        // through the screens.
        JsonObject room = server.backend.call("POST", "/api/chatroom/group", Backend.headers(ann), body).getAsJsonObject("room");
        String roomId = room.get("id").getAsString();
        signIn(ann);
        // This message gives Cal's list something to show once he joins: before that roomOf is
        // null and lastText is "".
        send(roomId, "Hi team");
        ChatBasicActivity chat = chat(room);

        chat.findViewById(R.id.tv_name).performClick();
        popup().getContentView().findViewById(R.id.tv_add_friend).performClick();
        ChatAddFriendActivity add = follow(chat, ChatAddFriendActivity.class);
        View[] sw = new View[1];
        waitUntil("Cal among the friends", () -> (sw[0] = find(add.findViewById(R.id.recyclerview),
                v -> v.getTag() instanceof User && ((User) v.getTag())._id.equals(VideoCallJobsTest.id(cal)))) != null);
        sw[0].performClick();
        // The toolbar's right button confirms the pick and adds Cal to the group.
        add.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil("Cal in the group", () -> "Hi team".equals(lastText(roomOf(cal, roomId))));

        chat.findViewById(R.id.tv_name).performClick();
        popup().getContentView().findViewById(R.id.tv_change_name).performClick();
        ChangeGroupNameActivity rename = follow(chat, ChangeGroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.et_room_name)).setText("Crew");
        rename.findViewById(R.id.btn_save).performClick();
        // The open chat's title updates to the new name without reopening.
        waitUntil("the new name on the chat", () -> "Crew".equals(((TextView) chat.findViewById(R.id.tv_name)).getText().toString()));
        // The rename is stored for every member, so Ben's copy of the room has the new name too.
        assertEquals("Crew", roomOf(ben, roomId).get("name").getAsString());
    }
    @Test
    public void aStickerIsSentAndALockedSetLeadsToTheShop() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        JsonObject room = VideoCallJobsTest.befriend(ann, ben);
        String roomId = room.get("id").getAsString();
        ChatBasicActivity chat = chatWithOptions(ann, room);
        chat.findViewById(R.id.img_sticker).performClick();
        View panel = chat.findViewById(R.id.sticker_view);
        // The panel needs a laid-out width before it is drawn.
        waitUntil("the sticker panel", () -> panel.isShown() && panel.getWidth() > 0);
        // the screen draws the panel (the stickers need its width)
        panel.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(panel.getWidth(), Math.max(1, panel.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        View[] sticker = new View[1];
        // The first sticker image in the panel is sent.
        waitUntil("the stickers", () -> (sticker[0] = find(panel, v -> v.getId() == R.id.img_sticker_image)) != null);
        sticker[0].performClick();
        waitUntil("the sticker in Ben's list", () -> {
            JsonObject r = roomOf(ben, roomId);
            // Sticker messages are checked by lastMessage.type, since they have no text.
            return r != null && r.has("lastMessage") && "sticker".equals(r.getAsJsonObject("lastMessage").get("type").getAsString());
        });

        // the last set needs eight friends (or a purchase)
        RecyclerView titles = panel.findViewById(R.id.recyclerview);
        // Adapter position 8 is the ninth set title. Scrolling first lets its holder be bound,
        // because findViewHolderForAdapterPosition returns null for unbound positions.
        titles.scrollToPosition(8);
        waitUntil("the sets", () -> titles.findViewHolderForAdapterPosition(8) != null);
        titles.findViewHolderForAdapterPosition(8).itemView.performClick();
        // follow picks up the ShopActivity that the locked set's click started from the chat.
        follow(chat, ShopActivity.class);
    }
    @Test
    public void aPhotoFromTheGalleryIsSentAndShownInTheRoomsPhotos() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        JsonObject room = VideoCallJobsTest.befriend(ann, ben);
        String roomId = room.get("id").getAsString();
        ChatBasicActivity chat = chatWithOptions(ann, room);
        chat.findViewById(R.id.img_send_photo).performClick();
        // The intent the chat started to pick a photo, reused below so the result matches the
        // request.
        Intent pick = nextStarted(chat);
        // the gallery (the host's) hands back a picture
        java.io.File picture = new java.io.File(context().getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A blank 40 by 30 PNG in the cache directory serves as the picked picture.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries a file Uri as its data, as a gallery hands back a chosen image.
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent thumbnail = shadowOf((android.app.Application) context()).getNextStartedService();
        // Robolectric records started services without running them, so ImageService is built from
        // the recorded intent and run here, with flags 0 and start id 1.
        org.robolectric.Robolectric.buildService(com.garrirex.messenger.Service.ImageService.class, thumbnail).create().startCommand(0, 1);
        waitUntil("the photo in Ben's list", () -> {
            JsonObject r = roomOf(ben, roomId);
            return r != null && r.has("lastMessage") && "image".equals(r.getAsJsonObject("lastMessage").get("type").getAsString());
        });

        chat.findViewById(R.id.tv_name).performClick();
        popup().getContentView().findViewById(R.id.tv_photo).performClick();
        CameraRollActivity photos = follow(chat, CameraRollActivity.class);
        android.widget.GridView grid = photos.findViewById(R.id.gridview);
        // Exactly one photo, the one just sent.
        waitUntil("the photo in the room's photos", () -> grid.getChildCount() == 1);
        // Clicking position 0 with id 0 opens that photo.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The preview is a PhotoPreviewFragment added to the camera roll screen.
        waitUntil("the preview", () -> photos.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.garrirex.messenger.DialogFragment.PhotoPreviewFragment));
    }
    @Test
    public void aDoodleDrawnOnTheBoardIsSent() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        JsonObject room = VideoCallJobsTest.befriend(ann, ben);
        String roomId = room.get("id").getAsString();
        ChatBasicActivity chat = chatWithOptions(ann, room);
        chat.findViewById(R.id.img_pen).performClick();
        ViewGroup board = chat.findViewById(R.id.draw_board);
        // The board's first child is the drawing surface; waiting for its height makes the touches
        // land inside it.
        waitUntil("the board", () -> board.isShown() && board.getChildAt(0).getHeight() > 0);
        View paper = board.getChildAt(0);
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        // Three events at times 0, 1 and 2 ms: down at (10,10), move to (30,20), up at (50,30), a
        // short stroke.
        for (int i = 0; i < 3; i++) paper.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i, actions[i], 10 + 20 * i, 10 + 10 * i, 0));
        // The board's send button is found by its visible send text.
        text(board, context().getString(R.string.send)).performClick();
        waitUntil("the doodle in Ben's list", () -> {
            JsonObject r = roomOf(ben, roomId);
            return r != null && r.has("lastMessage") && "doodle".equals(r.getAsJsonObject("lastMessage").get("type").getAsString());
        });
    }
    @Test
    public void aVoiceMessageIsRecordedSentAndPlayed() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        JsonObject room = VideoCallJobsTest.befriend(ann, ben);
        String roomId = room.get("id").getAsString();
        signIn(ann);
        shadowOf((android.app.Application) context()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the player's decoder (the host's) knows a two-second clip
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        ChatBasicActivity chat = chat(room);
        // This button switches the input from typing to voice.
        chat.findViewById(R.id.img_status_change).performClick();
        // Touches go to the inner button that RecordButton exposes.
        View button = ((com.garrirex.messenger.View.RecordButton) chat.findViewById(R.id.btn_record)).getRecordButton();
        waitUntil("the record button", button::isShown);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The press lands one pixel inside the button's top-left corner, in screen coordinates.
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        long down = System.currentTimeMillis();
        // the button is held for over a second (shorter takes are dropped)
        waitUntil("a second of speech", () -> System.currentTimeMillis() - down > 1100);
        // The release is stamped at 2000 ms event time, two seconds after the press.
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        waitUntil("the voice message in Ben's list", () -> {
            JsonObject r = roomOf(ben, roomId);
            return r != null && r.has("lastMessage") && "voice".equals(r.getAsJsonObject("lastMessage").get("type").getAsString());
        });

        View[] voice = new View[1];
        // Only a shown VoiceButton counts, so an unbound or hidden one is skipped.
        waitUntil("the voice message in the chat", () -> (voice[0] = find(chat.findViewById(R.id.recyclerview), v -> v instanceof com.garrirex.messenger.View.VoiceButton && v.isShown())) != null);
        voice[0].performClick();
        // The expected label uses the app's own formatter on 2000 ms, so it matches what the
        // button displays.
        String length = com.garrirex.messenger.Utils.TimeDateFormat.getMinSecondTime(2000);
        waitUntil("the clip playing", () -> text(voice[0], length) != null);
    }
    @Test
    public void olderMessagesPageInAtTheTopOfTheChat() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        JsonObject room = VideoCallJobsTest.befriend(ann, ben);
        signIn(ann);
        for (int i = 0; i < 30; i++) send(room.get("id").getAsString(), String.format("Line %02d", i));
        // Waiting on the last line ensures all thirty are stored before the chat opens.
        waitUntil("the last line stored", () -> "Line 29".equals(lastText(roomOf(ben, room.get("id").getAsString()))));
        ChatBasicActivity chat = chat(room);
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        waitUntil("the newest page", () -> text(list, "Line 29") != null);
        // Fewer than 30 items means only the newest page was loaded.
        assertTrue(list.getAdapter().getItemCount() < 30);
        waitUntil("the first line paged in", () -> {
            // Each poll scrolls to the top again, which pages in older messages until the first
            // line is bound.
            list.scrollToPosition(0);
            return text(list, "Line 00") != null;
        });
    }
    @Test
    public void aRoomMutedFromTheChatListSendsNoMorePushes() throws Exception {
        JsonObject ann = signUp("Ann"), ben = signUp("Ben");
        String roomId = VideoCallJobsTest.befriend(ann, ben).get("id").getAsString();
        String benId = VideoCallJobsTest.id(ben);
        signIn(ann);
        send(roomId, "First");
        // The backend records pushes per user; Ann's first message produces one for Ben.
        waitUntil("a push for the first message", () -> server.backend.pushes(benId).size() == 1);

        signIn(ben);
        ActivityController<FennecHomeActivity> screen = homeScreen();
        FennecHomeActivity home = screen.get();
        home.findViewById(R.id.img_message).performClick();
        View[] row = new View[1];
        waitUntil("the room in the list", () -> (row[0] = find(home.findViewById(R.id.recyclerview_user_message), v -> v.getTag() instanceof Map)) != null);
        // the room's setting is answered only once the app is in the background; its options show on the way back
        synchronized (server.backend) {
            row[0].performLongClick();
            screen.pause().saveInstanceState(new Bundle()).stop();
        }
        // The options dialog fragment is kept while the screen is stopped.
        waitUntil("the options kept", () -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
        // Returning to the foreground shows the options once the setting has been answered.
        screen.restart().start().resume();
        String off = context().getString(R.string.message_list_turn_off_notification);
        waitUntil("the room's options", () -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment && f.getView() != null && text(f.getView(), off) != null));
        home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment && f.getView() != null)
                .map(f -> text(f.getView(), off)).filter(v -> v != null).findFirst().get().performClick();
        // The room's notification switch reads false for Ben once the mute is stored.
        waitUntil("the room muted", () -> !server.backend.call("GET", "/api/notifications/settings/" + roomId, Backend.headers(ben), null).get("switch").getAsBoolean());

        signIn(ann);
        send(roomId, "Second");
        waitUntil("the second message stored", () -> "Second".equals(lastText(roomOf(ben, roomId))));
        // Still one push: Ann's second message produced none for the muted room.
        assertEquals(1, server.backend.pushes(benId).size());
    }
}
