/*
 * Stand-in for com.google.firebase.database.ChildEventListener (firebase-database is not served
 * here): called on the main thread with onChildAdded for each existing child, then for each
 * child added, changed or removed. onChildMoved is part of the interface; the stand-in does not
 * report moves.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
