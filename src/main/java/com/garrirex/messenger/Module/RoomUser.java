/*
 * Stores one user's per-room settings: a mute flag and two message ids, plus a roomId. The JSON
 * constructor reads isMute, finalReadId and deleteMessageId and leaves roomId empty; on null input
 * it returns early with defaults. Only those three fields cross a Parcel, in the order isMute,
 * finalReadId, deleteMessageId, so the write and read sides must change together.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RoomUser implements Parcelable {

    public static final String TAG = RoomUser.class.getSimpleName();

    /**
     * roomId is only set to an empty string here; none of the shown constructors reads it from
     * input.
     */
    public String roomId;
    public boolean isMute;
    public String finalReadId;
    public String deleteMessageId;

    public RoomUser(){
        roomId = "";
        isMute = false;
        finalReadId = "";
        deleteMessageId = "";
    }

    protected RoomUser(Parcel in) {
        // roomId is not part of the parcel
        roomId = "";
        // isMute is written as a single byte, 1 or 0, and any non-zero byte reads back as true.
        isMute = in.readByte() != 0;
        finalReadId = in.readString();
        deleteMessageId = in.readString();
    }

    public RoomUser(JSONObject data){
        roomId = "";
        isMute = false;
        finalReadId = "";
        deleteMessageId = "";

        if(data == null) return;

        if(data.has("isMute")){
            this.isMute = data.optBoolean("isMute", false);
        }

        if(data.has("finalReadId")){
            this.finalReadId = data.optString("finalReadId", "");
        }

        if(data.has("deleteMessageId")){
            this.deleteMessageId = data.optString("deleteMessageId", "");
        }

    }

    public static final Creator<RoomUser> CREATOR = new Creator<RoomUser>() {
        @Override
        public RoomUser createFromParcel(Parcel in) {
            return new RoomUser(in);
        }

        @Override
        public RoomUser[] newArray(int size) {
            return new RoomUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isMute ? 1 : 0));
        dest.writeString(finalReadId);
        dest.writeString(deleteMessageId);
    }

    /**
     * roomId is left out, so settings for two different rooms can print identically.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isMute: ");
        sb.append(isMute);
        sb.append(", ");

        sb.append("finalReadId: ");
        sb.append(finalReadId);
        sb.append(", ");

        sb.append("deleteMessageId: ");
        sb.append(deleteMessageId);

        return sb.toString();
    }
}
