/*
 * Represents a scheduled event for a child: a time in epoch milliseconds, a title, integer alert,
 * repeat, voice and status codes, and User objects for the child, the initiator, the participants
 * and the notice recipients. The JSON constructor fills fields only from keys that exist, and
 * builds each nested User through User's own JSON constructor. The Parcel methods write and read
 * the same fields in one fixed order; remove_notice is not among them, so it always comes back as
 * an empty list. DATE_COMPARATOR orders schedules by clock time only, through the static
 * getScheduleTime helper.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrirex.messenger.Constant.Constant;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Schedule implements Parcelable {

    public static final String TAG = Schedule.class.getSimpleName();

    /**
     * Epoch milliseconds. The hour and minute helpers and getScheduleTime turn this value into a
     * clock time.
     */
    public long date;
    public ArrayList<User> participant;
    public ArrayList<User> notice;
    public ArrayList<User> remove_notice;

    public String _id;
    public User child;
    public User initiator;
    public String title;
    public String updatedAt;
    public int alert, repeat, voice;
    public int status;

    /**
     * Every list starts empty, and child and initiator start as default Users, so an instance made
     * here can be read without null checks.
     */
    public Schedule(){
        alert = 0;
        repeat = 0;
        voice = 0;
        status = Constant.SCHEDULE_STATUS_NORMAL;
        date = 0;
        notice = new ArrayList<>();
        participant = new ArrayList<>();
        remove_notice = new ArrayList<>();

        _id = "";
        child = new User();
        initiator = new User();
        title = "";
        updatedAt = "";
        alert = 0;
        repeat = 0;
        voice = 0;
        date = 0;
        status = Constant.SCHEDULE_STATUS_NORMAL;
        notice = new ArrayList<>();
        participant = new ArrayList<>();
    }

    protected Schedule(Parcel in) {
        alert = 0;
        repeat = 0;
        voice = 0;
        status = Constant.SCHEDULE_STATUS_NORMAL;
        date = 0;
        notice = new ArrayList<>();
        participant = new ArrayList<>();
        remove_notice = new ArrayList<>();

        // Fields are read in exactly the order writeToParcel writes them. The defaults above only
        // survive for remove_notice, which the Parcel never carries.
        _id = in.readString();
        child = in.readParcelable(User.class.getClassLoader());
        initiator = in.readParcelable(User.class.getClassLoader());
        title = in.readString();
        updatedAt = in.readString();
        alert = in.readInt();
        repeat = in.readInt();
        voice = in.readInt();
        status = in.readInt();
        date = in.readLong();
        // createTypedArrayList uses User.CREATOR to rebuild each element written by
        // writeTypedList.
        notice = in.createTypedArrayList(User.CREATOR);
        participant = in.createTypedArrayList(User.CREATOR);
    }

    /**
     * child and initiator get no defaults here, so they stay null unless their keys are present.
     * getScheduleTime allows for a null child.
     */
    public Schedule(JSONObject data){
        _id = "";
        title = "";
        updatedAt = "";
        alert = 0;
        repeat = 0;
        voice = 0;
        status = Constant.SCHEDULE_STATUS_NORMAL;
        date = 0;
        notice = new ArrayList<>();
        participant = new ArrayList<>();
        remove_notice = new ArrayList<>();

        // A null object yields a schedule with empty lists and a null child and initiator.
        if(data == null) return;

        if(data.has("_id")){
            this._id = data.optString("_id", "");
        }

        if(data.has("title")){
            this.title = data.optString("title", "");
        }

        if(data.has("updatedAt")){
            this.updatedAt = data.optString("updatedAt", "");
        }

        if(data.has("alert")){
            this.alert = data.optInt("alert", 0);
        }

        if(data.has("repeat")){
            this.repeat = data.optInt("repeat", 0);
        }

        if(data.has("voice")){
            this.voice = data.optInt("voice", 0);
        }

        if(data.has("status")){
            // status falls back to SCHEDULE_STATUS_NORMAL, matching the other constructors' default.
            this.status = data.optInt("status", Constant.SCHEDULE_STATUS_NORMAL);
        }

        if(data.has("date")){
            this.date = data.optLong("date", 0);
        }

        if(data.has("child")){
            this.child = new User(data.optJSONObject("child"));
        }

        if(data.has("initiator")){
            this.initiator = new User(data.optJSONObject("initiator"));
        }

        // For a non-object element, optJSONObject returns null, and User's constructor then logs
        // an error and keeps its defaults. The list therefore still gets one entry for each
        // element.
        if(data.has("notice")){
            notice = new ArrayList<>();
            notice.clear();
            JSONArray array = data.optJSONArray("notice");
            for(int i = 0; i < array.length(); i ++){
                User u = new User(array.optJSONObject(i));
                notice.add(u);
            }
        }

        // Elements follow the same rule as notice. remove_notice is never read from JSON.
        if(data.has("participant")){
            participant = new ArrayList<>();
            participant.clear();
            JSONArray array = data.optJSONArray("participant");
            for(int i = 0; i < array.length(); i ++){
                User u = new User(array.optJSONObject(i));
                participant.add(u);
            }
        }

    }

    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    /**
     * Uses the device's default time zone, unlike getScheduleTime, which uses the child's zone.
     */
    public int getScheduleHour(){
        Calendar scheduleTime = Calendar.getInstance();
        scheduleTime.setTimeInMillis(date);
        return scheduleTime.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Follows the same default-zone rule as getScheduleHour and returns a value from 0 to 59.
     */
    public int getScheduleMin(){
        Calendar scheduleTime = Calendar.getInstance();
        scheduleTime.setTimeInMillis(date);
        return scheduleTime.get(Calendar.MINUTE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor. child and initiator are written as
     * nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeParcelable(child, flags);
        dest.writeParcelable(initiator, flags);
        dest.writeString(title);
        dest.writeString(updatedAt);
        dest.writeInt(alert);
        dest.writeInt(repeat);
        dest.writeInt(voice);
        dest.writeInt(status);
        dest.writeLong(date);
        dest.writeTypedList(notice);
        dest.writeTypedList(participant);
    }

    /**
     * Formats date as zero-padded "HH:mm" in the child's zone, or in the device's zone when child
     * is null. TimeZone.getTimeZone falls back to
     * GMT for an unknown or empty id. For example, date 0 gives "00:00".
     */
    private static String getScheduleTime(Schedule schedule){
        Calendar today = Calendar.getInstance();
        today.setTimeZone(schedule.child != null
                ? TimeZone.getTimeZone(schedule.child.timezoneId) : TimeZone.getDefault());
        today.setTimeInMillis(schedule.date);

        int hour = today.get(Calendar.HOUR_OF_DAY);
        int min = today.get(Calendar.MINUTE);

        return String.format("%02d", hour) + ":" + String.format("%02d", min);
    }

    /**
     * Only the "HH:mm" strings are compared, so the calendar day is ignored: a schedule at 08:30
     * tomorrow sorts before one at 09:00 today. Zero padding keeps both strings five characters
     * long, so text order follows clock order.
     */
    public static final Comparator<Schedule> DATE_COMPARATOR = new Comparator<Schedule>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(final Schedule Schedule1, final Schedule Schedule2) {
            return sCollator.compare(getScheduleTime(Schedule1), getScheduleTime(Schedule2));
        }
    };
}
