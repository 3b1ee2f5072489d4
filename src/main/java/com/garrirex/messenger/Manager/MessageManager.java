package com.garrirex.messenger.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garrirex.messenger.Activity.ChatBasicActivity;
import com.garrirex.messenger.Api.ApiMessageCallback;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.MessageData;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.Utils;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat engine over the Realtime Database. Messages live at room-messages/<roomId>/<messageId>
 * (RoomMessage: id, fromUserId, type, createdAt, isDelete, data). Message ids are push ids, so key
 * order is time order. Per-user read and delete markers go to the chat service, which also pushes
 * new messages to the other room members.
 */
public class MessageManager {

    public static final String TAG = MessageManager.class.getSimpleName();

    private static MessageManager mInstance = null;

    private OnDatabaseCallback onDatabaseCallback;
    private Query newMessageQuery;
    private ChildEventListener newMessageListener;

    // The chat list shown by MessageListFragment, and one listener per room on its newest message
    private ArrayList<ChatListData> chatList;
    private OnMessageUpdate onMessageUpdate;
    private String myUserId = "";
    private final Map<Query, ChildEventListener> chatListListeners = new LinkedHashMap<>();

    public static synchronized MessageManager getInstance() {
        if (mInstance == null) {
            mInstance = new MessageManager();
        }
        return mInstance;
    }

    public DatabaseReference getDataBase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    private DatabaseReference roomMessages(String roomId) {
        return getDataBase().child("room-messages").child(roomId);
    }

    //================================ 聊天界面 ================================

    public void setOnDatabaseCallback(OnDatabaseCallback callback) {
        onDatabaseCallback = callback;
    }

    public void removeOnDatabaseCallback() {
        onDatabaseCallback = null;
    }

