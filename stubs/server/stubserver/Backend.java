/*
 * Stand-in for our backend's API (chat-service.example, api.example, api.kidtime.example) as
 * shared/backend.md describes it: an in-memory store of JSON records and a table of handlers,
 * routed by method and path on any of the three hosts. Every reply is a JSON object with
 * `success`; errors are {success:false, errorType, message}. Signed-in calls are checked by the
 * `account`/`accounttoken` headers. It writes the Realtime Database values that the real backend
 * writes (backend.md §3.2) into Db, and serves Db under /__db, Firebase custom-token checks under
 * /__auth, the mail it "sends" under /__mail and uploads under /files/.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Backend {
    private static final String TAG = Backend.class.getSimpleName();
    static final Gson GSON = new Gson();
    static final String FILES_URL = "https://chat-service.example/files/";
    static final String[] ROLES = {"master", "manager", "caregiver"};
    static final int[] RELATIONS = {20, 10, 5};

    final Db db = new Db();
    private final File files;
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int salt = random.nextInt();
    private int seq;
    /** Server configuration served by /api/system/config and /api/system/version. */
    public final JsonObject config = new JsonObject();

    static class ApiError extends RuntimeException {
        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }

        ApiError(String type, String message) {
            this(400, type, message);
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, JsonObject o) {
            return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        JsonObject run(Req r) throws Exception;
    }

    private static class Route {
        String method;
        String[] segs;
        boolean auth;
        Handler h;
    }

    /** One request: query, JSON body and path variables merged into `in`; `me` is the caller. */
    static class Req {
        JsonObject in = new JsonObject();
        JsonObject me;
        String myId, token, method;
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();

        String s(String k) { return Backend.s(in, k); }
        long l(String k, long d) { return Backend.l(in, k, d); }
        boolean b(String k, boolean d) { return Backend.b(in, k, d); }
        boolean has(String k) { return in.has(k) && !in.get(k).isJsonNull(); }
        String need(String k) {
            String v = s(k);
            if (v.isEmpty()) throw new ApiError("parameterNotFound", k + " is required");
            return v;
        }
    }

    Backend(File files) {
        this.files = files;
        config.addProperty("videoCallUrl", "https://call-host.example");
        config.addProperty("minVersion", "0");
        config.addProperty("latestVersion", "0");
        routes();
    }

    // ---- JSON and store helpers ----------------------------------------------------------------

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String k, long d) {
        String v = s(o, k);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try { return (long) Double.parseDouble(v); } catch (NumberFormatException e2) { return d; }
        }
    }

    static boolean b(JsonObject o, String k, boolean d) {
        String v = s(o, k);
        return v.isEmpty() ? d : v.equals("true") || v.equals("1");
    }

    static List<String> strs(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) out.add(e.getAsString());
        return out;
    }

    static JsonArray arr(List<String> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static ApiError err(String type, String message) {
        return new ApiError(type, message);
    }

    static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static String now() {
        return Instant.now().toString();
    }

    private Map<String, JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
    }

    private String newId() {
        return String.format("%08x%08x%08x", (int) (System.currentTimeMillis() / 1000), salt, ++seq);
    }

    private String secret() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    private JsonObject insert(String table, JsonObject o) {
        if (!o.has("_id")) o.addProperty("_id", newId());
        t(table).put(s(o, "_id"), o);
        return o;
    }

    /** A child's guardian: relation 20 administrator, 10 manager, 5 caregiver; unconfirmed while invited. */
    private JsonObject insertRole(String child, String adult, int relation, String relationship, boolean confirm) {
        JsonObject role = new JsonObject();
        role.addProperty("child", child);
        role.addProperty("adult", adult);
        role.addProperty("relation", relation);
        role.addProperty("relationship", relationship);
        role.addProperty("confirm", confirm);
        return insert("roles", role);
    }

    private JsonObject get(String table, String id) {
        return t(table).get(id);
    }

    private JsonObject need(String table, String id, String errorType) {
        JsonObject o = get(table, id);
        if (o == null) throw new ApiError(404, errorType, table + " " + id + " not found");
        return o;
    }

    private List<JsonObject> all(String table, Predicate<JsonObject> p) {
        return t(table).values().stream().filter(p).collect(Collectors.toList());
    }

    private void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k));
    }

    /** Public mail outbox: what the server "sent" to an address (verification codes, passwords). */
    public synchronized List<JsonObject> mails(String to) {
        return all("mails", m -> s(m, "to").equalsIgnoreCase(to));
    }

    /** The FCM pushes the server would have sent to a user (chat, role invitations, new events). */
    public synchronized List<JsonObject> pushes(String userId) {
        return all("pushes", p -> s(p, "to").equals(userId));
    }

    /** The FCM token a user's device registered (/api/user/fcmtoken), or "". */
    public synchronized String fcmToken(String userId) {
        return s(get("users", userId), "fcmToken");
    }

    private void callSignal(String to, int action, String from, String roomId) {
        JsonObject ev = new JsonObject();
        ev.addProperty("action", action);
        ev.addProperty("from", from);
        ev.addProperty("roomId", roomId);
        db.set("video-calls/" + to, ev);
    }

    /** The feedback and log uploads a user sent (/api/system/feedback). */
    public synchronized List<JsonObject> feedback(String userId) {
        return all("feedback", f -> s(f, "user").equals(userId));
    }

    /** An endpoint called in-process, as the app would call it; headers holds account/accounttoken. */
    public JsonObject call(String method, String pathAndQuery, JsonObject headers, JsonObject body) {
        Map<String, List<String>> h = new HashMap<>();
        if (headers != null) headers.entrySet().forEach(e -> h.put(e.getKey(), List.of(e.getValue().getAsString())));
        h.put("Content-type", List.of("application/json"));
        try {
            Reply r = handle(method, URI.create(pathAndQuery), h, body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(r.bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs an adult up as the app does (verify, the mailed code, register): {account, accountToken, user}. */
    public JsonObject signUp(String email, String password, String nickname) {
        JsonObject v = new JsonObject();
        v.addProperty("email", email);
        v.addProperty("password", password);
        v.addProperty("confirm", password);
        v.addProperty("language", "en");
        call("POST", "/api/verify", null, v);
        List<JsonObject> m = mails(email);
        JsonObject r = new JsonObject();
        r.addProperty("email", email);
        r.addProperty("nickname", nickname);
        r.addProperty("firstname", nickname);
        r.addProperty("lastname", "");
        r.addProperty("gender", 1);
        r.addProperty("verification", m.isEmpty() ? "" : s(m.get(m.size() - 1), "code"));
        return call("POST", "/api/register", null, r);
    }

    /** The headers of a signed-in call for a sign-up/login reply. */
    public static JsonObject headers(JsonObject login) {
        JsonObject h = new JsonObject();
        h.addProperty("account", s(login, "account"));
        h.addProperty("accounttoken", s(login, "accountToken"));
        return h;
    }

    // ---- dispatch -------------------------------------------------------------------------------

    Reply handle(String method, URI uri, Map<String, List<String>> headers, byte[] body) throws Exception {
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        try {
            if (path.startsWith("/__db")) return Reply.json(200, db(method, path.substring(5), q, body));
            if (path.startsWith("/files/")) {
                File f = new File(files, new File(path.substring(7)).getName());
                if (!f.isFile()) throw new ApiError(404, "dataNotExist", "no file");
                String n = f.getName();
                return new Reply(200, n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".png") ? "image/png" : "image/jpeg",
                        Files.readAllBytes(f.toPath()));
            }
            Route route = null;
            Req r = new Req();
            r.method = method;
            for (Route x : routes) if (x.method.equals(method) && match(x.segs, path, r.in)) { route = x; break; }
            if (route == null) throw new ApiError(404, "actionNotAvailable", method + " " + path + " is not served");
            q.forEach((k, v) -> { if (!r.in.has(k)) r.in.addProperty(k, v); });
            String ct = String.valueOf(first(headers, "Content-type"));
            if (ct.startsWith("multipart/form-data")) multipart(ct, body, r);
            else if (ct.startsWith("application/x-www-form-urlencoded"))
                query(new String(body, StandardCharsets.UTF_8)).forEach(r.in::addProperty);
            else if (body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> r.in.add(en.getKey(), en.getValue()));
            }
            synchronized (this) {
                if (route.auth) signIn(r, first(headers, "account"), first(headers, "accounttoken"));
                return Reply.json(200, route.h.run(r));
            }
        } catch (ApiError e) {
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("errorType", e.type);
            o.addProperty("message", e.getMessage());
            return Reply.json(e.status, o);
        }
    }

    private static String first(Map<String, List<String>> h, String k) {
        for (Map.Entry<String, List<String>> e : h.entrySet())
            if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isEmpty()) return e.getValue().get(0);
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static boolean match(String[] segs, String path, JsonObject vars) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (p.length != segs.length) return false;
        Map<String, String> v = new HashMap<>();
        for (int i = 0; i < p.length; i++) {
            if (segs[i].startsWith("{")) v.put(segs[i].substring(1, segs[i].length() - 1), p[i]);
            else if (!segs[i].equals(p[i])) return false;
        }
        v.forEach(vars::addProperty);
        return true;
    }

    private static void multipart(String ct, byte[] body, Req r) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            String data = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            if (head.contains("filename=")) {
                r.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                r.fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else if (!head.equals(part)) r.in.addProperty(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private JsonObject db(String method, String path, Map<String, String> q, byte[] body) throws Exception {
        JsonElement v = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        switch (method) {
            case "GET":
                if (!path.replace("/", "").isEmpty()) return ok("value", db.get(path));
                long since = q.containsKey("since") ? Long.parseLong(q.get("since")) : -1;
                return db.poll(q.get("epoch"), since, Math.min(25000, Long.parseLong(q.getOrDefault("wait", "0"))));
            case "PUT": db.set(path, v); break;
            case "POST":
                if (v == null || !v.isJsonObject()) throw err("unexpectedValue", "update needs an object");
                db.update(path, v.getAsJsonObject());
                break;
            case "DELETE": db.set(path, null); break;
            default: throw err("actionNotAvailable", method);
        }
        return db.poll(null, -1, 0);
    }

    private void on(String spec, Handler h) {
        route(spec, true, h);
    }

    private void open(String spec, Handler h) {
        route(spec, false, h);
    }

    private void route(String spec, boolean auth, Handler h) {
        String[] mp = spec.split(" ");
        for (String m : mp[0].split("\\|")) {
            Route r = new Route();
            r.method = m;
            r.segs = mp[1].replaceAll("^/+", "").split("/");
            r.auth = auth;
            r.h = h;
            routes.add(r);
        }
    }

    private void signIn(Req r, String account, String token) {
        JsonObject sess = token == null ? null : get("sessions", token);
        if (sess == null || !s(sess, "account").equals(account) || get("users", s(sess, "user")) == null)
            throw new ApiError(401, "authenticateError", "not signed in");
        r.me = get("users", s(sess, "user"));
        r.token = token;
        r.myId = s(r.me, "_id");
    }

    // ---- users, roles, rooms: shared pieces ----------------------------------------------------

    private JsonObject user(String id) {
        return need("users", id, "userNotExist");
    }

    private JsonObject findLogin(String q) {
        for (JsonObject u : t("users").values())
            if (!q.isEmpty() && (s(u, "account").equalsIgnoreCase(q) || s(u, "email").equalsIgnoreCase(q))) return u;
        return null;
    }

    JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"_id", "email", "account", "firstname", "lastname", "nickname", "photo", "timezoneId"})
            v.addProperty(k, s(u, k));
        v.addProperty("birthday", l(u, "birthday", 0));
        v.addProperty("gender", (int) l(u, "gender", 1));
        v.addProperty("isChild", b(u, "isChild", false));
        v.addProperty("allowAddDeleteFriends", b(u, "allowAddDeleteFriends", true));
        JsonArray masters = new JsonArray();
        for (JsonObject role : all("roles", x -> s(x, "child").equals(s(u, "_id")) && b(x, "confirm", false))) {
            JsonObject m = new JsonObject();
            m.addProperty("major", s(role, "adult"));
            m.addProperty("relation", (int) l(role, "relation", 0));
            masters.add(m);
        }
        v.add("masters", masters);
        return v;
    }

    private JsonObject adultView(JsonObject role) {
        JsonObject u = user(s(role, "adult")), v = new JsonObject();
        copy(userView(u), v, "_id", "email", "firstname", "lastname", "nickname", "photo", "birthday", "gender");
        v.addProperty("confirm", b(role, "confirm", false));
        return v;
    }

    private JsonObject role(String child, String adult) {
        for (JsonObject x : t("roles").values())
            if (s(x, "child").equals(child) && s(x, "adult").equals(adult)) return x;
        return null;
    }

    /** -1 for the child itself, the confirmed relation (20/10/5) of a guardian, else 0. */
    private int relation(String child, String user) {
        if (child.equals(user)) return -1;
        JsonObject x = role(child, user);
        return x != null && b(x, "confirm", false) ? (int) l(x, "relation", 0) : 0;
    }

    private List<String> guardians(String child) {
        return all("roles", x -> s(x, "child").equals(child) && b(x, "confirm", false)).stream()
                .map(x -> s(x, "adult")).collect(Collectors.toList());
    }

    /** The child named by key (or the caller, when a child calls without it) if the caller's relation is at least min. */
    private JsonObject guard(Req r, String key, int min) {
        String id = r.s(key);
        if (id.isEmpty() && b(r.me, "isChild", false)) id = r.myId;
        if (id.isEmpty()) throw err("parameterNotFound", key + " is required");
        JsonObject c = user(id);
        int rel = relation(id, r.myId);
        if (!b(c, "isChild", false)) throw err("notAChildAccount", "not a child account");
        if (rel == 0 || (rel == -1 ? min > -1 : rel < min)) throw new ApiError(403, "unauthorized", "no permission for this child");
        return c;
    }

    private static String ws(String uid) {
        return "watch-settings/" + uid;
    }

    private boolean perm(String child, String key, boolean d) {
        JsonElement e = db.get(ws(child) + "/ctrlPermission/" + key);
        return e == null ? d : e.getAsBoolean();
    }

    /** Sets a ctrl flag; ctrl/updateLocation always exists once ctrl does (the screens read it). */
    private void ctrl(String child, String key, boolean v) {
        JsonObject m = new JsonObject();
        m.addProperty(key, v);
        if (!key.equals("updateLocation") && db.get(ws(child) + "/ctrl/updateLocation") == null) m.addProperty("updateLocation", false);
        db.update(ws(child) + "/ctrl", m);
    }

    private JsonObject notify(String to, String text, String photo, JsonObject data) {
        JsonObject n = new JsonObject();
        n.addProperty("user", to);
        n.addProperty("text", text);
        n.addProperty("photo", photo == null || photo.isEmpty() ? "null" : photo);
        n.addProperty("data", data == null ? "{}" : data.toString());
        n.addProperty("createdAt", System.currentTimeMillis());
        return insert("notifications", n);
    }

    /** A notification that also goes out as an FCM push: its text and the plain values of its data (action, childId, schedule...). */
    private void push(JsonObject n, JsonObject data) {
        JsonObject p = new JsonObject();
        p.addProperty("to", s(n, "user"));
        p.addProperty("text", s(n, "text"));
        data.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) p.add(e.getKey(), e.getValue()); });
        insert("pushes", p);
    }

    /** Pushes the notification when its user's preference watch-settings/<user>/notifications/<type> is true. */
    private void pushIf(String type, JsonObject n) {
        JsonElement on = db.get(ws(s(n, "user")) + "/notifications/" + type);
        if (on != null && on.isJsonPrimitive() && on.getAsBoolean()) push(n, JsonParser.parseString(s(n, "data")).getAsJsonObject());
    }

    private static JsonObject buttons(String endpoint, String cancelEndpoint, JsonObject body, String action) {
        JsonObject d = new JsonObject();
        JsonArray a = new JsonArray();
        String[][] bs = {{"Confirm", "confirm", endpoint}, {"Cancel", "cancel", cancelEndpoint}};
        for (String[] x : bs) {
            JsonObject b = new JsonObject();
            b.addProperty("text", x[0]);
            b.addProperty("key", x[1]);
            b.addProperty("endpoint", x[2]);
            b.addProperty("method", "POST");
            b.addProperty("body", body.toString());
            a.add(b);
        }
        d.add("buttons", a);
        d.addProperty("action", action);
        return d;
    }

    private void doneNotification(Req r) {
        JsonObject n = get("notifications", r.s("notificationId"));
        if (n != null && s(n, "user").equals(r.myId)) n.addProperty("data", "{}");
    }

    private static String name(JsonObject u) {
        String n = s(u, "nickname");
        return n.isEmpty() ? (s(u, "firstname") + " " + s(u, "lastname")).trim() : n;
    }

    private JsonObject session(JsonObject u, String loginName) {
        JsonObject sess = new JsonObject();
        String token = secret();
        sess.addProperty("_id", token);
        sess.addProperty("user", s(u, "_id"));
        sess.addProperty("account", loginName);
        insert("sessions", sess);
        return ok("account", loginName, "accountToken", token, "user", userView(u));
    }

    // friends

    private boolean needsApproval(String uid) {
        return b(user(uid), "isChild", false) && perm(uid, "newFriendApproval", true);
    }

    private JsonObject friendView(JsonObject f, String viewer) {
        JsonObject v = new JsonObject();
        v.addProperty("_id", s(f, "_id"));
        v.addProperty("confirm", b(f, "confirm", false));
        v.addProperty("isInviter", s(f, "inviter").equals(viewer));
        v.addProperty("status", (int) l(f, "status", 0));
        v.addProperty("updatedAt", l(f, "updatedAt", 0));
        v.add("friend", userView(user(s(f, s(f, "inviter").equals(viewer) ? "invitee" : "inviter"))));
        return v;
    }

    private JsonObject friendship(String a, String b) {
        for (JsonObject f : t("friends").values())
            if ((s(f, "inviter").equals(a) && s(f, "invitee").equals(b)) || (s(f, "inviter").equals(b) && s(f, "invitee").equals(a)))
                return f;
        return null;
    }

    private JsonArray friendsOf(String uid, boolean confirmedOnly) {
        return list(all("friends", f -> (s(f, "inviter").equals(uid) || s(f, "invitee").equals(uid))
                && (!confirmedOnly || b(f, "confirm", false))).stream().map(f -> friendView(f, uid)).collect(Collectors.toList()));
    }

    /** A pending request; status bits 4 and 16 are preset where no parent has to approve. */
    private JsonObject invite(String inviter, String target, boolean inviterParentOk) {
        JsonObject to = findLogin(target);
        if (to == null) throw err("noAccount", "no account " + target);
        String invitee = s(to, "_id");
        if (invitee.equals(inviter)) throw err("youCannotAddYourselfFriend", "cannot add yourself");
        JsonObject old = friendship(inviter, invitee);
        if (old != null && (l(old, "status", 0) & 42) == 0) throw err("friendExist", "already friends or requested");
        if (old != null) t("friends").remove(s(old, "_id"));
        if (b(user(inviter), "isChild", false) && !inviterParentOk && !perm(inviter, "allowAddDeleteFriends", true))
            throw err("violateRules", "this child may not add friends");
        boolean approveInviter = needsApproval(inviter) && !inviterParentOk, approveInvitee = needsApproval(invitee);
        JsonObject f = new JsonObject();
        f.addProperty("inviter", inviter);
        f.addProperty("invitee", invitee);
        f.addProperty("status", (approveInviter ? 0 : 16) | (approveInvitee ? 0 : 4));
        f.addProperty("confirm", false);
        f.addProperty("updatedAt", System.currentTimeMillis());
        insert("friends", f);
        JsonObject body = new JsonObject(), from = user(inviter);
        body.addProperty("friendData", s(f, "_id"));
        // the request also pushes to the invited user whose befriend preference is on, and to each guardian of an
        // invited child whose befriendconfirm is on (the notification preferences' switches); off or never set, no push
        pushIf("befriend", notify(invitee, name(from) + " wants to be your friend", s(from, "photo"), buttons("friend/confirm", "friend/cancel", body, "befriend")));
        if (approveInviter) for (String g : guardians(inviter))
            notify(g, name(from) + " wants to add " + name(to) + " as a friend", s(to, "photo"), buttons("friend/confirm", "friend/cancel", body, "befriend"));
        if (approveInvitee) for (String g : guardians(invitee))
            pushIf("befriendconfirm", notify(g, name(from) + " wants to be friends with " + name(to), s(from, "photo"), buttons("friend/confirm", "friend/cancel", body, "befriend")));
        return f;
    }

    /** Confirm or refuse by the invitee or a guardian of either side; the inviter's refusal withdraws it. */
    private JsonObject friendAnswer(Req r, boolean yes) {
        JsonObject f = need("friends", r.need("friendData"), "friendNotExist");
        String inviter = s(f, "inviter"), invitee = s(f, "invitee");
        int bit;
        if (r.myId.equals(invitee)) bit = 1;
        else if (r.myId.equals(inviter)) {
            if (yes) throw err("actionNotAvailable", "the inviter cannot confirm");
            t("friends").remove(s(f, "_id"));
            doneNotification(r);
            return ok("friendDataId", s(f, "_id"));
        } else if (relation(invitee, r.myId) >= 5) bit = 4;
        else if (relation(inviter, r.myId) >= 5) bit = 16;
        else throw err(yes ? "unauthorized" : "onlyInviterCanCancelFriend", "not your request");
        long st = l(f, "status", 0) | (yes ? bit : bit * 2);
        f.addProperty("status", st);
        f.addProperty("updatedAt", System.currentTimeMillis());
        boolean was = b(f, "confirm", false), now = (st & 21) == 21 && (st & 42) == 0;
        f.addProperty("confirm", now);
        if (now && !was) {
            singleRoom(inviter, invitee);
            notify(inviter, name(user(invitee)) + " accepted your friend request", s(user(invitee), "photo"), null);
        }
        doneNotification(r);
        return ok("friendDataId", s(f, "_id"), "friend", friendView(f, r.myId));
    }

    private void removeFriend(JsonObject f, String by) {
        String a = s(f, "inviter"), c = s(f, "invitee");
        if (!by.equals(a) && !by.equals(c) && relation(a, by) < 5 && relation(c, by) < 5)
            throw new ApiError(403, "unauthorized", "not your friend record");
        t("friends").remove(s(f, "_id"));
    }

    // rooms

    private JsonObject singleRoom(String a, String b) {
        for (JsonObject x : t("rooms").values()) {
            List<String> u = strs(x, "authorizedUsers");
            if (s(x, "type").equals("single") && u.contains(a) && u.contains(b)) return x;
        }
        return newRoom("single", "", List.of(a, b));
    }

    private JsonObject newRoom(String type, String name, List<String> users) {
        JsonObject x = new JsonObject();
        String id = newId();
        x.addProperty("_id", id);
        x.addProperty("id", id);
        x.addProperty("type", type);
        x.addProperty("name", name);
        x.add("authorizedUsers", arr(new ArrayList<>(new LinkedHashSet<>(users))));
        x.addProperty("createdAt", System.currentTimeMillis());
        return insert("rooms", x);
    }

    private JsonObject roomUser(String room, String user) {
        String k = room + ":" + user;
        JsonObject ru = get("roomUsers", k);
        if (ru == null) {
            ru = new JsonObject();
            ru.addProperty("_id", k);
            ru.addProperty("isMute", false);
            ru.addProperty("switch", true);
            insert("roomUsers", ru);
        }
        return ru;
    }

    /** Messages of a room from the database tree, oldest first (createdAt, then key). */
    private List<JsonObject> messages(String room) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : db.obj("room-messages/" + room).entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject m = e.getValue().getAsJsonObject();
            if (!m.has("id")) m.addProperty("id", e.getKey());
            out.add(m);
        }
        out.sort(Comparator.comparingLong((JsonObject m) -> l(m, "createdAt", 0)).thenComparing(m -> s(m, "id")));
        return out;
    }

    private static int indexOf(List<JsonObject> msgs, String id) {
        for (int i = 0; i < msgs.size(); i++) if (s(msgs.get(i), "id").equals(id)) return i;
        return -1;
    }

    private JsonObject roomView(JsonObject x, String viewer) {
        JsonObject v = new JsonObject();
        copy(x, v, "id", "type", "name", "authorizedUsers");
        JsonArray users = new JsonArray();
        for (String u : strs(x, "authorizedUsers"))
            if (!u.equals(viewer) && get("users", u) != null) users.add(userView(get("users", u)));
        v.add("users", users);
        JsonObject ru = roomUser(s(x, "id"), viewer);
        List<JsonObject> msgs = messages(s(x, "id"));
        int del = indexOf(msgs, s(ru, "deleteMessageId")), read = Math.max(del, indexOf(msgs, s(ru, "finalReadId")));
        if (msgs.size() > del + 1) v.add("lastMessage", msgs.get(msgs.size() - 1));
        int unread = 0;
        for (int i = read + 1; i < msgs.size(); i++) if (!s(msgs.get(i), "fromUserId").equals(viewer)) unread++;
        v.addProperty("unRead", unread);
        v.addProperty("finalReadId", s(ru, "finalReadId"));
        v.addProperty("deleteMessageId", s(ru, "deleteMessageId"));
        v.addProperty("isMute", b(ru, "isMute", false));
        return v;
    }

    private List<JsonObject> roomsOf(String uid) {
        List<JsonObject> l = all("rooms", x -> strs(x, "authorizedUsers").contains(uid)).stream()
                .map(x -> roomView(x, uid)).collect(Collectors.toList());
        l.sort(Comparator.comparingLong((JsonObject v) -> -l(v.has("lastMessage") ? v.getAsJsonObject("lastMessage") : null, "createdAt", 0)));
        return l;
    }

    /** A room the caller belongs to, or one of a child the caller looks after (monitoring). */
    private JsonObject room(Req r, boolean memberOnly) {
        JsonObject x = need("rooms", r.need("roomId"), "roomNotExist");
        List<String> u = strs(x, "authorizedUsers");
        if (!u.contains(r.myId) && (memberOnly || u.stream().noneMatch(c -> relation(c, r.myId) >= 5)))
            throw new ApiError(403, "youAreNotAMemberOfThisRoom", "not a member");
        return x;
    }

    private boolean related(String a, String b) {
        JsonObject f = friendship(a, b);
        if ((f != null && b(f, "confirm", false)) || relation(a, b) > 0 || relation(b, a) > 0) return true;
        for (JsonObject x : all("roles", y -> s(y, "adult").equals(a) && b(y, "confirm", false)))
            if (relation(s(x, "child"), b) > 0) return true;
        return false;
    }

    // schedules

    private static ZoneId zone(String id) {
        try {
            return ZoneId.of(id);
        } catch (Exception e) {
            return ZoneId.of("UTC");
        }
    }

    /** A repeating event's time on a day of the child's zone z: that day at the event's time of day. */
    private static long occurrence(JsonObject x, LocalDate date, ZoneId z) {
        return date.atTime(Instant.ofEpochMilli(l(x, "date", 0)).atZone(z).toLocalTime()).atZone(z).toInstant().toEpochMilli();
    }

    private JsonObject scheduleView(JsonObject x) {
        JsonObject v = new JsonObject();
        copy(x, v, "_id", "title", "date", "alert", "repeat", "voice", "status", "updatedAt");
        v.add("child", userView(user(s(x, "child"))));
        v.add("initiator", userView(user(s(x, "initiator"))));
        for (String k : new String[]{"notice", "participant"})
            v.add(k, list(strs(x, k).stream().filter(id -> get("users", id) != null).map(id -> userView(get("users", id))).collect(Collectors.toList())));
        return v;
    }

    private void scheduleFields(Req r, JsonObject x) {
        for (String k : new String[]{"alert", "repeat", "voice"}) if (r.has(k)) x.addProperty(k, (int) r.l(k, 0));
        if (r.has("date")) x.addProperty("date", r.l("date", 0));
        if (r.has("title")) x.addProperty("title", r.s("title"));
        x.addProperty("updatedAt", now());
    }

    private JsonObject permissionView(JsonObject p) {
        JsonObject v = p.deepCopy();
        v.addProperty("id", s(p, "_id"));
        return v;
    }

    private JsonObject perm(Req r, JsonObject p) {
        for (String k : new String[]{"repeat", "offset"}) if (r.has(k)) p.addProperty(k, (int) r.l(k, 0));
        for (String k : new String[]{"begin", "continue"}) if (r.has(k)) p.addProperty(k, r.l(k, 0));
        if (r.has("active")) p.addProperty("active", r.b("active", true));
        return p;
    }

    private JsonObject childSettings(String child) {
        JsonObject x = get("childSettings", child);
        if (x == null) {
            x = new JsonObject();
            x.addProperty("_id", child);
            insert("childSettings", x);
        }
        return x;
    }

    private JsonObject sleep(String child) {
        JsonObject x = childSettings(child), v = new JsonObject();
        v.addProperty("startTime", l(x, "sleepStart", 0));
        v.addProperty("endTime", l(x, "sleepEnd", 0));
        return v;
    }

    private JsonArray disturbs(String child) {
        return list(all("disturbs", d -> s(d, "child").equals(child)));
    }

    private void deleteUser(String id) {
        t("users").remove(id);
        t("sessions").values().removeIf(x -> s(x, "user").equals(id));
        t("roles").values().removeIf(x -> s(x, "child").equals(id) || s(x, "adult").equals(id));
        t("friends").values().removeIf(x -> s(x, "inviter").equals(id) || s(x, "invitee").equals(id));
        for (String tab : new String[]{"canned", "contacts", "disturbs", "permissions"})
            t(tab).values().removeIf(x -> s(x, "child").equals(id));
        for (JsonObject x : t("rooms").values()) {
            List<String> u = strs(x, "authorizedUsers");
            if (u.remove(id)) x.add("authorizedUsers", arr(u));
        }
        db.set(ws(id), null);
    }

    private String upload(Req r, String part, String ext) throws Exception {
        byte[] data = r.files.get(part);
        if (data == null || data.length == 0) throw err("fileError", "no " + part + " file");
        String orig = r.fileNames.getOrDefault(part, "");
        String name = newId() + (orig.contains(".") ? orig.substring(orig.lastIndexOf('.')).replaceAll("[^.a-zA-Z0-9]", "") : ext);
        Files.write(new File(files, name).toPath(), data);
        return FILES_URL + name;
    }

    private static int cmpVersion(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static final String[][] CTRL = {
            {"ctrl/friend/setting", "allowAddDeleteFriends", "newFriendApproval"},
            {"ctrl/sms/setting", "smsRestrictions", "forwardAllSMS"},
            {"ctrl/phonebook/setting", "allowToModifyPhoneBook", "incomingCallRestriction", "outgoingCallRestriction"},
            {"ctrl/watch/video/setting", "videoCall", "use3G"},
            {"ctrl/watch/roaming/setting", "voiceRoaming", "dataRoaming"},
            {"ctrl/watch/savepower/setting", "powerSaveGame", "powerSaveMain"}};
    /** ctrlPermission of a new child account. */
    private static final String CTRL_DEFAULTS = "{allowAddDeleteFriends:true,newFriendApproval:true,allowToModifyPhoneBook:true,"
            + "incomingCallRestriction:false,outgoingCallRestriction:false,smsRestrictions:false,forwardAllSMS:false,disturb:false,"
            + "videoCall:true,use3G:true,voiceRoaming:false,dataRoaming:false,sleepMode:false,powerSaveGame:20,powerSaveMain:20}";
    /** kidtime flag endpoints: path, body key, watch-settings key. */
    private static final String[][] BAN_FLAGS = {
            {"PUT /api/ban/other-time", "enable", "otherTimeRestriction"},
            {"POST /api/ban/holiday/active", "active", "banHolidayActive"},
            {"PUT /api/ban/school/active", "active", "banSchoolActive"},
            {"PUT /api/ban/3g", "enable", "turnOff3G"},
            {"PUT /api/ban/other-time-3g", "enable", "turnOff3GForOtherRestriction"}};

    // ---- the endpoints (backend.md §1) ---------------------------------------------------------

    private void routes() {
        // auth & account
        open("POST /__auth", r -> {
            JsonObject tok = need("fbtokens", r.need("token"), "authenticateError");
            return ok("uid", s(tok, "uid"));
        });
        open("GET /__mail", r -> ok("mails", list(mails(r.need("to")))));
        open("GET /api/accountCheck", r -> ok("isUsed", findLogin(r.need("accountName")) != null));
        open("POST /api/verify", r -> {
            String email = r.need("email").trim();
            if (findLogin(email) != null) throw err("emailAlreadyRegistered", "e-mail already registered");
            if (r.need("password").length() < 6 || !r.s("password").equals(r.s("confirm"))) throw err("verifyFail", "passwords differ or are too short");
            String code = String.format("%06d", random.nextInt(1000000));
            JsonObject p = new JsonObject();
            p.addProperty("_id", email.toLowerCase());
            p.addProperty("password", r.s("password"));
            p.addProperty("code", code);
            p.addProperty("language", r.s("language"));
            insert("pending", p);
            JsonObject m = new JsonObject();
            m.addProperty("to", email);
            m.addProperty("subject", "verification");
            m.addProperty("code", code);
            m.addProperty("text", "Your verification code is " + code);
            insert("mails", m);
            System.out.println(TAG + ": mail to " + email + ": " + s(m, "text"));
            return ok();
        });
        open("POST /api/register", r -> {
            String email = r.need("email").trim();
            JsonObject p = get("pending", email.toLowerCase());
            if (p == null || !s(p, "code").equals(r.s("verification"))) throw err("verifyCodeError", "wrong verification code");
            if (findLogin(email) != null) throw err("emailAlreadyRegistered", "e-mail already registered");
            JsonObject u = new JsonObject();
            copy(r.in, u, "firstname", "lastname", "nickname", "photo", "language");
            u.addProperty("email", email);
            u.addProperty("account", email);
            u.addProperty("password", s(p, "password"));
            u.addProperty("gender", (int) r.l("gender", 1));
            u.addProperty("birthday", r.l("birthday", 0));
            u.addProperty("isChild", false);
            u.addProperty("timezoneId", ZoneId.systemDefault().getId());
            insert("users", u);
            t("pending").remove(email.toLowerCase());
            return session(u, email);
        });
        open("POST /api/login", r -> {
            JsonObject u = findLogin(r.need("email").trim());
            if (u == null) throw err("accountNotExist", "no such account");
            if (!s(u, "password").equals(r.s("password"))) throw err("wrongPassword", "wrong password");
            u.addProperty("platform", r.s("platform"));
            JsonObject res = session(u, s(u, "account"));
            res.addProperty("passwordReset", b(u, "passwordReset", false));
            return res;
        });
        open("POST /api/forgetPassword", r -> {
            JsonObject u = findLogin(r.need("email").trim());
            if (u == null) throw err("accountNotExist", "no such account");
            String pw = secret().substring(0, 8);
            u.addProperty("password", pw);
            u.addProperty("passwordReset", true);
            // there is no mail host: the mail goes to the outbox and the log; a child's new password goes to its guardians
            boolean child = b(u, "isChild", false);
            for (String to : child ? guardians(s(u, "_id")).stream().map(g -> s(user(g), "email")).collect(Collectors.toList()) : List.of(s(u, "email"))) {
                JsonObject m = new JsonObject();
                m.addProperty("to", to);
                m.addProperty("subject", "password");
                m.addProperty("code", pw);
                m.addProperty("text", (child ? "The new password of " + s(u, "account") + " is " : "Your new password is ") + pw);
                insert("mails", m);
                System.out.println(TAG + ": mail to " + to + ": " + s(m, "text"));
            }
            if (child) for (String g : guardians(s(u, "_id")))
                notify(g, "The password of " + name(u) + " was reset; the new one was mailed to you", s(u, "photo"), null);
            return ok();
        });
        open("POST /api/fb_login", r -> {
            String token = r.need("token");
            JsonObject u = null;
            for (JsonObject x : t("users").values()) if (s(x, "fbToken").equals(token)) u = x;
            boolean first = u == null;
            if (first) {
                u = new JsonObject();
                u.addProperty("fbToken", token);
                u.addProperty("isChild", false);
                u.addProperty("timezoneId", ZoneId.systemDefault().getId());
                insert("users", u);
                u.addProperty("account", "fb" + s(u, "_id"));
            }
            JsonObject res = session(u, s(u, "account"));
            res.addProperty("first", first);
            return res;
        });
        on("POST /api/register/child", r -> {
            String account = r.need("account").trim();
            if (findLogin(account) != null) throw err("accountUsed", "account name in use");
            if (r.need("password").isEmpty() || !r.s("password").equals(r.s("confirm"))) throw err("verifyFail", "passwords differ");
            if (r.need("access").isEmpty() || !r.s("access").equals(r.s("accessVerify"))) throw err("wrongChildAccess", "access codes differ");
            String zone = r.s("timezoneId").isEmpty() ? ZoneId.systemDefault().getId() : r.s("timezoneId");
            try { ZoneId.of(zone); } catch (Exception e) { throw err("invalidTimezoneId", zone); }
            JsonObject c = new JsonObject();
            copy(r.in, c, "firstname", "lastname", "nickname", "photo", "password", "access");
            c.addProperty("account", account);
            c.addProperty("email", "");
            c.addProperty("birthday", r.l("birthday", 0));
            c.addProperty("gender", (int) r.l("gender", 1));
            c.addProperty("isChild", true);
            c.addProperty("timezoneId", zone);
            insert("users", c);
            insertRole(s(c, "_id"), r.myId, 20, r.s("relationship"), true);
            db.set(ws(s(c, "_id")) + "/ctrlPermission", JsonParser.parseString(CTRL_DEFAULTS));
            return ok("child", userView(c));
        });

        // user / profile / settings
        on("POST /api/user/password", r -> {
            if (!s(r.me, "password").equals(r.s("password"))) throw err("wrongPassword", "wrong password");
            if (r.need("newPassword").length() < 6 || !r.s("newPassword").equals(r.s("newConfirm"))) throw err("verifyFail", "passwords differ");
            r.me.addProperty("password", r.s("newPassword"));
            r.me.addProperty("passwordReset", false);
            return ok();
        });
        on("POST /api/user/update", r -> {
            JsonObject u = r.has("childId") ? guard(r, "childId", 10) : r.me;
            String email = r.s("email"), account = r.s("account");
            // a child has no e-mail: the app sends the child's account under "email"
            if (b(u, "isChild", false) && account.isEmpty()) { account = email; email = ""; }
            // the app sends the account name under "email" when the user has no e-mail (children, Facebook users)
            if (!email.isEmpty() && !email.equalsIgnoreCase(s(u, "email")) && !email.equalsIgnoreCase(s(u, "account"))) {
                if (b(u, "isChild", false) || findLogin(email) != null) throw err("emailExisted", "e-mail in use");
                u.addProperty("email", email);
                u.addProperty("account", email);
            } else if (!account.isEmpty() && b(u, "isChild", false) && !account.equalsIgnoreCase(s(u, "account"))) {
                if (findLogin(account) != null) throw err("accountUsed", "account name in use");
                u.addProperty("account", account);
            }
            for (String k : new String[]{"nickname", "photo", "firstname", "lastname"}) if (!r.s(k).isEmpty()) u.addProperty(k, r.s(k));
            if (r.l("birthday", 0) > 0) u.addProperty("birthday", r.l("birthday", 0));
            return ok("user", userView(u));
        });
        on("GET /api/user/profile", r -> ok("user", userView(user(r.need("id")))));
        on("GET /api/user/filter", r -> {
            String q = r.s("email").isEmpty() ? r.s("account") : r.s("email");
            String key = r.s("email").isEmpty() ? "account" : "email";
            return ok("users", list(all("users", u -> !q.isEmpty() && s(u, key).equalsIgnoreCase(q)).stream()
                    .map(this::userView).collect(Collectors.toList())));
        });
        on("POST /api/user/fcmtoken", r -> {
            r.me.addProperty("fcmToken", r.need("token"));
            return ok();
        });
        on("POST /api/user/fcmid", r -> {
            r.me.addProperty("fcmId", r.need("id"));
            return ok();
        });
        on("POST /api/user/logout", r -> {
            t("sessions").remove(r.token);
            if (r.s("fcmToken").equals(s(r.me, "fcmToken"))) r.me.remove("fcmToken");
            return ok();
        });
        on("POST /api/user/language", r -> {
            r.me.addProperty("language", r.need("language"));
            return ok("language", r.s("language"));
        });
        on("POST /api/user/settings/notice", r -> {
            String type = r.need("type");
            if (!type.matches("befriend|befriendconfirm|eventreminder")) throw err("unexpectedValue", type);
            db.set(ws(r.myId) + "/notifications/" + type, new JsonPrimitive(r.b("enable", false)));
            return ok();
        });
        on("POST /api/firebase/token", r -> {
            JsonObject tok = new JsonObject();
            tok.addProperty("_id", secret() + secret());
            tok.addProperty("uid", r.myId);
            insert("fbtokens", tok);
            return ok("token", s(tok, "_id"));
        });

        // system
        open("GET /api/system/config", r -> ok("systemConfig", config.deepCopy()));
        open("GET /api/system/version", r -> {
            String v = r.s("version");
            return ok("forceUpdate", cmpVersion(v, s(config, "minVersion")) < 0, "recommendUpdate", cmpVersion(v, s(config, "latestVersion")) < 0);
        });
        on("POST /api/system/feedback", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("user", r.myId);
            copy(r.in, f, "os", "feedback");
            f.addProperty("createdAt", now());
            return ok("feedback", insert("feedback", f));
        });

        // friends
        on("GET /api/friend/list", r -> {
            String uid = r.has("childId") ? s(guard(r, "childId", 5), "_id") : r.myId;
            return ok("friends", friendsOf(uid, r.s("filter").equals("1")));
        });
        on("POST /api/friend/invite", r -> ok("friendDataId", s(invite(r.myId, r.need("friend").trim(), false), "_id")));
        on("POST /api/friend/confirm", r -> friendAnswer(r, true));
        on("POST /api/friend/cancel", r -> friendAnswer(r, false));
        on("POST /api/friend/delete", r -> {
            JsonObject f = need("friends", r.need("friendData"), "friendNotExist");
            if (b(r.me, "isChild", false) && !perm(r.myId, "allowAddDeleteFriends", true)) throw err("violateRules", "this child may not delete friends");
            removeFriend(f, r.myId);
            return ok();
        });

        // children: roles, access codes
        on("POST /api/child/manager/apply", r -> {
            JsonObject c = user(r.need("child"));
            if (!b(c, "isChild", false)) throw err("notAChildAccount", "not a child");
            if (!s(c, "access").equals(r.s("access"))) throw err("wrongChildAccess", "wrong access code");
            if (role(s(c, "_id"), r.myId) != null) throw err("relationExisted", "already related");
            insertRole(s(c, "_id"), r.myId, 10, r.s("relationship"), true);
            for (String g : guardians(s(c, "_id")))
                if (!g.equals(r.myId)) notify(g, name(r.me) + " now looks after " + name(c), s(r.me, "photo"), null);
            return ok();
        });
        on("POST /api/child/check-access-code", r -> {
            if (!s(user(r.need("child")), "access").equals(r.s("access"))) throw err("wrongChildAccess", "wrong access code");
            return ok();
        });
        on("GET /api/child/list", r -> ok("children", list(all("roles", x -> s(x, "adult").equals(r.myId) && b(x, "confirm", false)).stream()
                .filter(x -> get("users", s(x, "child")) != null).map(x -> {
                    JsonObject c = new JsonObject();
                    c.addProperty("relationship", s(x, "relationship"));
                    c.addProperty("relation", (int) l(x, "relation", 0));
                    c.add("child", userView(user(s(x, "child"))));
                    return c;
                }).collect(Collectors.toList()))));
        for (int i = 0; i < ROLES.length; i++) {
            String roleName = ROLES[i];
            int rel = RELATIONS[i];
            on("GET /api/child/" + roleName + "/list", r -> {
                String c = s(guard(r, "child", 5), "_id");
                return ok(roleName, list(all("roles", x -> s(x, "child").equals(c) && l(x, "relation", 0) == rel).stream()
                        .map(this::adultView).collect(Collectors.toList())));
            });
            if (rel == 20) continue;
            on("POST /api/child/" + roleName + "/destroy", r -> {
                String c = s(guard(r, "child", 20), "_id");
                JsonObject x = role(c, r.need("identity"));
                if (x == null || l(x, "relation", 0) != rel) throw err("dataNotExist", "no such " + roleName);
                t("roles").remove(s(x, "_id"));
                notify(s(x, "adult"), name(r.me) + " removed you as " + roleName + " of " + name(user(c)), s(user(c), "photo"), null);
                return ok();
            });
            on("POST /api/child/" + roleName + "/invite", r -> {
                JsonObject c = guard(r, "child", rel == 10 ? 20 : 10), to = user(r.need("inviteId"));
                if (b(to, "isChild", false)) throw err("unexpectedValue", "a child cannot be a guardian");
                if (role(s(c, "_id"), s(to, "_id")) != null) throw err("relationExisted", "already related");
                insertRole(s(c, "_id"), s(to, "_id"), rel, "", false).addProperty("inviter", r.myId);
                JsonObject body = new JsonObject();
                body.addProperty("child", s(c, "_id"));
                body.addProperty("role", roleName);
                JsonObject data = buttons("child/role/accept", "child/role/refuse", body, rel == 10 ? "bemanager" : "becaregiver");
                data.addProperty("childId", s(c, "_id"));
                push(notify(s(to, "_id"), name(r.me) + " invites you to be " + roleName + " of " + name(c), s(c, "photo"), data), data);
                return ok();
            });
            on("POST /api/child/" + roleName + "/giveup", r -> {
                JsonObject x = role(r.need("child"), r.myId);
                if (x == null || l(x, "relation", 0) != rel) throw err("actionNotAvailable", "you are not " + roleName);
                t("roles").remove(s(x, "_id"));
                return ok();
            });
        }
        for (String answer : new String[]{"accept", "refuse"})
            on("POST /api/child/role/" + answer, r -> {
                JsonObject x = role(r.need("child"), r.myId);
                if (x == null || b(x, "confirm", false)) throw err("dataNotExist", "no pending invitation");
                if (answer.equals("accept")) x.addProperty("confirm", true);
                else t("roles").remove(s(x, "_id"));
                doneNotification(r);
                String inviter = s(x, "inviter");
                if (get("users", inviter) != null)
                    notify(inviter, name(r.me) + (answer.equals("accept") ? " accepted" : " declined") + " your invitation", s(r.me, "photo"), null);
                return ok();
            });
        on("POST /api/child/access/verify", r -> {
            JsonObject c = guard(r, "child", 20);
            // the administrator who forgot the access code proves it with the own password
            if (!s(r.me, "password").equals(r.s("password"))) throw err("wrongPassword", "wrong password");
            JsonObject tok = new JsonObject();
            tok.addProperty("_id", secret());
            tok.addProperty("child", s(c, "_id"));
            insert("accessTokens", tok);
            return ok("token", s(tok, "_id"));
        });
        on("POST /api/child/access/update", r -> {
            JsonObject tok = t("accessTokens").remove(r.s("token"));
            JsonObject c;
            if (tok != null) c = user(s(tok, "child"));
            else if (r.has("child")) c = guard(r, "child", 20);
            else throw err("verifyError", "access code not verified");
            if (relation(s(c, "_id"), r.myId) != 20) throw new ApiError(403, "unauthorized", "only the administrator");
            if (r.need("newAccess").isEmpty() || !r.s("newAccess").equals(r.s("confirm"))) throw err("verifyFail", "codes differ");
            c.addProperty("access", r.s("newAccess"));
            return ok();
        });
        on("POST /api/child/delete", r -> {
            deleteUser(s(guard(r, "child", 20), "_id"));
            return ok();
        });
        on("POST /api/child/timezone", r -> {
            JsonObject c = guard(r, "childId", 10);
            try { ZoneId.of(r.need("timezoneId")); } catch (ApiError e) { throw e; } catch (Exception e) { throw err("invalidTimezoneId", r.s("timezoneId")); }
            c.addProperty("timezoneId", r.s("timezoneId"));
            return ok("user", userView(c));
        });

        // a child's friends, managed by a guardian
        on("GET /api/ctrl/friend/child/list", r -> ok("childFriends", friendsOf(s(guard(r, "childId", 5), "_id"), false)));
        on("POST /api/ctrl/friend/child", r -> {
            String c = s(guard(r, "childId", 10), "_id");
            JsonArray ids = new JsonArray();
            for (String q : strs(r.in, "addUserEmail")) ids.add(s(invite(c, q.trim(), true), "_id"));
            if (ids.size() == 0) throw err("parameterNotFound", "addUserEmail is required");
            return ok("friendDataId", ids);
        });
        on("DELETE /api/ctrl/friend/child", r -> {
            JsonObject f = need("friends", r.need("friendId"), "friendNotExist");
            if (relation(s(f, "inviter"), r.myId) < 10 && relation(s(f, "invitee"), r.myId) < 10)
                throw new ApiError(403, "unauthorized", "not a guardian of either side");
            t("friends").remove(s(f, "_id"));
            return ok();
        });

        // watch phone book (contacts), canned replies
        on("POST /api/contact/import", r -> {
            String c = s(guard(r, "childId", -1), "_id");
            JsonElement list = r.in.get("contacts");
            int n = 0;
            if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
                JsonObject x = new JsonObject();
                copy(e.getAsJsonObject(), x, "firstname", "lastname", "photo", "phonenumber");
                x.addProperty("child", c);
                insert("contacts", x);
                n++;
            }
            return ok("imported", n);
        });
        on("GET /api/contact", r -> {
            String c = s(guard(r, "childId", -1), "_id");
            return ok("contacts", list(all("contacts", x -> s(x, "child").equals(c))));
        });
        on("POST /api/contact", r -> {
            String c = s(guard(r, "childId", -1), "_id");
            if (c.equals(r.myId) && !perm(c, "allowToModifyPhoneBook", true)) throw err("violateRules", "phone book is locked");
            JsonObject x = new JsonObject();
            copy(r.in, x, "firstname", "lastname", "photo", "phonenumber");
            x.addProperty("child", c);
            return ok("contact", insert("contacts", x));
        });
        // the app deletes by phone number and, when an edit changes the number, sends the update by
        // _id and the delete of the old number at once: a delete removes that number from the book
        // (if there), an update of a contact gone meanwhile puts it back
        on("POST|DELETE /api/contact/{contactId}", r -> {
            String key = r.s("contactId");
            JsonObject x = get("contacts", key);
            if (x != null) r.in.addProperty("childId", s(x, "child"));
            String c = s(guard(r, "childId", -1), "_id");
            if (x != null && !s(x, "child").equals(c)) throw new ApiError(403, "unauthorized", "not this child's contact");
            if (c.equals(r.myId) && !perm(c, "allowToModifyPhoneBook", true)) throw err("violateRules", "phone book is locked");
            if (r.method.equals("DELETE")) {
                t("contacts").values().removeIf(y -> s(y, "child").equals(c) && (s(y, "_id").equals(key) || s(y, "phonenumber").equals(key)));
                return ok();
            }
            if (x == null) {
                x = new JsonObject();
                x.addProperty("_id", key);
                x.addProperty("child", c);
                insert("contacts", x);
            }
            copy(r.in, x, "firstname", "lastname", "photo", "phonenumber");
            return ok();
        });
        on("GET /api/ctrl/canned", r -> {
            String c = s(guard(r, "childId", -1), "_id");
            return ok("cannedMessages", list(all("canned", x -> s(x, "child").equals(c))));
        });
        on("POST /api/ctrl/canned", r -> {
            JsonObject x = new JsonObject();
            x.addProperty("child", s(guard(r, "childId", 5), "_id"));
            x.addProperty("message", r.need("message"));
            return ok("cannedMessage", insert("canned", x));
        });
        on("PUT|DELETE /api/ctrl/canned", r -> {
            JsonObject x = need("canned", r.need("cannedId"), "dataNotExist");
            r.in.addProperty("childId", s(x, "child"));
            guard(r, "childId", 5);
            if (r.method.equals("DELETE")) t("canned").remove(s(x, "_id"));
            else x.addProperty("message", r.need("message"));
            return ok();
        });

        // location control (values written into the database tree)
        for (String dev : new String[]{"phone", "watch"}) {
            String flag = dev.equals("phone") ? "updateLocationPhone" : "updateLocation";
            on("GET /api/ctrl/" + dev + "/location", r -> {
                String c = s(guard(r, "childId", 5), "_id");
                ctrl(c, flag, true);
                return dev.equals("phone") ? ok("isUserUsingiOS13", s(user(c), "platform").startsWith("iOS")) : ok();
            });
            on("DELETE /api/ctrl/" + dev + "/location", r -> {
                ctrl(s(guard(r, "childId", 5), "_id"), flag, false);
                return ok();
            });
        }
        on("POST /api/info/location", r -> {
            JsonObject loc = new JsonObject();
            loc.add("latitude", new JsonPrimitive(Double.parseDouble(r.need("latitude"))));
            loc.add("longitude", new JsonPrimitive(Double.parseDouble(r.need("longitude"))));
            db.set(ws(r.myId) + "/watchInfos/" + r.need("deviceId") + "/location", loc);
            return ok();
        });
        on("DELETE /api/info/location", r -> {
            String c = s(guard(r, "childId", 5), "_id");
            JsonObject m = new JsonObject();
            for (String d : db.obj(ws(c) + "/watchInfos").keySet()) m.add(d + "/location", null);
            if (m.size() > 0) db.update(ws(c) + "/watchInfos", m);
            return ok();
        });
        on("GET /api/watch/space", r -> {
            ctrl(s(guard(r, "childId", 5), "_id"), "updateSpace", true);
            return ok();
        });
        on("GET /api/watch/power", r -> {
            ctrl(s(guard(r, "childId", 5), "_id"), "updatePower", true);
            return ok();
        });
        on("DELETE /api/ctrl/watch/binding", r -> {
            String c = s(guard(r, "childId", 20), "_id"), dev = r.need("deviceId");
            JsonObject ids = db.obj(ws(c) + "/watchDeviceIds"), m = new JsonObject();
            for (Map.Entry<String, JsonElement> e : ids.entrySet())
                if (e.getValue().getAsString().equals(dev)) {
                    m.add("watchDeviceIds/" + e.getKey(), null);
                    m.add("watchProductNames/" + e.getKey(), null);
                }
            if (m.size() == 0) throw err("dataNotExist", "no such watch");
            m.add("watchInfos/" + dev, null);
            db.update(ws(c), m);
            return ok();
        });

        // watch settings, sleep, do-not-disturb, control toggles
        on("GET /api/ctrl/watch/setting", r -> {
            String c = s(guard(r, "childId", 5), "_id");
            return ok("sleepTime", sleep(c), "disturbs", disturbs(c));
        });
        on("GET /api/ctrl/watch/sleep/setting", r -> {
            JsonObject v = sleep(s(guard(r, "childId", 5), "_id"));
            v.addProperty("success", true);
            return v;
        });
        on("PUT /api/ctrl/watch/sleep/setting", r -> {
            String c = s(guard(r, "childId", 10), "_id");
            JsonObject x = childSettings(c);
            if (r.l("startTime", -1) >= 0) x.addProperty("sleepStart", r.l("startTime", 0));
            if (r.l("endTime", -1) >= 0) x.addProperty("sleepEnd", r.l("endTime", 0));
            if (r.has("active")) db.set(ws(c) + "/ctrlPermission/sleepMode", new JsonPrimitive(r.b("active", false)));
            JsonObject v = sleep(c);
            v.addProperty("success", true);
            return v;
        });
        on("GET /api/ctrl/watch/disturb/setting", r -> ok("disturbs", disturbs(s(guard(r, "childId", 5), "_id"))));
        on("PUT /api/ctrl/watch/disturb/setting", r -> {
            String c = s(guard(r, "childId", 10), "_id");
            db.set(ws(c) + "/ctrlPermission/disturb", new JsonPrimitive(r.b("active", false)));
            return ok("active", r.b("active", false));
        });
        on("POST /api/ctrl/watch/disturb/time", r -> {
            JsonObject x = new JsonObject();
            x.addProperty("child", s(guard(r, "childId", 10), "_id"));
            x.addProperty("startTime", r.l("startTime", 0));
            x.addProperty("endTime", r.l("endTime", 0));
            return ok("disturb", insert("disturbs", x));
        });
        on("PUT|DELETE /api/ctrl/watch/disturb/time", r -> {
            JsonObject x = need("disturbs", r.need("disturbTimeId"), "dataNotExist");
            r.in.addProperty("childId", s(x, "child"));
            guard(r, "childId", 10);
            if (r.method.equals("DELETE")) t("disturbs").remove(s(x, "_id"));
            for (String k : new String[]{"startTime", "endTime"}) if (r.has(k)) x.addProperty(k, r.l(k, 0));
            return ok();
        });
        for (String[] c : CTRL)
            on("PUT /api/" + c[0], r -> {
                String child = s(guard(r, "childId", 10), "_id");
                JsonObject m = new JsonObject();
                for (int i = 1; i < c.length; i++) if (r.has(c[i]))
                    m.add(c[i], c[i].startsWith("powerSave") ? new JsonPrimitive(r.l(c[i], 0)) : new JsonPrimitive(r.b(c[i], false)));
                if (m.size() == 0) throw err("parameterNotFound", "no setting given");
                db.update(ws(child) + "/ctrlPermission", m);
                if (m.has("allowAddDeleteFriends")) user(child).addProperty("allowAddDeleteFriends", m.get("allowAddDeleteFriends").getAsBoolean());
                JsonObject res = m.deepCopy();
                res.addProperty("success", true);
                return res;
            });

        // chat rooms
        on("GET /api/chatroom/list", r -> ok("rooms", list(roomsOf(r.myId))));
        on("GET /api/chatroom/list/child", r -> ok("rooms", list(roomsOf(s(guard(r, "childId", 5), "_id")))));
        on("GET /api/chatroom/user/room", r -> {
            String other = s(user(r.need("targetUserId")), "_id");
            if (other.equals(r.myId) || !related(r.myId, other)) throw err("friendNotExist", "not friends");
            return ok("room", roomView(singleRoom(r.myId, other), r.myId));
        });
        on("GET /api/chatroom/room", r -> ok("room", roomView(room(r, false), r.myId)));
        on("GET /api/chatroom/user/unread", r -> ok("unRead", roomsOf(r.myId).stream().mapToLong(v -> l(v, "unRead", 0)).sum()));
        on("POST /api/chatroom/group", r -> {
            List<String> users = strs(r.in, "users");
            users.add(r.myId);
            for (String u : users) user(u);
            if (new LinkedHashSet<>(users).size() < 2) throw err("unexpectedValue", "a group needs members");
            JsonObject x = newRoom("group", r.s("name"), users);
            return ok("room", roomView(x, r.myId));
        });
        on("POST /api/chatroom/name", r -> {
            JsonObject x = room(r, true);
            if (!s(x, "type").equals("group")) throw err("notGroupType", "not a group");
            x.addProperty("name", r.need("roomName"));
            return ok("room", roomView(x, r.myId));
        });
        on("POST /api/chatroom/user", r -> {
            JsonObject x = room(r, true);
            if (!s(x, "type").equals("group")) throw err("notGroupType", "not a group");
            List<String> u = strs(x, "authorizedUsers");
            for (String id : strs(r.in, "userId")) {
                user(id);
                if (u.contains(id)) throw err("userIsInRoom", "already in the room");
                u.add(id);
            }
            x.add("authorizedUsers", arr(u));
            return ok("room", roomView(x, r.myId));
        });
        on("DELETE /api/chatroom/user", r -> {
            JsonObject x = room(r, true);
            if (!s(x, "type").equals("group")) throw err("notGroupType", "not a group");
            List<String> u = strs(x, "authorizedUsers");
            u.remove(r.myId);
            if (u.isEmpty()) t("rooms").remove(s(x, "_id"));
            else x.add("authorizedUsers", arr(u));
            return ok();
        });
        on("POST /api/chatroom/user/final-read-message", r -> {
            roomUser(s(room(r, true), "id"), r.myId).addProperty("finalReadId", r.need("messageId"));
            return ok();
        });
        on("POST /api/chatroom/user/delete-message", r -> {
            roomUser(s(room(r, true), "id"), r.myId).addProperty("deleteMessageId", r.need("deleteMessageId"));
            return ok();
        });
        on("GET /api/notifications/settings/{roomId}", r -> ok("switch", b(roomUser(s(room(r, true), "id"), r.myId), "switch", true)));
        on("POST /api/notifications/settings/{roomId}/switch", r -> {
            roomUser(s(room(r, true), "id"), r.myId).addProperty("switch", r.b("value", true));
            return ok("switch", r.b("value", true));
        });
        on("POST /api/notifications", r -> {
            r.in.addProperty("roomId", r.need("targetId"));
            JsonObject x = room(r, true);
            int n = 0;
            for (String u : strs(x, "authorizedUsers"))
                if (!u.equals(r.myId) && b(roomUser(s(x, "id"), u), "switch", true)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("to", u);
                    p.addProperty("from", r.myId);
                    p.addProperty("roomId", s(x, "id"));
                    p.addProperty("action", "chat");
                    copy(r.in, p, "type", "subType", "text", "messageId");
                    insert("pushes", p);
                    n++;
                }
            return ok("sent", n);
        });

        // notifications feed
        on("GET /api/notifications", r -> {
            List<JsonObject> mine = all("notifications", n -> s(n, "user").equals(r.myId));
            java.util.Collections.reverse(mine);
            int page = (int) r.l("page", 0), from = Math.min(mine.size(), page * 20);
            return ok("notifications", list(mine.subList(from, Math.min(mine.size(), from + 20))));
        });

        // purchases, files
        on("GET /api/purchase", r -> ok("purchases", list(all("purchases", p -> s(p, "user").equals(r.myId)).stream().map(p -> {
            JsonObject v = new JsonObject();
            copy(p, v, "id", "type", "sku", "createdAt", "updatedAt");
            return v;
        }).collect(Collectors.toList()))));
        on("POST /api/purchase", r -> {
            List<String> skus = strs(r.in, "purchases");
            if (skus.isEmpty()) throw err("parameterNotFound", "purchases is required");
            for (String sku : skus) {
                JsonObject p = all("purchases", x -> s(x, "user").equals(r.myId) && s(x, "sku").equals(sku)).stream().findFirst().orElse(null);
                if (p == null) {
                    p = new JsonObject();
                    p.addProperty("user", r.myId);
                    p.addProperty("sku", sku);
                    p.addProperty("createdAt", now());
                    insert("purchases", p).addProperty("id", s(p, "_id"));
                }
                p.addProperty("type", r.s("type"));
                p.addProperty("updatedAt", now());
            }
            return ok();
        });
        open("POST /api/file/photo", r -> ok("path", upload(r, "photo", ".jpg")));
        on("POST /api/file/voice", r -> ok("path", upload(r, "voice", ".mp3")));

        // video call signalling: each user's signal video-calls/<userId> = {action, from, roomId}
        // (action 5 = incoming call, else the videoCmd of the other party)
        on("POST /api/video-call/start", r -> {
            JsonObject to = user(r.need("receiverId"));
            String room = r.need("roomId");
            Db.split(room);
            JsonObject call = new JsonObject();
            call.addProperty("_id", room);
            call.addProperty("caller", r.myId);
            call.addProperty("receiver", s(to, "_id"));
            call.addProperty("uuid", r.s("UUID"));
            call.addProperty("createdAt", System.currentTimeMillis());
            insert("calls", call);
            callSignal(s(to, "_id"), 5, r.myId, room);
            return ok("roomId", room);
        });
        on("POST /api/video-call/command", r -> {
            String other = s(user(r.need("receiverId")), "_id");
            JsonObject call = null;
            for (JsonObject c : t("calls").values())
                if ((s(c, "caller").equals(r.myId) && s(c, "receiver").equals(other)) || (s(c, "caller").equals(other) && s(c, "receiver").equals(r.myId)))
                    call = c;
            if (call == null) throw err("dataNotExist", "no call between these users");
            int cmd = (int) r.l("videoCmd", -1);
            if (cmd < 0) throw err("commandInvalid", "videoCmd");
            callSignal(other, cmd, r.myId, s(call, "_id"));
            return ok();
        });

        // schedules
        on("GET /api/schedule/list", r -> {
            String c = s(guard(r, "child", -1), "_id");
            // the child's day that starts at startingFrom: one-off events of that day, and repeating ones begun by
            // then whose weekday bit (Sunday 1 ... Saturday 64, in the child's zone) is set
            long from = r.l("startingFrom", 0), to = from + 86400000L;
            ZoneId z = zone(s(user(c), "timezoneId"));
            LocalDate date = Instant.ofEpochMilli(from + 43200000L).atZone(z).toLocalDate();
            int day = 1 << (date.getDayOfWeek().getValue() % 7);
            List<JsonObject> l = all("schedules", x -> s(x, "child").equals(c) && l(x, "status", 0) == 1 && l(x, "date", 0) < to
                    && (l(x, "repeat", 0) == 0 ? l(x, "date", 0) >= from : (l(x, "repeat", 0) & day) != 0 && occurrence(x, date, z) <= l(x, "until", Long.MAX_VALUE)));
            l.sort(Comparator.comparingLong(x -> l(x, "date", 0)));
            return ok("schedules", list(l.stream().map(this::scheduleView).collect(Collectors.toList())));
        });
        on("GET /api/schedule/info", r -> {
            JsonObject x = need("schedules", r.need("scheduleId"), "dataNotExist");
            if (relation(s(x, "child"), r.myId) == 0 && !strs(x, "notice").contains(r.myId)) throw new ApiError(403, "unauthorized", "not your event");
            return ok("schedule", scheduleView(x));
        });
        on("POST /api/schedule/create", r -> {
            String c = s(guard(r, "child", 5), "_id");
            int rel = relation(c, r.myId);
            JsonObject x = new JsonObject();
            x.addProperty("child", c);
            x.addProperty("initiator", r.myId);
            x.addProperty("status", rel >= 10 ? 1 : 3);
            x.addProperty("title", "");
            scheduleFields(r, x);
            x.add("notice", arr(strs(r.in, "notice")));
            x.add("participant", arr(List.of(r.myId)));
            insert("schedules", x);
            JsonObject data = new JsonObject();
            data.addProperty("action", "createSchedule");
            // as a tap on the push reads it: the child's time zone, the date as ISO text in UTC
            JsonObject pushed = scheduleView(x);
            pushed.addProperty("timezoneId", s(user(c), "timezoneId"));
            pushed.addProperty("date", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .withZone(java.time.ZoneOffset.UTC).format(Instant.ofEpochMilli(l(x, "date", 0))));
            data.addProperty("schedule", pushed.toString());
            for (String u : strs(x, "notice")) if (get("users", u) != null && !u.equals(r.myId))
                push(notify(u, name(r.me) + " added the event " + s(x, "title"), s(r.me, "photo"), data), data);
            return ok("schedule", scheduleView(x));
        });
        on("POST /api/schedule/update", r -> {
            JsonObject x = need("schedules", r.need("schedule"), "dataNotExist");
            if (!s(x, "initiator").equals(r.myId) && relation(s(x, "child"), r.myId) < 10) throw new ApiError(403, "unauthorized", "not your event");
            scheduleFields(r, x);
            LinkedHashSet<String> notice = new LinkedHashSet<>(strs(x, "notice"));
            notice.addAll(strs(r.in, "add_notice"));
            notice.removeAll(strs(r.in, "remove_notice"));
            x.add("notice", arr(new ArrayList<>(notice)));
            return ok("schedule", scheduleView(x));
        });
        on("POST /api/schedule/delete", r -> {
            JsonObject x = need("schedules", r.need("schedule"), "dataNotExist");
            if (!s(x, "initiator").equals(r.myId) && relation(s(x, "child"), r.myId) != 20) throw err("noPermissionToDeleteEvent", "not allowed");
            // a one-off event is removed; for a repeating one the app sends the chosen day's occurrence a minute
            // earlier: the event ends there, its occurrences up to that date still list, the chosen day's and later ones don't
            if (l(x, "repeat", 0) == 0 || r.l("date", 0) < l(x, "date", 0)) x.addProperty("status", 2);
            else x.addProperty("until", r.l("date", 0));
            x.addProperty("updatedAt", now());
            return ok();
        });
        on("POST /api/schedule/{action}", r -> {
            JsonObject x = need("schedules", r.need("scheduleId"), "dataNotExist");
            String a = r.s("action");
            boolean initiator = s(x, "initiator").equals(r.myId);
            long st = l(x, "status", 0);
            if (a.equals("cancel") && initiator && (st == 1 || st == 3)) x.addProperty("status", 5);
            else if (!a.equals("cancel") && !initiator && st == 3 && relation(s(x, "child"), r.myId) >= 10) {
                x.addProperty("status", a.equals("accept") ? 1 : 4);
                List<String> p = strs(x, "participant");
                if (a.equals("accept") && !p.contains(r.myId)) p.add(r.myId);
                x.add("participant", arr(p));
                notify(s(x, "initiator"), name(r.me) + (a.equals("accept") ? " accepted " : " rejected ") + s(x, "title"), s(r.me, "photo"), null);
            } else throw err("actionNotAvailable", a + " is not possible now");
            x.addProperty("updatedAt", now());
            return ok("schedule", scheduleView(x));
        });

        // location permission time frames
        on("GET /api/permission/location/list", r -> {
            String c = s(guard(r, "child", 5), "_id"), target = r.s("target");
            return ok("permissions", list(all("permissions", p -> s(p, "child").equals(c) && (target.isEmpty() || s(p, "target").equals(target)))
                    .stream().map(this::permissionView).collect(Collectors.toList())));
        });
        on("GET /api/permission/location", r -> {
            String c = s(guard(r, "child", 5), "_id"), target = r.s("target").isEmpty() ? r.myId : r.s("target");
            JsonObject x = get("locActive", c + ":" + target);
            return ok("active", x != null ? b(x, "active", false) : relation(c, target) >= 10);
        });
        on("POST /api/permission/location", r -> {
            String c = s(guard(r, "child", 20), "_id"), target = r.need("target");
            JsonObject x = new JsonObject();
            x.addProperty("_id", c + ":" + target);
            x.addProperty("active", r.b("active", false));
            insert("locActive", x);
            return ok("active", r.b("active", false));
        });
        on("POST /api/permission/location/create", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("child", s(guard(r, "child", 20), "_id"));
            p.addProperty("target", s(user(r.need("target")), "_id"));
            p.addProperty("active", true);
            return ok("permission", permissionView(insert("permissions", perm(r, p))));
        });
        on("POST /api/permission/location/update", r -> {
            JsonObject p = need("permissions", r.need("id"), "dataNotExist");
            r.in.addProperty("child", s(p, "child"));
            guard(r, "child", 20);
            return ok("permission", permissionView(perm(r, p)));
        });
        on("POST /api/permission/location/destroy", r -> {
            JsonObject p = need("permissions", r.need("id"), "dataNotExist");
            r.in.addProperty("child", s(p, "child"));
            guard(r, "child", 20);
            t("permissions").remove(s(p, "_id"));
            return ok();
        });

        // api.kidtime.example: game time, ban times and their switches (mirrored into watch-settings)
        on("GET /api/game/time", r -> {
            JsonObject x = childSettings(s(guard(r, "childId", 5), "_id"));
            return ok("minutes", l(x, "gameMinutes", 0), "active", b(x, "gameActive", false));
        });
        on("PUT /api/game/time", r -> {
            JsonObject x = childSettings(s(guard(r, "childId", 10), "_id"));
            if (r.has("minutes")) x.addProperty("gameMinutes", r.l("minutes", 0));
            if (r.has("active")) x.addProperty("gameActive", r.b("active", false));
            return ok("minutes", l(x, "gameMinutes", 0), "active", b(x, "gameActive", false));
        });
        on("POST|PUT /api/ban/time", r -> {
            String c = s(guard(r, "childId", 10), "_id"), id = r.s("banTimeId");
            JsonObject x = id.isEmpty() ? new JsonObject() : db.obj(ws(c) + "/banTime/" + id);
            if (id.isEmpty()) {
                id = newId();
                x.addProperty("active", true);
                x.addProperty("isSchool", false);
            } else if (x.size() == 0) throw err("dataNotExist", "no such ban time");
            x.addProperty("_id", id);
            x.addProperty("child", c);
            copy(r.in, x, "title", "startTime", "endTime", "repeat", "offset", "apps", "active", "isSchool");
            db.set(ws(c) + "/banTime/" + id, x);
            return ok("banTime", x);
        });
        on("DELETE /api/ban/time", r -> {
            String c = s(guard(r, "childId", 10), "_id"), path = ws(c) + "/banTime/" + r.need("banTimeId");
            if (db.get(path) == null) throw err("dataNotExist", "no such ban time");
            db.set(path, null);
            return ok();
        });
        for (String[] f : BAN_FLAGS)
            on(f[0], r -> {
                String c = s(guard(r, "childId", 10), "_id");
                db.set(ws(c) + "/" + f[2], new JsonPrimitive(r.b(f[1], false)));
                return ok(f[1], r.b(f[1], false));
            });
    }
}
