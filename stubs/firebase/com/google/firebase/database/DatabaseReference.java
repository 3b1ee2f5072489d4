/*
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is not served
 * here): a path in the stand-in server's tree; writes go to the server (see Repo) and reach
 * every listener, of this app and of other clients, through the server's versions.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(String path) {
        super(clean(path));
    }

    static String clean(String path) {
        String p = path == null ? "" : path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (p.matches(".*[.#$\\[\\]].*"))
            throw new IllegalArgumentException("Invalid Firebase Database path: " + path);
        return p;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child with a new chronologically ordered key, made the way Firebase makes push ids. */
    public DatabaseReference push() {
        StringBuilder id = new StringBuilder();
        synchronized (lastRandom) {
            long now = System.currentTimeMillis();
            boolean same = now == lastPushTime;
            lastPushTime = now;
            for (int i = 7; i >= 0; i--, now /= 64) id.insert(0, PUSH_CHARS.charAt((int) (now % 64)));
            if (!same) for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            else {
                int i = 11;
                for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
                if (i >= 0) lastRandom[i]++;
            }
            for (int r : lastRandom) id.append(PUSH_CHARS.charAt(r));
        }
        return child(id.toString());
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference("");
    }

    /** Stores a value, map, list or bean (its fields, as Gson writes them); null removes. */
    public Task<Void> setValue(Object value) {
        return Repo.INSTANCE.write("PUT", path, GSON.toJsonTree(value));
    }

    /** Writes several paths relative to this one in one change; a null value removes its path. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> e : update.entrySet()) o.add(clean(e.getKey()), GSON.toJsonTree(e.getValue()));
        return Repo.INSTANCE.write("POST", path, o);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "https://api.example/__db/" + path;
    }
}
