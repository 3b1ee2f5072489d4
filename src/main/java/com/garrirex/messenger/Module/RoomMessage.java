/*
 * Models one chat message: identifiers, a type string, a long creation time, a deletion flag and a
 * nested MessageData payload. Each constructor first sets defaults, so a missing key never leaves
 * a field null, and the JSON constructor returns early with those defaults on null input. The
 * payload is built by passing the "data" sub-object to MessageData's own JSON constructor, and it
 * is parcelled as a nested Parcelable. writeToParcel and the Parcel constructor share one field
 * order, and the two must change together.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RoomMessage implements Parcelable {

    public static final String TAG = RoomMessage.class.getSimpleName();

    public String id;
    public String fromUserId;
    public String type;
    public long createdAt;
    public boolean isDelete;
    public MessageData data;


    public RoomMessage(){
        id = "";
        fromUserId = "";
        type = "";
        createdAt = 0;
        isDelete = false;

        data = new MessageData();
    }

    protected RoomMessage(Parcel in) {
        id = in.readString();
        fromUserId = in.readString();
        type = in.readString();
        createdAt = in.readLong();
        // The boolean travels as a byte: writeToParcel stores 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        isDelete = in.readByte() != 0;
        // Passing MessageData's class loader lets readParcelable resolve the nested type when the
        // Parcel is unmarshalled.
        data = in.readParcelable(MessageData.class.getClassLoader());
    }

    public RoomMessage(JSONObject message){
        id = "";
        fromUserId = "";
        type = "";
        createdAt = 0;
        isDelete = false;
        data = new MessageData();

        if(message == null) return;

        if(message.has("id")){
            this.id = message.optString("id", "");
        }

        if(message.has("fromUserId")){
            this.fromUserId = message.optString("fromUserId", "");
        }

        if(message.has("type")){
            this.type = message.optString("type", "");
        }

        if(message.has("createdAt")){
            // optLong accepts a number or a numeric string and falls back to 0 otherwise, the same
            // value as the default.
            this.createdAt = message.optLong("createdAt", 0);
        }

        if(message.has("isDelete")){
            this.isDelete = message.optBoolean("isDelete", false);
        }

        // The sub-object goes straight to MessageData. When the key is missing, the empty
        // MessageData created above is kept.
        if(message.has("data")){
            this.data = new MessageData(message.optJSONObject("data"));
        }
    }

    public static final Creator<RoomMessage> CREATOR = new Creator<RoomMessage>() {
        @Override
        public RoomMessage createFromParcel(Parcel in) {
            return new RoomMessage(in);
        }

        @Override
        public RoomMessage[] newArray(int size) {
            return new RoomMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fromUserId);
        dest.writeString(type);
        dest.writeLong(createdAt);
        dest.writeByte((byte) (isDelete ? 1 : 0));
        dest.writeParcelable(data, flags);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("id: ");
        sb.append(id);
        sb.append(", ");

        sb.append("fromUserId: ");
        sb.append(fromUserId);
        sb.append(", ");

        sb.append("type: ");
        sb.append(type);
        sb.append(", ");

        sb.append("createdAt: ");
        sb.append(createdAt);
        sb.append(", ");

        sb.append("isDelete: ");
        sb.append(isDelete);
        sb.append(", ");

        // The payload's own toString is wrapped in braces, and the whole string ends with a
        // trailing space.
        sb.append("data: {");
        sb.append(data.toString());
        sb.append("} ");

        return sb.toString();
    }
}
