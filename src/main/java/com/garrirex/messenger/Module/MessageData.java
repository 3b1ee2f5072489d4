/*
 * Builds a message payload from JSON or from a Parcel, and flattens it to text for logging. Each
 * of the six fields is set only when its key is present, so a message carries whichever of text,
 * image, voice, sticker, schedule id and doodle flag it was sent with, and the others stay empty
 * or false. The Parcel constructor and writeToParcel share one field order.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Payload of a chat message. Also a Realtime Database bean (public fields, no-arg constructor).
 */
public class MessageData implements Parcelable {

    public static final String TAG = MessageData.class.getSimpleName();

    public String text = "";
    public String imageURL = "";
    public String voiceURL = "";
    public String stickerURL = "";
    public String scheduleId = "";
    public boolean isDoodle = false;

    public MessageData() {
    }

    /**
     * A null object keeps every default.
     */
    public MessageData(JSONObject data) {
        if (data == null) return;
        // Each field is set only when its key exists, so a payload with just "imageURL" keeps text
        // as "".
        if (data.has("text")) text = data.optString("text", "");
        if (data.has("imageURL")) imageURL = data.optString("imageURL", "");
        if (data.has("voiceURL")) voiceURL = data.optString("voiceURL", "");
        if (data.has("stickerURL")) stickerURL = data.optString("stickerURL", "");
        if (data.has("scheduleId")) scheduleId = data.optString("scheduleId", "");
        if (data.has("isDoodle")) isDoodle = data.optBoolean("isDoodle", false);
    }

    /**
     * Reads the five strings, then the doodle byte, in the order writeToParcel writes them. A new
     * field must go to the same position in both methods.
     */
    protected MessageData(Parcel in) {
        text = in.readString();
        imageURL = in.readString();
        voiceURL = in.readString();
        stickerURL = in.readString();
        scheduleId = in.readString();
        isDoodle = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(imageURL);
        dest.writeString(voiceURL);
        dest.writeString(stickerURL);
        dest.writeString(scheduleId);
        dest.writeByte((byte) (isDoodle ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel in) {
            return new MessageData(in);
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
        }
    };

    @Override
    public String toString() {
        // Lists all six fields, empty ones too, so a log line shows which kind of content the
        // message held.
        return "text: " + text + ", imageURL: " + imageURL + ", voiceURL: " + voiceURL + ", stickerURL: " + stickerURL + ", scheduleId: " + scheduleId + ", isDoodle: " + isDoodle;
    }
}
