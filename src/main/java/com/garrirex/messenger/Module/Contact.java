/*
 * Model of one phone-book entry: built from server JSON, turned back into JSON for the import
 * request, and passed between components as a Parcelable. Fields start as empty strings, and photo
 * as null, so a partial object still gives a usable Contact. isCheck is a selection flag that
 * travels in the parcel but never in JSON.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garrirex.messenger.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the phone book on a child's watch. photo stays null until one is chosen, so a
 * contact without a photo sends no "photo" key.
 */
public class Contact implements Parcelable {

    public static final String TAG = Contact.class.getSimpleName();

    public String _id = "";
    public String firstname = "";
    public String lastname = "";
    public String phonenumber = "";
    public String photo = null;
    public boolean isCheck = false;

    public Contact() {
    }

    public Contact(JSONObject data) {
        // A null object leaves every field at its default and only writes a log line.
        if (data == null) {
            Log.e(TAG, "data has no value");
            return;
        }
        if (data.has("_id")) _id = data.optString("_id", "");
        if (data.has("firstname")) firstname = data.optString("firstname", "");
        if (data.has("lastname")) lastname = data.optString("lastname", "");
        if (data.has("phonenumber")) phonenumber = data.optString("phonenumber", "");
        // Once the key is present, photo holds a string rather than null, so toJSONObject will
        // send it.
        if (data.has("photo")) photo = data.optString("photo", "");
    }

    public String getName() {
        // Han script names are written family name first, without a space
        if (Utils.containsHanScript(firstname) || Utils.containsHanScript(lastname)) {
            // For example, firstname "明" and lastname "王" give "王明". Otherwise firstname "Ann"
            // with an empty lastname gives "Ann", because trim drops the trailing space.
            return lastname + firstname;
        }
        return (firstname + " " + lastname).trim();
    }

    /**
     * The body of one contact for the import request: firstname, lastname, photo, phonenumber.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("firstname", firstname);
            jo.put("lastname", lastname);
            // On Android, put with a null value removes the key instead of storing JSON null.
            jo.put("photo", photo);
            jo.put("phonenumber", phonenumber);
        } catch (JSONException e) {
            // If an exception occurs, the partly filled object is still returned.
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A string field that was null when
     * written comes back null.
     */
    protected Contact(Parcel in) {
        _id = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        phonenumber = in.readString();
        photo = in.readString();
        // Any nonzero byte means checked, matching the 1 or 0 written by writeToParcel.
        isCheck = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(phonenumber);
        dest.writeString(photo);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
