package com.garrirex.messenger.Utils;

import com.garrirex.messenger.Module.Contact;

import java.util.ArrayList;

public class ContactUtils {

    /**
     * The first contact of the list with this phone number, or null.
     */
    public static Contact findContactByNumber(ArrayList<Contact> contacts, String phoneNumber) {
        for (Contact contact : contacts) {
            if (contact.phonenumber != null && contact.phonenumber.equals(phoneNumber)) return contact;
        }
        return null;
    }
}
