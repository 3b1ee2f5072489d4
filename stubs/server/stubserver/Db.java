/*
 * Stand-in for the Firebase Realtime Database server: one JSON tree with a version counter.
 * Arrays are kept as objects keyed "0","1",... and nulls/empty objects are pruned, as Firebase
 * stores them. Served under /__db (see Backend) to the com.google.firebase.database stand-in,
 * and written by Backend itself (backend.md §3.2).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

class Db {
    final String epoch = UUID.randomUUID().toString();
    private JsonObject root = new JsonObject();
    private long version;

    /**
     * Keys are checked only for . # $ [ ], not for the ASCII control characters or the length over
     * 768 bytes that Firebase also rejects.
     */
    static String[] split(String path) {
        ArrayList<String> out = new ArrayList<>();
        for (String s : (path == null ? "" : path).split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches(".*[.#$\\[\\]].*")) throw new Backend.ApiError("invalidPath", "bad key " + s);
            out.add(s);
        }
        return out.toArray(new String[0]);
    }

    /**
     * Reads give back arrays as objects keyed "0","1",... where Firebase would hand back an array
     * when the keys are mostly sequential integers.
     */
    synchronized JsonElement get(String path) {
        JsonElement e = root;
        for (String k : split(path)) {
            if (!(e instanceof JsonObject)) return null;
            e = ((JsonObject) e).get(k);
        }
        return e == null ? null : e.deepCopy();
    }

    JsonObject obj(String path) {
        JsonElement e = get(path);
        return e instanceof JsonObject ? (JsonObject) e : new JsonObject();
    }

    synchronized void set(String path, JsonElement v) {
        put(split(path), norm(v));
        changed();
    }

    /** Multi-path update: each key of m is a path relative to path. */
    synchronized void update(String path, JsonObject m) {
        for (Map.Entry<String, JsonElement> e : m.entrySet()) put(split(path + "/" + e.getKey()), norm(e.getValue()));
        changed();
    }

    private void changed() {
        version++;
        notifyAll();
    }

    private void put(String[] keys, JsonElement v) {
        if (keys.length == 0) {
            root = v instanceof JsonObject ? (JsonObject) v : new JsonObject();
            return;
        }
        JsonObject[] chain = new JsonObject[keys.length];
        JsonObject o = root;
        for (int i = 0; i < keys.length - 1; i++) {
            chain[i] = o;
            JsonElement c = o.get(keys[i]);
            if (!(c instanceof JsonObject)) {
                if (v == null) return;
                o.add(keys[i], c = new JsonObject());
            }
            o = (JsonObject) c;
        }
        chain[keys.length - 1] = o;
        if (v == null) o.remove(keys[keys.length - 1]);
        else o.add(keys[keys.length - 1], v);
        for (int i = keys.length - 1; i > 0 && chain[i].size() == 0; i--) chain[i - 1].remove(keys[i - 1]);
    }

    static JsonElement norm(JsonElement v) {
        if (v == null || v instanceof JsonNull) return null;
        JsonObject o;
        if (v instanceof JsonArray) {
            o = new JsonObject();
            JsonArray a = (JsonArray) v;
            for (int i = 0; i < a.size(); i++) o.add(String.valueOf(i), a.get(i));
        } else if (v instanceof JsonObject) o = (JsonObject) v;
        else return v;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement n = norm(e.getValue());
            if (n != null) out.add(e.getKey(), n);
        }
        return out.size() == 0 ? null : out;
    }

    /** Waits up to waitMs while the client already holds (epoch, since); then the whole tree. */
    synchronized JsonObject poll(String clientEpoch, long since, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        for (long left; epoch.equals(clientEpoch) && version == since && (left = end - System.currentTimeMillis()) > 0; )
            wait(left);
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("epoch", epoch);
        r.addProperty("version", version);
        r.add("tree", root.deepCopy());
        return r;
    }
}
