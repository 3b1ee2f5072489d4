/*
 * Parses one friendship from server JSON, copies it through Android Parcels, and sorts friends by
 * the nested user's name. The JSON constructor reads each key only when it is present, so a
 * missing key keeps its field default. writeToParcel and the Parcel constructor must handle the
 * seven fields in the same order, because the Parcel carries no field names. NAME_COMPARATOR is
 * the only member that reads through to the nested User.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.Collator;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * A friendship record: the other user plus its state. The server's friends array is also cached
 * as text and re-read with Gson, so the JSON keys are the field names.
 */
public class Friend implements Parcelable {

    public static final String TAG = Friend.class.getSimpleName();

    public String _id = "";
    public boolean confirm = false;
    public boolean isInviter = false;
    // 6-bit approval mask, read through Utils.getFriendStatusList
    public int status = 0;
    public long updatedAt = 0;
    public User friend = new User();
    // client-only: false when the account can no longer be added
    public boolean isActivited = true;

    public Friend() {
    }

    public Friend(JSONObject data) {
        // A null object is logged and every field keeps its default, including the empty User.
        if (data == null) {
            Log.e(TAG, "data has no value");
            return;
        }
        if (data.has("_id")) _id = data.optString("_id", "");
        if (data.has("confirm")) confirm = data.optBoolean("confirm", false);
        if (data.has("isInviter")) isInviter = data.optBoolean("isInviter", false);
        if (data.has("status")) status = data.optInt("status", 0);
        if (data.has("updatedAt")) updatedAt = data.optLong("updatedAt", 0);
        // If "friend" is present but is not an object, optJSONObject yields null and that null is
        // passed to the User constructor.
        if (data.has("friend")) friend = new User(data.optJSONObject("friend"));
    }

    /**
     * Collator.getInstance() takes the default locale once, when the class loads, so a later
     * change of locale does not change this ordering.
     */
    public static final Comparator<Friend> NAME_COMPARATOR = new Comparator<Friend>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Friend f1, Friend f2) {
            return sCollator.compare(f1.friend.getName(), f2.friend.getName());
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Booleans travel as single
     * bytes, and any nonzero byte reads as true.
     */
    protected Friend(Parcel in) {
        _id = in.readString();
        confirm = in.readByte() != 0;
        isInviter = in.readByte() != 0;
        status = in.readInt();
        updatedAt = in.readLong();
        // The nested User is restored with its own class loader, so it comes back as a User
        // parcel, not as a copy of the parent.
        friend = in.readParcelable(User.class.getClassLoader());
        isActivited = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeByte((byte) (confirm ? 1 : 0));
        dest.writeByte((byte) (isInviter ? 1 : 0));
        dest.writeInt(status);
        dest.writeLong(updatedAt);
        dest.writeParcelable(friend, flags);
        dest.writeByte((byte) (isActivited ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers such as readParcelable and getParcelableArrayList build Friend objects
     * through this field.
     */
    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
