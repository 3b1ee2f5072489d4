/*
 * Pairs an id with a message string and carries the pair through a Parcel, writing _id and then
 * message, and reading them back in that same order.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleItem implements Parcelable {
    public static final String TAG = SimpleItem.class.getSimpleName();

    public String _id;
    public String message;

    public SimpleItem(){
        this._id = "";
        this.message = "";
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected SimpleItem(Parcel in) {
        _id = in.readString();
        message = in.readString();
    }

    /**
     * Both arguments are stored as given, with no defaulting.
     */
    public SimpleItem(String id, String message){
        this._id = id;
        this.message = message;
    }


    public static final Creator<SimpleItem> CREATOR = new Creator<SimpleItem>() {
        @Override
        public SimpleItem createFromParcel(Parcel in) {
            return new SimpleItem(in);
        }

        @Override
        public SimpleItem[] newArray(int size) {
            return new SimpleItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(message);
    }

    /**
     * Labels run straight into the values with no separator, and the result ends with ", ". For
     * example, ("7", "hi") prints as "_id7, messagehi, ".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("_id");
        sb.append(_id);
        sb.append(", ");

        sb.append("message");
        sb.append(message);
        sb.append(", ");

        return sb.toString();

    }
}
