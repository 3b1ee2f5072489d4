/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here): signs in
 * with a custom token only if the backend stand-in issued it (POST /api/firebase/token), by
 * asking that server (/__auth); the signed-in user's uid is the backend's user _id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.Repo;
import com.google.gson.JsonObject;

public class FirebaseAuth {
    private static final String TAG = FirebaseAuth.class.getSimpleName();
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> done = new TaskCompletionSource<>();
        Thread t = new Thread(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("token", token);
                FirebaseUser user = new FirebaseUser(Repo.request("POST", "/__auth", body.toString()).get("uid").getAsString());
                currentUser = user;
                done.setResult(() -> user);
            } catch (Exception e) {
                done.setException(new Exception("The custom token format is incorrect or it was not issued by the backend: " + e.getMessage(), e));
            }
        }, TAG);
        t.setDaemon(true);
        t.start();
        return done.getTask();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
