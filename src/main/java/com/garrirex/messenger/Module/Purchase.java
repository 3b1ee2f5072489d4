/*
 * Holds a purchase record as five strings and moves it between JSON, an Android Parcel and a debug
 * string. The JSON constructor starts every field at an empty string and overwrites only the keys
 * present, so a partial object gives a partly filled record. writeToParcel and the Parcel
 * constructor must handle the fields in the same order (id, type, sku, createdAt, updatedAt),
 * because a Parcel is read back by position.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Purchase implements Parcelable {
    public static final String TAG = Purchase.class.getSimpleName();

    public String id;
    public String type;
    public String sku;
    public String createdAt;
    public String updatedAt;

    public Purchase(){
        this.id = "";
        this.type = "";
        this.sku = "";
        this.createdAt = "";
        this.updatedAt = "";
    }

    protected Purchase(Parcel in) {
        id = in.readString();
        type = in.readString();
        sku = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Each key is read with optString, which turns non-string values into text, so {"id": 7} gives
     * id "7". An absent key keeps the empty default.
     */
    public Purchase(JSONObject data){
        id = "";
        type = "";
        sku = "";
        createdAt = "";
        updatedAt = "";

        if(data.has("id")){
            this.id = data.optString("id", "");
        }

        if(data.has("type")){
            this.type = data.optString("type", "");
        }

        if(data.has("sku")){
            this.sku = data.optString("sku", "");
        }

        if(data.has("createdAt")){
            this.createdAt = data.optString("createdAt", "");
        }

        if(data.has("updatedAt")){
            this.updatedAt = data.optString("updatedAt", "");
        }
    }

    /**
     * CREATOR is the static field Android looks up to rebuild Purchase objects and arrays from a
     * Parcel.
     */
    public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in);
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(sku);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }

    /**
     * Produces "id:<id>, type:<type>, sku:<sku>, createdAt:<createdAt>, updatedAt:<updatedAt>",
     * with no space after each colon and no trailing separator.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id:");
        sb.append(id);
        sb.append(", ");

        sb.append("type:");
        sb.append(type);
        sb.append(", ");

        sb.append("sku:");
        sb.append(sku);
        sb.append(", ");

        sb.append("createdAt:");
        sb.append(createdAt);
        sb.append(", ");

        sb.append("updatedAt:");
        sb.append(updatedAt);

        return sb.toString();

    }
}
