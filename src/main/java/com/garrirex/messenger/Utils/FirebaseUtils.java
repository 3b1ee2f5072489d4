package com.garrirex.messenger.Utils;

import com.google.firebase.database.DataSnapshot;

public class FirebaseUtils {

    /**
     * The Boolean value of the child key of the snapshot, or fallback when the child is missing or
     * holds no Boolean.
     */
    public static boolean optBoolean(DataSnapshot snapshot, String key, boolean fallback) {
        if (snapshot == null || !snapshot.hasChild(key)) return fallback;
        Object value = snapshot.child(key).getValue();
        return value instanceof Boolean ? (Boolean) value : fallback;
    }
}
