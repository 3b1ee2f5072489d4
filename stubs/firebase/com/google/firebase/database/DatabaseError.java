/*
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database is not served here):
 * why a listener was cancelled; the stand-in cancels a listener when the server cannot be read.
 */
package com.google.firebase.database;

public class DatabaseError {
    public static final int NETWORK_ERROR = -24;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
