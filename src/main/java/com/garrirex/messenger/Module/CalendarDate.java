/*
 * Pairs an int date with a millisecond time value so both can travel in a Parcel, the int written
 * before the long; the no-argument constructor zeroes both.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarDate implements Parcelable {

    public int date;
    public long timeMillis;

    public CalendarDate() {
        this.date = 0;
        this.timeMillis = 0;
    }

    protected CalendarDate(Parcel in) {
        date = in.readInt();
        timeMillis = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(date);
        dest.writeLong(timeMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CalendarDate> CREATOR = new Creator<CalendarDate>() {
        @Override
        public CalendarDate createFromParcel(Parcel in) {
            return new CalendarDate(in);
        }

        @Override
        public CalendarDate[] newArray(int size) {
            return new CalendarDate[size];
        }
    };
}
