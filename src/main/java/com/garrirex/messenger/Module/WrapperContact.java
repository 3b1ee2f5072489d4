package com.garrirex.messenger.Module;

/**
 * Wraps a Contact so that a Set keeps one contact per phone number.
 */
public class WrapperContact {

    private final Contact contact;

    public WrapperContact(Contact contact) {
        this.contact = contact;
    }

    public Contact unwrap() {
        return contact;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WrapperContact && contact.phonenumber.equals(((WrapperContact) o).contact.phonenumber);
    }

    @Override
    public int hashCode() {
        return contact.phonenumber.hashCode();
    }
}