    /**
     * The newest count messages, oldest first.
     */
    public void getLastBatchMessages(String roomId, int count) {
        final OnDatabaseCallback callback = onDatabaseCallback;
        roomMessages(roomId).orderByKey().limitToLast(count).addListenerForSingleValueEvent(new SingleValueListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Dropped when the screen that asked has gone in the meantime.
                if (callback != null && callback == onDatabaseCallback) {
                    callback.onLastBatchMessages(toMessages(snapshot));
                }
            }
        });
    }

    /**
     * The count messages before beforeMessageId, oldest first, followed by beforeMessageId itself,
     * which the callers drop from the end of the batch.
     */
    public void getOldMessages(String roomId, int count, String beforeMessageId) {
        final OnDatabaseCallback callback = onDatabaseCallback;
        roomMessages(roomId).orderByKey().endAt(beforeMessageId).limitToLast(count + 1).addListenerForSingleValueEvent(new SingleValueListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (callback != null && callback == onDatabaseCallback) {
                    callback.onOldMessages(toMessages(snapshot));
                }
            }
        });
    }

    /**
     * Every schedule message of the room, oldest first.
     */
    public void getScheduleMessages(String roomId) {
        final OnDatabaseCallback callback = onDatabaseCallback;
        roomMessages(roomId).orderByChild("type").equalTo("schedule").addListenerForSingleValueEvent(new SingleValueListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (callback != null && callback == onDatabaseCallback) {
                    callback.onScheduleMessages(toMessages(snapshot));
                }
            }
        });
    }

    /**
     * Delivers each message after afterMessageId as it arrives; "" or null delivers every message
     * of the room. Replaces the previous new-message listener.
     */
    public void setNewMessageValueListener(String roomId, String afterMessageId) {
        removeNewMessageValueListener();
        final String after = afterMessageId == null ? "" : afterMessageId;
        newMessageQuery = after.isEmpty() ? roomMessages(roomId).orderByKey() : roomMessages(roomId).orderByKey().startAt(after);
        newMessageListener = new ChildAddedListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // startAt includes the anchor, which the screen already shows.
                if (!snapshot.getKey().equals(after) && onDatabaseCallback != null) {
                    onDatabaseCallback.onNewMessage(toMessage(snapshot));
                }
            }
        };
        newMessageQuery.addChildEventListener(newMessageListener);
    }

    public void removeNewMessageValueListener() {
        if (newMessageQuery != null) {
            newMessageQuery.removeEventListener(newMessageListener);
        }
        newMessageQuery = null;
        newMessageListener = null;
    }

    public void sendMessage(Context context, String roomId, MessageData messageData) {
        sendMessage(context, roomId, messageData, true);
    }

    /**
     * Stores the message under a new push id. Once it is stored, the other room members get a
     * push (only when notifyMembers is set: a guardian's schedule for their own child is announced
     * by the schedule itself).
     */
    public void sendMessage(final Context context, final String roomId, final MessageData messageData, final boolean notifyMembers) {
        DatabaseReference ref = roomMessages(roomId).push();
        final RoomMessage message = new RoomMessage();
        message.id = ref.getKey();
        message.fromUserId = SharedPreferenceUtils.getUserID(context);
        message.type = getMessageType(messageData);
        message.createdAt = System.currentTimeMillis();
        message.data = messageData;
        Log.d(TAG, "sendMessage roomId=" + roomId + " " + message);
        ref.setValue(message).addOnSuccessListener(result -> {
            if (notifyMembers) {
                // Only a text message has a text; the others get the push's default text.
                ApiMessageCallback.getInstance().postMessageNotification(context, roomId, message.type,
                        "text".equals(message.type) ? messageData.text : null, message.id);
            }
        });
    }

    /**
     * A "system" row (drawn centred in the chat) reading "<userName> <message>". No push.
     */
    public void sendSysMessage(Context context, String roomId, String userName, String message) {
        DatabaseReference ref = roomMessages(roomId).push();
        RoomMessage roomMessage = new RoomMessage();
        roomMessage.id = ref.getKey();
        roomMessage.fromUserId = "system";
        roomMessage.type = "text";
        roomMessage.createdAt = System.currentTimeMillis();
        roomMessage.data.text = userName + " " + message;
        ref.setValue(roomMessage);
    }

    public void updateScheduleFromID(String roomId, String messageId, String scheduleId) {
        roomMessages(roomId).child(messageId).child("data").child("scheduleId").setValue(scheduleId);
    }

    static String getMessageType(MessageData data) {
        if (!TextUtils.isEmpty(data.scheduleId)) return "schedule";
        if (!TextUtils.isEmpty(data.voiceURL)) return "voice";
        if (!TextUtils.isEmpty(data.stickerURL)) return "sticker";
        if (!TextUtils.isEmpty(data.imageURL)) return data.isDoodle ? "doodle" : "image";
        return "text";
    }

    //================================ 已读 / 删除记录 ================================

    /**
     * Marks everything up to lastMessage as read, on the server and in the cached and shown chat
     * lists.
     */
    public void setRoomUserFinalReadMessageId(Context context, String roomId, RoomMessage lastMessage) {
        NetworkService.postSetFinalReadMsgId(context, roomId, lastMessage.id);
        updateRoom(context, roomId, room -> {
            room.finalReadId = lastMessage.id;
            room.unRead = 0;
        });
    }

    /**
     * Hides the room's history up to messageId for this user. On success the cached chat list and
     * message list already reflect it when callback.onSuccess runs.
     */
    public void setRoomUserDeleteMessageId(Context context, String roomId, String messageId, ApiCallBacks callback) {
        NetworkService.postDeleteMsgId(context, roomId, messageId).done(result -> {
            updateRoom(context, roomId, room -> {
                room.deleteMessageId = messageId;
                room.unRead = 0;
            });
            SharedPreferenceUtils.setMessageList(context, new ArrayList<>(), roomId);
            JSONObject response = null;
            try {
                response = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSuccess(ApiConstant.POST_DELETE_MSG_ID, response);
        }).fail(e -> callback.onFailure(ApiConstant.POST_DELETE_MSG_ID, e.getMessage(), context));
    }

    private interface RoomChange {
        void apply(ChatListData room);
    }

    private void updateRoom(Context context, String roomId, RoomChange change) {
        ArrayList<ChatListData> cached = SharedPreferenceUtils.getChatList(context);
        ChatListData room = findRoom(cached, roomId);
        if (room != null) {
            change.apply(room);
            SharedPreferenceUtils.setChatList(context, cached);
        }
        room = findRoom(chatList, roomId);
        if (room != null) {
            change.apply(room);
            if (onMessageUpdate != null) onMessageUpdate.getNewMessage(chatList);
        }
    }

    private static ChatListData findRoom(ArrayList<ChatListData> list, String roomId) {
        if (list != null) {
            for (ChatListData room : list) {
                if (room.roomMetaData.id.equals(roomId)) return room;
            }
        }
        return null;
    }

    //================================ 聊天列表 ================================

    /**
     * The rows of the chat list: rooms with a visible last message, newest first, each day's run
     * preceded by its date header (a Long, the first room's lastMessage.createdAt). Rooms without
     * messages, or whose last message is at or before the user's delete marker, are left out.
     */
    public ArrayList getTitleMsgList(ArrayList<ChatListData> list) {
        ArrayList<ChatListData> rooms = new ArrayList<>();
        for (ChatListData room : list) {
            if (room.lastMessage != null && !TextUtils.isEmpty(room.lastMessage.id) && isAfter(room.lastMessage.id, room.deleteMessageId)) {
                rooms.add(room);
            }
        }
        Collections.sort(rooms, (a, b) -> Long.compare(b.lastMessage.createdAt, a.lastMessage.createdAt));
        ArrayList titled = new ArrayList();
        Calendar day = null;
        for (ChatListData room : rooms) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(room.lastMessage.createdAt);
            if (day == null || c.get(Calendar.YEAR) != day.get(Calendar.YEAR) || c.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
                titled.add(room.lastMessage.createdAt);
                day = c;
            }
            titled.add(room);
        }
        return titled;
    }

    /**
     * Replaces the bound chat list (e.g. after a room rename) and shows it.
     */
    public void setListData(ArrayList<ChatListData> list) {
        chatList = list;
        if (onMessageUpdate != null) onMessageUpdate.getNewMessage(list);
    }

    /**
     * Follows the newest message of every room in list. A message newer than the room's last
     * message becomes its last message, and counts as unread when another user sent it after the
     * read and delete markers. Each change hands the whole list to callback.
     */
    public void bindChatListData(Activity activity, ArrayList<ChatListData> list, OnMessageUpdate callback) {
        detachChatListData();
        chatList = list;
        onMessageUpdate = callback;
        myUserId = SharedPreferenceUtils.getUserID(activity);
        for (ChatListData data : list) {
            final String roomId = data.roomMetaData.id;
            Query query = roomMessages(roomId).orderByKey().limitToLast(1);
            ChildEventListener listener = new ChildAddedListener() {
                @Override
                public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                    ChatListData room = findRoom(chatList, roomId);
                    if (room != null && onMessageUpdate != null && applyNewMessage(room, toMessage(snapshot), myUserId)) {
                        onMessageUpdate.getNewMessage(chatList);
                    }
                }
            };
            chatListListeners.put(query, listener);
            query.addChildEventListener(listener);
        }
    }

    static boolean applyNewMessage(ChatListData room, RoomMessage message, String myUserId) {
        if (room.lastMessage != null && message.id.compareTo(room.lastMessage.id) <= 0) {
            return false;
        }
        room.lastMessage = message;
        if (!message.fromUserId.equals(myUserId) && isAfter(message.id, room.finalReadId) && isAfter(message.id, room.deleteMessageId)) {
            room.unRead++;
        }
        return true;
    }

    private static boolean isAfter(String messageId, String markerId) {
        return markerId == null || messageId.compareTo(markerId) > 0;
    }

    public void detachChatListData() {
        for (Map.Entry<Query, ChildEventListener> entry : chatListListeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        chatListListeners.clear();
        chatList = null;
        onMessageUpdate = null;
    }

    //================================ 手表设备 ================================

    public void getUserDeviceList(String userId, OnDeviceListCallback callback) {
        readStrings(userId, "watchDeviceIds", list -> callback.OnDeviceListCallback(list));
    }

    public void getUserDeviceProdtNames(String userId, OnDeviceProdtNameCallback callback) {
        readStrings(userId, "watchProductNames", list -> callback.OnDeviceProdtNameCallback(list));
    }

    // The values under watch-settings/<userId>/<key>, in key order
    private void readStrings(String userId, String key, OnDeviceListCallback result) {
        getDataBase().child("watch-settings").child(userId).child(key).addListenerForSingleValueEvent(new SingleValueListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ArrayList<String> list = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    if (child.getValue() != null) list.add(String.valueOf(child.getValue()));
                }
                result.OnDeviceListCallback(list);
            }
        });
    }

    //================================ 进入聊天 ================================

    public void startChatting(Context context, ChatListData chatListData, ArrayList<Child> childList, Constant.FenColor color) {
        context.startActivity(intentForChatting(context, chatListData, childList, color));
    }

    /**
     * Without a colour, the room takes the colour of its row in the chat list built from list.
     */
    public void startChatting(Context context, ArrayList<ChatListData> list, ChatListData chatListData, ArrayList<Child> childList, Constant.FenColor color) {
        if (color == null) {
            int position = 0;
            for (Object row : getTitleMsgList(list)) {
                if (row instanceof ChatListData) {
                    if (((ChatListData) row).roomMetaData.id.equals(chatListData.roomMetaData.id)) break;
                    position++;
                }
            }
            color = Utils.getListColor(position);
        }
        startChatting(context, chatListData, childList, color);
    }

    /**
     * Opens ChatBasicActivity on the room. A single room with one of childList's children also
     * passes that Child, which turns on the guardian features (devices, locating).
     */
    public Intent intentForChatting(Context context, ChatListData chatListData, ArrayList<Child> childList, Constant.FenColor color) {
        Intent intent = new Intent(context, ChatBasicActivity.class).putExtra(ChatListData.TAG, chatListData);
        if (childList != null && "single".equals(chatListData.roomMetaData.type)) {
            for (Child child : childList) {
                if (chatListData.roomMetaData.authorizedUsers.contains(child.child._id)) {
                    intent.putExtra(Child.TAG, child);
                    break;
                }
            }
        }
        if (color != null) intent.putExtra("color", color);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    //================================ 工具 ================================

    private static RoomMessage toMessage(DataSnapshot snapshot) {
        RoomMessage message = snapshot.getValue(RoomMessage.class);
        if (message == null) message = new RoomMessage();
        if (TextUtils.isEmpty(message.id)) message.id = snapshot.getKey();
        if (message.data == null) message.data = new MessageData();
        return message;
    }

    private static ArrayList<RoomMessage> toMessages(DataSnapshot snapshot) {
        ArrayList<RoomMessage> messages = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            messages.add(toMessage(child));
        }
        return messages;
    }

    private abstract static class SingleValueListener implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e(TAG, "onCancelled " + databaseError.getMessage());
        }
    }

    private abstract static class ChildAddedListener implements ChildEventListener {
        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e(TAG, "onCancelled " + databaseError.getMessage());
        }
    }

    public interface OnDatabaseCallback {
        void onLastBatchMessages(ArrayList<RoomMessage> roomMessages);

        void onNewMessage(RoomMessage roomMessage);

        void onOldMessages(ArrayList<RoomMessage> oldMessages);

        void onScheduleMessages(ArrayList<RoomMessage> roomMessages);
    }

    public interface OnDeviceListCallback {
        void OnDeviceListCallback(ArrayList<String> deviceList);
    }

    public interface OnDeviceProdtNameCallback {
        void OnDeviceProdtNameCallback(ArrayList<String> deviceProdtNameList);
    }

    public interface OnMessageUpdate {
        void getNewMessage(ArrayList<ChatListData> listDataList);
    }
}
