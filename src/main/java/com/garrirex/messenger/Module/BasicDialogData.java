/*
 * Carries the texts for a simple dialog (title, one or two messages, positive and negative button
 * labels) plus an optional list of strings, so they can be passed between Android components in a
 * Parcel. Each constructor sets only its own arguments; the other fields stay "" and the list
 * stays empty unless one is supplied. No constructor sets sMessage2, so it is filled only through
 * the Parcel or by direct field access within the package.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BasicDialogData implements Parcelable {

    public static final String TAG = BasicDialogData.class.getSimpleName();


    String sTitle = "";
    String sMessage = "";
    String sMessage2 = "";
    String sPositiveBtn = "";
    String sNegativeBtn = "";

    ArrayList<String> arrayList = new ArrayList<>();

    public BasicDialogData() {
    }

    public BasicDialogData(String sTitle, String sMessage, String sPositiveBtn, String sNegativeBtn) {
        this.sTitle = sTitle;
        this.sMessage = sMessage;
        this.sPositiveBtn = sPositiveBtn;
        this.sNegativeBtn = sNegativeBtn;
    }

    public BasicDialogData(String sMessage, String sPositiveBtn, String sNegativeBtn) {
        this.sMessage = sMessage;
        this.sPositiveBtn = sPositiveBtn;
        this.sNegativeBtn = sNegativeBtn;
    }

    public BasicDialogData(String sTitle, ArrayList<String> arrayList) {
        this.sTitle = sTitle;
        // Keeps the caller's list object itself rather than a copy, so later changes the caller
        // makes show through getArrayList.
        this.arrayList = arrayList;
    }


    /**
     * Read order must mirror writeToParcel: title, message, message2, positive, negative, then
     * the string list.
     */
    public BasicDialogData(Parcel in) {
        sTitle = in.readString();
        sMessage = in.readString();
        sMessage2 = in.readString();
        sPositiveBtn = in.readString();
        sNegativeBtn = in.readString();
        // createStringArrayList builds a new list that matches the writeStringList call in
        // writeToParcel. A null list written there reads back as null.
        arrayList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sTitle);
        dest.writeString(sMessage);
        dest.writeString(sMessage2);
        dest.writeString(sPositiveBtn);
        dest.writeString(sNegativeBtn);
        dest.writeStringList(arrayList);
    }


    public String getsTitle() {
        return sTitle;
    }

    public String getsMessage() {
        return sMessage;
    }

    public String getsMessage2() {
        return sMessage2;
    }

    public String getsPositiveBtn() {
        return sPositiveBtn;
    }

    public String getsNegativeBtn() {
        return sNegativeBtn;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this object.
     */
    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BasicDialogData> CREATOR = new Creator<BasicDialogData>() {
        @Override
        public BasicDialogData createFromParcel(Parcel in) {
            return new BasicDialogData(in);
        }

        @Override
        public BasicDialogData[] newArray(int size) {
            return new BasicDialogData[size];
        }
    };
}
