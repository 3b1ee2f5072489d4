/*
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database is not served here):
 * an immutable copy of a node of the stand-in server's tree. Values read as Firebase types:
 * Boolean, Long (whole numbers), Double, String, Map, and List for "0","1",... keyed nodes.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();
    /** Firebase key order: 32-bit integer keys first, numerically, then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private final DatabaseReference ref;
    private final JsonElement value;
    private final boolean queryOrder;

    DataSnapshot(DatabaseReference ref, JsonElement value, boolean queryOrder) {
        this.ref = ref;
        this.value = value;
        this.queryOrder = queryOrder;
    }

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9]\\d{0,9})")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    static JsonElement at(JsonElement node, String path) {
        for (String k : path.split("/")) {
            if (k.isEmpty()) continue;
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(k);
        }
        return node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), at(value, DatabaseReference.clean(path)), false);
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value != null && value.isJsonObject() && value.getAsJsonObject().size() > 0;
    }

    public long getChildrenCount() {
        return hasChildren() ? value.getAsJsonObject().size() : 0;
    }

    /** Children in key order, or in the query's order for a query's snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> l = new ArrayList<>();
        if (!hasChildren()) return l;
        List<String> keys = new ArrayList<>(value.getAsJsonObject().keySet());
        if (!queryOrder) keys.sort(KEYS);
        for (String k : keys) l.add(new DataSnapshot(ref.child(k), value.getAsJsonObject().get(k), false));
        return l;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return plain(value);
    }

    /** Maps the node onto a class the way Gson reads JSON (public fields of beans, boxed types). */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        if (valueType == Object.class || Map.class.isAssignableFrom(valueType) || List.class.isAssignableFrom(valueType))
            return valueType.cast(plain(value));
        // Gson fills the class's fields directly, private ones included, with no setters and no
        // need for a no-argument constructor; the real DataSnapshot maps through public fields and
        // getters and setters, and throws DatabaseException for a class without a no-argument
        // constructor.
        return GSON.fromJson(arrays(value), valueType);
    }

    private static boolean arrayLike(JsonObject o) {
        int max = -1;
        for (String k : o.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max >= 0 && max < 2 * o.size();
    }

    private static JsonElement arrays(JsonElement e) {
        if (e == null || !e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        if (arrayLike(o)) {
            JsonArray a = new JsonArray();
            for (int i = 0, n = maxKey(o); i <= n; i++) a.add(arrays(o.get(String.valueOf(i))));
            return a;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> x : o.entrySet()) out.add(x.getKey(), arrays(x.getValue()));
        return out;
    }

    private static int maxKey(JsonObject o) {
        int m = -1;
        for (String k : o.keySet()) m = Math.max(m, Integer.parseInt(k));
        return m;
    }

    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            String n = p.getAsNumber().toString();
            if (n.matches("-?\\d{1,18}")) return Long.parseLong(n);
            return p.getAsDouble();
        }
        JsonObject o = e.getAsJsonObject();
        if (arrayLike(o)) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i <= maxKey(o); i++) l.add(plain(o.get(String.valueOf(i))));
            return l;
        }
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<String, JsonElement> x : o.entrySet()) m.put(x.getKey(), plain(x.getValue()));
        return m;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
