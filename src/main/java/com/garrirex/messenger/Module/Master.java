/*
 * Reads one manager entry from server JSON and carries it through Parcels. A missing key leaves
 * its default: "" for major and -1 for relation. The class has no no-arg constructor, so an
 * instance always comes from JSON or from a Parcel.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

/**
 * One manager of a user (an entry of User.masters): the adult's user id and the relation code
 * (20 administrator, 10 parent, 5 caregiver).
 */
public class Master implements Parcelable {

    public static final String TAG = Master.class.getSimpleName();

    public String major = "";
    /**
     * -1 is none of the listed relation codes, so it marks an entry whose relation the server did
     * not send.
     */
    public int relation = -1;

    public Master(JSONObject data) {
        // Null data is logged and both defaults are kept.
        if (data == null) {
            Log.e(TAG, "data has no value");
            return;
        }
        if (data.has("major")) major = data.optString("major", "");
        if (data.has("relation")) relation = data.optInt("relation", -1);
    }

    /**
     * Reads major, then relation, the same order writeToParcel uses.
     */
    protected Master(Parcel in) {
        major = in.readString();
        relation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(major);
        dest.writeInt(relation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Master> CREATOR = new Creator<Master>() {
        @Override
        public Master createFromParcel(Parcel in) {
            return new Master(in);
        }

        @Override
        public Master[] newArray(int size) {
            return new Master[size];
        }
    };

    @Override
    public String toString() {
        return "major: " + major + ", relation: " + relation;
    }
}
