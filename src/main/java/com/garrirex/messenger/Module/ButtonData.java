/*
 * Describes a button: its text and key plus an endpoint, method and body string. It is built from
 * a JSONObject, from JSON text, or empty, and is passed between components as a Parcel. Both JSON
 * constructors apply the same key-by-key rule. The Parcel constructor reads the five strings in
 * the order writeToParcel writes them.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonData implements Parcelable {

    public static final String TAG = ButtonData.class.getSimpleName();
    public static final String CONFIRM = "confirm";
    public static final String CANCEL = "cancel";

    public String text = "";
    public String key = "";
    public String endpoint = "";
    public String method = "";
    public String body = "";

    public ButtonData() {
        this.text = "";
        this.key = "";
        this.endpoint = "";
        this.method = "";
        this.body = "";
    }

    /**
     * Each key present in data overwrites its field, and a missing key leaves "", so a partial
     * object still yields non-null strings.
     */
    public ButtonData(JSONObject data) {
        if (data.has("text")) {
            text = data.optString("text", "");
        }
        if (data.has("key")) {
            key = data.optString("key", "");
        }
        if (data.has("endpoint")) {
            endpoint = data.optString("endpoint", "");
        }
        if (data.has("method")) {
            method = data.optString("method", "");
        }
        if (data.has("body")) {
            body = data.optString("body", "");
        }
    }

    /**
     * Parses stringObject first. If it is not valid JSON, the exception is logged and every field
     * stays "", so the caller gets an empty button rather than an exception.
     */
    public ButtonData(String stringObject) {
        try {
            JSONObject data = new JSONObject(stringObject);
            if (data.has("text")) {
                text = data.optString("text", "");
            }
            if (data.has("key")) {
                key = data.optString("key", "");
            }
            if (data.has("endpoint")) {
                endpoint = data.optString("endpoint", "");
            }
            if (data.has("method")) {
                method = data.optString("method", "");
            }
            if (data.has("body")) {
                body = data.optString("body", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "ButtonData stringObject error");
        }
    }

    protected ButtonData(Parcel in) {
        text = in.readString();
        key = in.readString();
        endpoint = in.readString();
        method = in.readString();
        body = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
        parcel.writeString(key);
        parcel.writeString(endpoint);
        parcel.writeString(method);
        parcel.writeString(body);
    }

    /**
     * Lists all five fields as name:value pairs, each followed by ", " including the last, e.g.
     * "text:OK, key:confirm, ... body:x, ".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("text:").append(text).append(", ");
        sb.append("key:").append(key).append(", ");
        sb.append("endpoint:").append(endpoint).append(", ");
        sb.append("method:").append(method).append(", ");
        sb.append("body:").append(body).append(", ");
        return sb.toString();
    }

    /**
     * Required by Parcelable so Android can rebuild ButtonData objects and arrays from a Parcel.
     */
    public static final Creator<ButtonData> CREATOR = new Creator<ButtonData>() {
        @Override
        public ButtonData createFromParcel(Parcel in) {
            return new ButtonData(in);
        }

        @Override
        public ButtonData[] newArray(int size) {
            return new ButtonData[size];
        }
    };
}
