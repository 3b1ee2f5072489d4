/*
 * Stand-in for com.google.firebase.database.Query (firebase-database is not served here):
 * listeners on a path of the stand-in server's tree (see Repo), with Firebase's ordering
 * (orderByKey/Child/Value), range filters (startAt/endAt/equalTo) and limits (limitToFirst/Last).
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private String orderBy;
    private JsonElement start, end;
    private String startKey, endKey;
    private boolean hasStart, hasEnd;
    private int limit;
    private boolean fromLast;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.startKey = startKey;
        q.endKey = endKey;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.limit = limit;
        q.fromLast = fromLast;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    // ---- listeners -----------------------------------------------------------------------------

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.INSTANCE.add(new Repo.Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.INSTANCE.add(new Repo.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.INSTANCE.add(new Repo.Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.INSTANCE.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.INSTANCE.remove(this, listener);
    }

    // ---- ordering, ranges, limits --------------------------------------------------------------

    public Query orderByChild(String childPath) {
        Query q = copy();
        // A later orderBy call just replaces the ordering here, while the real Query throws
        // IllegalArgumentException when a second orderBy is combined with the first.
        q.orderBy = DatabaseReference.clean(childPath);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = "$key";
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = "$value";
        return q;
    }

    public Query limitToFirst(int n) {
        Query q = copy();
        // Any n is taken and a later limit replaces this one, with zero or less meaning no limit;
        // the real Query throws IllegalArgumentException for n below 1 or for a second limit.
        q.limit = n;
        q.fromLast = false;
        return q;
    }

    public Query limitToLast(int n) {
        Query q = copy();
        q.limit = n;
        q.fromLast = true;
        return q;
    }

    private Query range(boolean isStart, JsonElement value, String key) {
        Query q = copy();
        // A repeated startAt or endAt overwrites the earlier bound here, while the real Query
        // throws IllegalArgumentException when the same bound is set twice.
        if (isStart) {
            q.hasStart = true;
            q.start = value;
            q.startKey = key;
        } else {
            q.hasEnd = true;
            q.end = value;
            q.endKey = key;
        }
        return q;
    }

    private static JsonElement v(String s) {
        return s == null ? null : new JsonPrimitive(s);
    }

    public Query startAt(String value) { return range(true, v(value), null); }
    public Query startAt(double value) { return range(true, new JsonPrimitive(value), null); }
    public Query startAt(boolean value) { return range(true, new JsonPrimitive(value), null); }
    public Query startAt(String value, String key) { return range(true, v(value), key); }
    public Query endAt(String value) { return range(false, v(value), null); }
    public Query endAt(double value) { return range(false, new JsonPrimitive(value), null); }
    public Query endAt(boolean value) { return range(false, new JsonPrimitive(value), null); }
    public Query endAt(String value, String key) { return range(false, v(value), key); }
    public Query equalTo(String value) { return startAt(value).endAt(value); }
    public Query equalTo(double value) { return startAt(value).endAt(value); }
    public Query equalTo(boolean value) { return startAt(value).endAt(value); }
    public Query equalTo(String value, String key) { return startAt(value, key).endAt(value, key); }

    // ---- evaluation on the tree (used by Repo) -------------------------------------------------

    boolean constrained() {
        return orderBy != null || hasStart || hasEnd || limit > 0;
    }

    JsonElement node(JsonObject root) {
        return DataSnapshot.at(root, path);
    }

    /** The value a value listener sees: the node, or only its matching children in query order. */
    JsonElement result(JsonObject root) {
        JsonElement n = node(root);
        if (!constrained() || n == null) return n;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : entries(n)) o.add(e.getKey(), e.getValue());
        return o.size() == 0 ? null : o;
    }

    private JsonElement sortValue(Map.Entry<String, JsonElement> e) {
        if ("$key".equals(orderBy)) return new JsonPrimitive(e.getKey());
        if ("$value".equals(orderBy)) return e.getValue();
        return orderBy == null ? null : DataSnapshot.at(e.getValue(), orderBy);
    }

    /** Children of n, ordered and filtered as this query says. */
    List<Map.Entry<String, JsonElement>> entries(JsonElement n) {
        List<Map.Entry<String, JsonElement>> l = new ArrayList<>();
        if (n == null || !n.isJsonObject()) return l;
        l.addAll(n.getAsJsonObject().entrySet());
        boolean byKey = orderBy == null || "$key".equals(orderBy);
        Comparator<Map.Entry<String, JsonElement>> c = (a, b) -> DataSnapshot.KEYS.compare(a.getKey(), b.getKey());
        if (!byKey) c = Comparator.<Map.Entry<String, JsonElement>, JsonElement>comparing(this::sortValue, Query::compareValues).thenComparing(c);
        l.sort(c);
        l.removeIf(e -> (hasStart && bound(e, start, startKey, byKey) < 0) || (hasEnd && bound(e, end, endKey, byKey) > 0));
        if (limit > 0 && l.size() > limit) l = new ArrayList<>(fromLast ? l.subList(l.size() - limit, l.size()) : l.subList(0, limit));
        return l;
    }

    private int bound(Map.Entry<String, JsonElement> e, JsonElement value, String key, boolean byKey) {
        // In key order, which also covers no orderBy here, a number or boolean bound is compared
        // as its string form; the real Query rejects a non-string bound under orderByKey with
        // IllegalArgumentException.
        if (byKey) return DataSnapshot.KEYS.compare(e.getKey(), value == null ? "" : value.getAsString());
        int c = compareValues(sortValue(e), value);
        return c != 0 || key == null ? c : DataSnapshot.KEYS.compare(e.getKey(), key);
    }

    /** Firebase order: null, false, true, numbers, strings, objects. */
    static int compareValues(JsonElement a, JsonElement b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(a.getAsDouble(), b.getAsDouble());
        if (ra == 4) return a.getAsString().compareTo(b.getAsString());
        return 0;
    }

    private static int rank(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        if (e.isJsonObject() || e.isJsonArray()) return 5;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (p.getAsBoolean() ? 2 : 1) : p.isNumber() ? 3 : 4;
    }
}
