/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served here): the
 * signed-in user; its uid is the backend stand-in's user _id.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
