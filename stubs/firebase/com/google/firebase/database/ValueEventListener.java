/*
 * Stand-in for com.google.firebase.database.ValueEventListener (firebase-database is not served
 * here): called on the main thread with the whole value at once, then on every change.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
