package com.garrirex.messenger.Module;

import android.util.Log;

import org.json.JSONObject;

/**
 * A row of the server's notification list. data is JSON text with the row's buttons; an object
 * under "data" is kept as its text.
 */
public class Notification {

    public static final String TAG = Notification.class.getSimpleName();

    public String _id = "";
    public String text = "";
    public String photo = "";
    public String data = "";

    public Notification(JSONObject object) {
        if (object == null) {
            Log.e(TAG, "data has no value");
            return;
        }
        if (object.has("_id")) _id = object.optString("_id", "");
        if (object.has("text")) text = object.optString("text", "");
        if (object.has("photo")) photo = object.optString("photo", "");
        if (object.has("data")) data = object.optString("data", "");
    }
}
