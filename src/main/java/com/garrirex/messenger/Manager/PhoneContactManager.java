/*
 * Reads phone and e-mail rows from the contacts Data table in one query sorted by display name.
 * The rows are folded into one ImportContact per contact id, in the order each id is first seen.
 * getPhoneContactList runs the query on a new thread and posts the list through a main-looper
 * Handler, so the callback runs on the UI thread. The context and callback are fixed at
 * construction.
 */
package com.garrirex.messenger.Manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.garrirex.messenger.Module.ImportContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device address book (needs READ_CONTACTS): one ImportContact per contact, with its
 * display name, phone numbers and e-mail addresses.
 */
public class PhoneContactManager {

    public static final String TAG = PhoneContactManager.class.getSimpleName();

    private final Context context;
    private final OnPhoneContactCallback callback;

    public PhoneContactManager(Context context, OnPhoneContactCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Reads off the UI thread and answers on the UI thread.
     */
    public void getPhoneContactList() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // If readContacts throws, the thread ends and the callback is never posted.
        new Thread(() -> {
            ArrayList<ImportContact> contacts = readContacts();
            handler.post(() -> callback.getPhoneContactListResult(contacts));
        }).start();
    }

    private ArrayList<ImportContact> readContacts() {
        // Keyed by CONTACT_ID so that the several rows of one contact merge. Insertion order
        // follows the DISPLAY_NAME sort of the query.
        LinkedHashMap<String, ImportContact> contacts = new LinkedHashMap<>();
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        // A contact with two numbers and one e-mail yields three rows, and all three carry the
        // same CONTACT_ID.
        String selection = ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?";
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection,
                new String[]{Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}, ContactsContract.Data.DISPLAY_NAME)) {
            // If the query returns null, the loop never runs and an empty list is returned.
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                ImportContact contact = contacts.get(id);
                if (contact == null) {
                    contact = new ImportContact();
                    contact.id = id;
                    // The name comes from the first row seen for this id; a null name becomes "".
                    contact.name = cursor.getString(1) == null ? "" : cursor.getString(1);
                    contacts.put(id, contact);
                }
                String value = cursor.getString(3);
                // Any row that is not the phone type goes to emails, since the selection admits
                // only these two types.
                List<String> values = Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) ? contact.phoneNumbers : contact.emails;
                // Empty values and repeats are skipped, so the same number stored twice on one
                // contact appears once.
                if (!TextUtils.isEmpty(value) && !values.contains(value)) {
                    values.add(value);
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }

    public interface OnPhoneContactCallback {
        void getPhoneContactListResult(ArrayList<ImportContact> alImportContact);
    }
}
