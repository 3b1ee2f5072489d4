/*
 * Part of the stand-in for com.google.firebase:firebase-database (not served here): the link to
 * the backend stand-in's database tree (stubs/server, /__db). It keeps a copy of the whole tree,
 * long-polls for new versions and delivers value/child events to registered listeners on the
 * main thread. The server is https://api.example through the JVM proxy (http.proxyHost /
 * http.proxyPort), or the URL in the system property firebase.stub.url. Also used by the
 * firebase-auth stand-in.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class Repo {
    private static final String TAG = "FirebaseDatabaseStub";
    static final Repo INSTANCE = new Repo();

    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> daemon(r, TAG + "-io"));
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private volatile JsonObject tree;
    private String epoch = "";
    private long version = -1;
    private Thread poller;
    private static String sslFor;
    private static SSLSocketFactory ssl;

    static class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        final String server = server();
        boolean ready, fired;
        JsonElement last;
        Map<String, JsonElement> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener v, ChildEventListener c, boolean once) {
            this.query = query;
            this.valueListener = v;
            this.childListener = c;
            this.once = once;
        }
    }

    private Repo() {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- transport -----------------------------------------------------------------------------

    /** Which server the properties name now. */
    private static String server() {
        return System.getProperty("firebase.stub.url", "") + "|" + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort");
    }

    /** One JSON call to the stand-in server; a reply without success:true throws. */
    public static JsonObject request(String method, String path, String body) throws IOException {
        String base = System.getProperty("firebase.stub.url", "");
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        Proxy proxy = base.isEmpty() && host != null && !host.isEmpty() && port != null
                ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port))) : Proxy.NO_PROXY;
        URL url = new URL((base.isEmpty() ? "https://api.example" : base.replaceAll("/+$", "")) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
        if (c instanceof HttpsURLConnection) ((HttpsURLConnection) c).setSSLSocketFactory(ssl());
        c.setRequestMethod(method);
        c.setConnectTimeout(10000);
        c.setReadTimeout(60000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        int code = c.getResponseCode();
        String text;
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("success") || !e.getAsJsonObject().get("success").getAsBoolean())
            throw new IOException(method + " " + path + ": " + code + " " + text);
        return e.getAsJsonObject();
    }

    /** A TLS context made from the javax.net.ssl.trustStore in force now (tests set it late). */
    private static synchronized SSLSocketFactory ssl() throws IOException {
        String store = System.getProperty("javax.net.ssl.trustStore", "");
        if (ssl == null || !store.equals(sslFor)) {
            try {
                SSLContext c = SSLContext.getInstance("TLS");
                c.init(null, null, null);
                ssl = c.getSocketFactory();
                sslFor = store;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return ssl;
    }

    // ---- the tree and its versions -------------------------------------------------------------

    JsonObject tree() {
        return tree;
    }

    private synchronized long since() {
        return version;
    }

    private synchronized String epoch() {
        return epoch;
    }

    /** Takes a server reply {epoch, version, tree} if it is newer, and schedules delivery. */
    private void apply(JsonObject r) {
        synchronized (this) {
            String e = r.get("epoch").getAsString();
            long v = r.get("version").getAsLong();
            if (tree != null && e.equals(epoch) && v <= version) return;
            // Another server (a test's new one): listeners added while the old one was named go.
            if (tree != null && !e.equals(epoch)) registrations.removeIf(reg -> !reg.server.equals(server()));
            epoch = e;
            version = v;
            tree = r.getAsJsonObject("tree");
        }
        post(this::dispatch);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private synchronized void startPoller() {
        if (poller != null) return;
        poller = daemon(() -> {
            while (true) {
                try {
                    apply(request("GET", "/__db?wait=20000&since=" + since() + "&epoch=" + epoch(), null));
                } catch (Exception e) {
                    try { Thread.sleep(300); } catch (InterruptedException ie) { return; }
                }
            }
        }, TAG + "-poll");
        poller.start();
    }

    /**
     * Listeners see a write only after the server's reply has been applied, and the Task completes
     * after that same reply; Firebase instead raises local events for a write at once, before the
     * server confirms it.
     */
    Task<Void> write(String method, String path, JsonElement body) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        String text = body == null ? "null" : body.toString();
        StringBuilder url = new StringBuilder("/__db");
        for (String k : path.split("/")) url.append('/').append(URLEncoder.encode(k, StandardCharsets.UTF_8).replace("+", "%20"));
        io.execute(() -> {
            try {
                apply(request(method, url.toString(), text));
                done.setResult(null);
            } catch (Exception e) {
                done.setException(e);
            }
        });
        return done.getTask();
    }

    // ---- listeners -----------------------------------------------------------------------------

    /** The first event waits for a read of the server's tree made after the listener was added. */
    void add(Registration reg) {
        registrations.add(reg);
        startPoller();
        io.execute(() -> {
            Exception failure = null;
            try {
                apply(request("GET", "/__db", null));
            } catch (Exception e) {
                failure = e;
            }
            Exception f = failure;
            post(() -> {
                // A first read that fails while no tree has been loaded cancels the listener with
                // NETWORK_ERROR; Firebase keeps a listener attached while offline and calls
                // onCancelled only when the server refuses the read.
                if (tree == null && f != null) {
                    registrations.remove(reg);
                    DatabaseError error = new DatabaseError(DatabaseError.NETWORK_ERROR, f.getMessage());
                    if (reg.valueListener != null) reg.valueListener.onCancelled(error);
                    else reg.childListener.onCancelled(error);
                    return;
                }
                reg.ready = true;
                dispatch();
            });
        });
    }

    void remove(Query query, Object listener) {
        for (Registration r : registrations)
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(query.path))
                registrations.remove(r);
    }

    /** Main thread: compares each listener's view of the tree with what it saw last. */
    private void dispatch() {
        JsonObject root = tree;
        if (root == null) return;
        for (Registration r : registrations) {
            if (!r.ready || !registrations.contains(r)) continue;
            if (r.valueListener != null) {
                JsonElement now = r.query.result(root);
                if (r.fired && Objects.equals(now, r.last)) continue;
                r.fired = true;
                r.last = now;
                if (r.once) registrations.remove(r);
                r.valueListener.onDataChange(new DataSnapshot(r.query.getRef(), now, r.query.constrained()));
                continue;
            }
            Map<String, JsonElement> now = new LinkedHashMap<>(), old = r.lastChildren;
            for (Map.Entry<String, JsonElement> e : r.query.entries(r.query.node(root))) now.put(e.getKey(), e.getValue());
            r.lastChildren = now;
            DatabaseReference ref = r.query.getRef();
            for (Map.Entry<String, JsonElement> e : old.entrySet())
                if (!now.containsKey(e.getKey()) && registrations.contains(r))
                    r.childListener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue(), false));
            String prev = null;
            for (Map.Entry<String, JsonElement> e : new ArrayList<>(now.entrySet())) {
                JsonElement was = old.get(e.getKey());
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue(), false);
                if (!registrations.contains(r)) break;
                if (was == null) r.childListener.onChildAdded(s, prev);
                else if (!was.equals(e.getValue())) r.childListener.onChildChanged(s, prev);
                prev = e.getKey();
            }
        }
    }
}
