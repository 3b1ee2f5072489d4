/*
 * Summarises one chat room for a list: the room's metadata, its last message, an unread count, two
 * message ids and the room's users. It is built from a server JSON object or with defaults, and
 * travels between components as a Parcel. The Parcel constructor's read order mirrors
 * writeToParcel.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatListData implements Parcelable {

    public static final String TAG = ChatListData.class.getSimpleName();

    public RoomMetaData roomMetaData = new RoomMetaData();
    public RoomMessage lastMessage = new RoomMessage();
    public int unRead;
    public String deleteMessageId;
    public String finalReadId;
    public ArrayList<User> users = new ArrayList<>();

    public ChatListData() {
        roomMetaData = new RoomMetaData();
        lastMessage = new RoomMessage();
        unRead = 0;
        deleteMessageId = "";
        finalReadId = "";
        users = new ArrayList<>();
    }


    /**
     * unRead is read after the two id strings here, not in field declaration order, because
     * writeToParcel writes it there. The typed User list comes last.
     */
    protected ChatListData(Parcel in) {
        roomMetaData = in.readParcelable(RoomMetaData.class.getClassLoader());
        lastMessage = in.readParcelable(MessageData.class.getClassLoader());
        deleteMessageId = in.readString();
        finalReadId = in.readString();
        unRead = in.readInt();
        users = in.createTypedArrayList(User.CREATOR);
    }

    public static final Creator<ChatListData> CREATOR = new Creator<ChatListData>() {
        @Override
        public ChatListData createFromParcel(Parcel in) {
            return new ChatListData(in);
        }

        @Override
        public ChatListData[] newArray(int size) {
            return new ChatListData[size];
        }
    };

    /**
     * deleteMessageId and finalReadId have no field initializer, so they stay null when their keys
     * are missing or data is null. This differs from the empty strings the no-argument constructor
     * sets; unRead stays 0 in the same cases.
     */
    public ChatListData(JSONObject data) {
        if (data != null) {
            // Room metadata is parsed from the whole object, not from a nested key, so room fields
            // sit at the top level beside lastMessage and users.
            roomMetaData = new RoomMetaData(data);
            if (data.has("lastMessage")) {
                lastMessage = new RoomMessage(data.optJSONObject("lastMessage"));
            }
            if (data.has("unRead")) {
                unRead = data.optInt("unRead", 0);
            }
            if (data.has("deleteMessageId")) {
                deleteMessageId = data.optString("deleteMessageId", "");
            }
            if (data.has("finalReadId")) {
                finalReadId = data.optString("finalReadId", "");
            }
            if (data.has("users")) {
                // Each element of the "users" array becomes a User, appended in array order.
                for (int i = 0; i < data.optJSONArray("users").length(); i++) {
                    User user = new User(data.optJSONArray("users").optJSONObject(i));
                    users.add(user);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(roomMetaData, flags);
        dest.writeParcelable(lastMessage, flags);
        dest.writeString(deleteMessageId);
        dest.writeString(finalReadId);
        dest.writeInt(unRead);
        dest.writeTypedList(users);
    }

    /**
     * Nested objects use their own toString. Each user is wrapped in "[ ... ] " inside "users:{
     * ... }".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(roomMetaData.toString()).append(", ");
        sb.append("lastMessage: {").append(lastMessage.toString()).append("}, ");
        sb.append("deleteMessageId: ").append(deleteMessageId).append(", ");
        sb.append("finalReadId: ").append(finalReadId).append(", ");
        sb.append("unRead: ").append(unRead).append(", ");
        sb.append("users:{ ");
        for (User user : users) {
            sb.append("[ ");
            sb.append(user.toString()).append(", ");
            sb.append("] ");
        }
        sb.append("}");
        return sb.toString();
    }
}
