/*
 * Builds a location time frame from server JSON or from a Parcel. It formats the frame's start and
 * end as clock times in UTC through TimeDateFormat. The JSON constructor fills only the keys it
 * finds, and the Parcel constructor reads the six fields in the order writeToParcel writes them.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garrirex.messenger.Utils.TimeDateFormat;

import org.json.JSONObject;

import java.util.TimeZone;

/**
 * A time frame in which an adult may locate a child: begin (UTC millis) for time_continue millis,
 * on the weekdays of the repeat mask, or once with a day offset when repeat is 0. The server
 * names the duration "continue".
 */
public class LocationPermission implements Parcelable {

    public static final String TAG = LocationPermission.class.getSimpleName();

    public String id = "";
    public long begin = 0;
    public long time_continue = 0;
    public int repeat = 0;
    public int offset = 0;
    public boolean active = true;

    public LocationPermission() {
    }

    public LocationPermission(JSONObject data) {
        if (data == null) {
            Log.e(TAG, "data has no value");
            return;
        }
        // "id" wins when both keys are present, "_id" is used otherwise, and the id is empty when
        // neither key is present.
        id = data.optString("id", data.optString("_id", ""));
        if (data.has("begin")) begin = data.optLong("begin", 0);
        if (data.has("continue")) time_continue = data.optLong("continue", 0);
        if (data.has("repeat")) repeat = data.optInt("repeat", 0);
        if (data.has("offset")) offset = data.optInt("offset", 0);
        // A frame without an "active" key counts as active.
        if (data.has("active")) active = data.optBoolean("active", true);
    }

    public String getStartTimeUTC0() {
        // Formats begin in the UTC zone, whatever the device's zone is, so the same frame shows
        // the same time on every device.
        return TimeDateFormat.getTime(begin, TimeZone.getTimeZone("UTC"));
    }

    public String getEndTimeUTC0() {
        // The end is begin plus the duration. For example, begin 28,800,000 (08:00 UTC) plus
        // 7,200,000 ms formats the instant 36,000,000, which is 10:00 UTC.
        return TimeDateFormat.getTime(begin + time_continue, TimeZone.getTimeZone("UTC"));
    }

    /**
     * The read order must match writeToParcel: id, begin, time_continue, repeat, offset, then
     * active as a byte.
     */
    protected LocationPermission(Parcel in) {
        id = in.readString();
        begin = in.readLong();
        time_continue = in.readLong();
        repeat = in.readInt();
        offset = in.readInt();
        active = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(begin);
        dest.writeLong(time_continue);
        dest.writeInt(repeat);
        dest.writeInt(offset);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationPermission> CREATOR = new Creator<LocationPermission>() {
        @Override
        public LocationPermission createFromParcel(Parcel in) {
            return new LocationPermission(in);
        }

        @Override
        public LocationPermission[] newArray(int size) {
            return new LocationPermission[size];
        }
    };
}
