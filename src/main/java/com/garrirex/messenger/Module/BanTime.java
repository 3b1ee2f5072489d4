/*
 * Describes a blocked time window for a child, with the list of app keys it covers, and decides
 * whether the current moment falls inside it. Instances come from a server JSON object, from a
 * Parcel, or from a default that starts and ends at midnight today with six default app keys.
 * writeToParcel and the Parcel constructor share one field order. In isAtBanTime an inactive
 * window never matches, repeat 0 compares absolute timestamps, and a non-zero repeat is a weekday
 * bitmask compared by time of day. getBanTime and getBanTimeUTC0 render the same window in the
 * device zone or in UTC.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garrirex.messenger.Utils.TimeDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BanTime implements Parcelable {

    public static final String TAG = BanTime.class.getSimpleName();
    public static final String TAG_ADD_TASK = "add.task";

    public String _id = "";
    public String child = "";
    public String title = "";
    public long startTime = 0;
    public long endTime = 0;
    public boolean active;
    /**
     * Zero means a one-off window; otherwise it is a bitmask with Sunday 0x01, Monday 0x02 and so
     * on up to Saturday 0x40, as tested in isAtBanTime.
     */
    public int repeat;
    public boolean isSchool;
    /**
     * Only the value 1 matters to isAtBanTime, where it shifts a one-off window forward by one
     * day.
     */
    public int offset;
    /**
     * The no-argument constructor, and JSON without an "apps" array, fill this with the same six
     * default keys.
     */
    public List<String> apps;

    public BanTime() {
        active = false;
        repeat = 0;
        isSchool = false;
        offset = 0;
        apps = new ArrayList<>();

        // Today in the device time zone with hour and minute set to 0; startTime and endTime are
        // both taken from it, so the default window starts out empty.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 00);

        this._id = "";
        this.child = "";
        this.title = "";
        this.startTime = cal.getTimeInMillis();
        this.endTime = cal.getTimeInMillis();
        this.active = false;
        this.repeat = 0;
        this.isSchool = false;
        this.offset = 0;
        this.apps.add("phone");
        this.apps.add("sms");
        this.apps.add("fennec_messenger");
        this.apps.add("camera");
        this.apps.add("games");
        this.apps.add("calculator");

    }

    /**
     * Scalar fields are reset first so they have known values even when data is null; in that case
     * only an error is logged and apps stays empty. Keys found in data overwrite fields, and
     * missing keys keep the defaults.
     */
    public BanTime(JSONObject data) {
        active = false;
        repeat = 0;
        isSchool = false;
        offset = 0;
        apps = new ArrayList<>();

        if (data != null) {
            if (data.has("_id")) {
                _id = data.optString("_id", "");
            }
            if (data.has("child")) {
                child = data.optString("child", "");
            }
            if (data.has("title")) {
                title = data.optString("title", "");
            }
            if (data.has("startTime")) {
                startTime = data.optLong("startTime", 0);
            }
            if (data.has("endTime")) {
                endTime = data.optLong("endTime", 0);
            }
            if (data.has("active")) {
                active = data.optBoolean("active", false);
            }
            if (data.has("repeat")) {
                repeat = data.optInt("repeat", 0);
            }
            if (data.has("isSchool")) {
                isSchool = data.optBoolean("isSchool", false);
            }
            if (data.has("offset")) {
                offset = data.optInt("offset", 0);
            }
            apps.clear();

            // optJSONArray returns null when "apps" is absent or is not an array, which brings in
            // the six defaults. A present but empty array gives an empty list.
            JSONArray appArray = data.optJSONArray("apps");
            if (appArray != null) {
                for (int i = 0; i < appArray.length(); i++) {
                    apps.add(appArray.optString(i));
                }
            } else {
                apps.add("phone");
                apps.add("sms");
                apps.add("fennec_messenger");
                apps.add("camera");
                apps.add("games");
                apps.add("calculator");
            }
        } else {
            Log.e(TAG, "data has no value");
        }
    }

    protected BanTime(Parcel in) {
        active = false;
        repeat = 0;
        isSchool = false;
        offset = 0;
        apps = new ArrayList<>();

        _id = in.readString();
        child = in.readString();
        title = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        active = in.readByte() != 0;
        repeat = in.readInt();
        isSchool = in.readByte() != 0;
        offset = in.readInt();
        // Fills the fresh list in place. This read must stay last because writeToParcel writes the
        // list last.
        in.readStringList(apps);
    }

    public static final Creator<BanTime> CREATOR = new Creator<BanTime>() {
        @Override
        public BanTime createFromParcel(Parcel in) {
            return new BanTime(in);
        }

        @Override
        public BanTime[] newArray(int size) {
            return new BanTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(child);
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(repeat);
        dest.writeByte((byte) (isSchool ? 1 : 0));
        dest.writeInt(offset);
        dest.writeStringList(apps);
    }

    public String getBanTime() {
        // Formats both ends in the device's default zone and joins them as title, a space, start,
        // "~", end.
        return title + " " + TimeDateFormat.getTime(startTime, TimeZone.getDefault()) + "~" + TimeDateFormat.getTime(endTime, TimeZone.getDefault());
    }

    public String getBanTimeUTC0() {
        return title + " " + TimeDateFormat.getTime(startTime, TimeZone.getTimeZone("UTC")) + "~" + TimeDateFormat.getTime(endTime, TimeZone.getTimeZone("UTC"));
    }

    public static boolean isAtBanTime(BanTime ban_time) {
        boolean active = ban_time.active;
        int repeat = ban_time.repeat;
        long startTime = ban_time.startTime;
        long endTime = ban_time.endTime;
        int offset = ban_time.offset;

        if (!active) {
            return false;
        }

        TimeZone localTimeZone = TimeZone.getDefault();
        TimeZone targetTimeZone = TimeZone.getTimeZone("UTC");

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis()); // utc 0
        // nowTime is the epoch time shifted by the default zone's current offset. For example, in
        // a UTC+9 zone a moment at 10:00 UTC becomes the value for 19:00 UTC, so the one-off check
        // compares the stored bounds against local wall-clock time.
        long nowTime = System.currentTimeMillis() + localTimeZone.getOffset(System.currentTimeMillis()); // local time

        // The weekday is read from now in the Calendar's default zone.
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);

        if (repeat == 0) {// 하루만 금지
            if (offset == 1) {
                // offset 1 moves both bounds 86,400,000 ms (one day) later. Bounds are exclusive
                // on both sides, so a nowTime equal to a bound does not match.
                if (startTime + (24 * 60 * 60 * 1000) < nowTime && nowTime < endTime + (24 * 60 * 60 * 1000)) {
                    return true;
                }
            } else {
                if (startTime < nowTime && nowTime < endTime) {
                    return true;
                }
            }

        } else { // 요일별로 반복
            // The empty branches only let a matching weekday fall through to the time check. For
            // example, repeat 0x3E (Monday to Friday) passes on a Wednesday but returns false on a
            // Sunday, because bit 0x01 is clear.
            if (dayOfWeek == Calendar.MONDAY && (repeat & 0x02) > 0) {
            } else if (dayOfWeek == Calendar.TUESDAY && (repeat & 0x04) > 0) {
            } else if (dayOfWeek == Calendar.WEDNESDAY && (repeat & 0x08) > 0) {
            } else if (dayOfWeek == Calendar.THURSDAY && (repeat & 0x10) > 0) {
            } else if (dayOfWeek == Calendar.FRIDAY && (repeat & 0x20) > 0) {
            } else if (dayOfWeek == Calendar.SATURDAY && (repeat & 0x40) > 0) {
            } else if (dayOfWeek == Calendar.SUNDAY && (repeat & 0x01) > 0) {
            } else {
                return false;
            }

            // The stored start and end are read as hour, minute and second in UTC, so only their
            // time of day counts here, not their date.
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startTime);
            startCal.setTimeZone(targetTimeZone);

            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(endTime);
            endCal.setTimeZone(targetTimeZone);

            // Each time of day becomes seconds since midnight, e.g. 08:30:15 gives 8*3600 + 30*60
            // + 15 = 30615. The comparison below is strict on both sides.
            int nowHourMinSecond = now.get(Calendar.HOUR_OF_DAY) * 60 * 60 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
            int startHourMinSecond = startCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + startCal.get(Calendar.MINUTE) * 60 + startCal.get(Calendar.SECOND);
            int endHourMinSecond = endCal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + endCal.get(Calendar.MINUTE) * 60 + endCal.get(Calendar.SECOND);

            if (startHourMinSecond < nowHourMinSecond && nowHourMinSecond < endHourMinSecond) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // A one-line debug form of every field, with apps printed in List.toString format.
        final StringBuffer sb = new StringBuffer("{");
        sb.append("_id:").append(_id);
        sb.append(", child:").append(child);
        sb.append(", title:").append(title);
        sb.append(", startTime:").append(startTime);
        sb.append(", endTime:").append(endTime);
        sb.append(", active:").append(active);
        sb.append(", repeat:").append(repeat);
        sb.append(", isSchool:").append(isSchool);
        sb.append(", offset:").append(offset);
        sb.append(", apps:").append(apps);
        sb.append('}');
        return sb.toString();
    }

}
