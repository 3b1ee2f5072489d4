/*
 * Carries one address-book contact between Android components as a Parcelable. writeToParcel
 * writes id, name, phone numbers and e-mails in that order, and the protected constructor, reached
 * through CREATOR, reads them back in the same order. Any new field has to be added to both
 * methods at the same position.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the device address book: its contact id, display name, phone numbers and e-mails.
 */
public class ImportContact implements Parcelable {

    public static final String TAG = ImportContact.class.getSimpleName();

    public String id = "";
    public String name = "";
    public List<String> phoneNumbers = new ArrayList<>();
    public List<String> emails = new ArrayList<>();

    public ImportContact() {
    }

    protected ImportContact(Parcel in) {
        id = in.readString();
        name = in.readString();
        // createStringArrayList builds a new list, and it returns null if a null list was written,
        // so the list fields can be null after unparcelling.
        phoneNumbers = in.createStringArrayList();
        emails = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeStringList(phoneNumbers);
        dest.writeStringList(emails);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImportContact> CREATOR = new Creator<ImportContact>() {
        @Override
        public ImportContact createFromParcel(Parcel in) {
            return new ImportContact(in);
        }

        @Override
        public ImportContact[] newArray(int size) {
            return new ImportContact[size];
        }
    };
}
