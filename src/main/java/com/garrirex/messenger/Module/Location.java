package com.garrirex.messenger.Module;

/**
 * A fix of a child's watch or phone, kept in SharedPreferences through Gson. type is
 * "location_type_phone" or "location_type_watch"; the timestamp is taken when the fix is made.
 */
public class Location {

    public static final String TAG = Location.class.getSimpleName();

    public String childId;
    public String type;
    public double latitude;
    public double longitude;
    public int accuracy;
    private long timestamp;

    // for Gson
    private Location() {
    }

    public Location(String childId, String type, double latitude, double longitude, int accuracy) {
        this.childId = childId;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
