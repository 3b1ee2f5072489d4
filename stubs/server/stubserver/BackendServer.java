/*
 * Stand-in for our backend servers chat-service.example, api.example and api.kidtime.example
 * (contract: shared/backend.md), and for the Firebase Realtime Database server behind the
 * com.google.firebase.database stand-in. Plain JDK: a proxy listener on 127.0.0.1 answers
 * CONNECT by tunnelling into its own HTTPS listener (certificate naming the three hosts, made at
 * run time with keytool), and passes plain proxy requests to its own HTTP listener. Both serve
 * the same handler: Backend (the API on its store) and Db (the database tree).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves one request handler, Backend, over loopback through a proxy port. The constructor starts
 * an HTTP and an HTTPS listener on free ports, both routing every path to serve, then accepts
 * proxy clients on a daemon thread. tunnel reads each client's request head, then either answers
 * CONNECT and splices raw bytes into the HTTPS listener or replays the head to the HTTP listener.
 * trustStore makes a self-signed key pair with keytool once per JVM, plus a trust store holding
 * its certificate, which serverContext and setClientProperties both use. stop clears running
 * first, so later accept and handler errors are dropped without a reply.
 */
public class BackendServer {
    private static final String TAG = BackendServer.class.getSimpleName();
    static final String HOSTS = "chat-service.example,api.example,api.kidtime.example";
    static final String STORE_PASS = "changeit";
    private static File keyStore, trustStore;

    public final Backend backend;
    private final ServerSocket proxy;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private volatile boolean running = true;

    private BackendServer(int proxyPort) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        backend = new Backend(Files.createTempDirectory("stub-files").toFile());
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::serve);
            s.setExecutor(pool);
            s.start();
        }
        proxy = new ServerSocket(proxyPort, 50, lo);
        daemon(this::acceptLoop);
    }

    /** Starts the stand-in; proxyPort 0 picks a free port. */
    public static BackendServer start(int proxyPort) {
        try {
            return new BackendServer(proxyPort);
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        running = false;
        try { proxy.close(); } catch (IOException ignored) { }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Points this JVM's HTTP clients (the app's proxy setting, JSSE trust) at the server. */
    public static void setClientProperties(int port) {
        trustStore();
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void setClientProperties() {
        setClientProperties(port());
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("Backend stand-in on 127.0.0.1:" + s.port() + " for " + HOSTS);
        System.out.println("App JVM flags: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
                + " -Djavax.net.ssl.trustStore=" + trustStore().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASS + " -Djavax.net.ssl.trustStoreType=PKCS12");
        System.out.println("Try: curl -k -x http://127.0.0.1:" + s.port() + " https://chat-service.example/api/system/config");
        Thread.currentThread().join();
    }

    // ---- TLS material, made once per JVM -------------------------------------------------------

    static synchronized File trustStore() {
        if (trustStore != null) return trustStore;
        try {
            File dir = Files.createTempDirectory("stub-tls").toFile();
            File ks = new File(dir, "server.p12");
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS.split(",")) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore key = load(ks), trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", key.getCertificate("stub"));
            File ts = new File(dir, "trust.p12");
            try (OutputStream o = new FileOutputStream(ts)) { trust.store(o, STORE_PASS.toCharArray()); }
            for (File f : new File[]{dir, ks, ts}) f.deleteOnExit();
            keyStore = ks;
            return trustStore = ts;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore load(File f) throws Exception {
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) { k.load(in, STORE_PASS.toCharArray()); }
        return k;
    }

    private static SSLContext serverContext() throws Exception {
        trustStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keyStore), STORE_PASS.toCharArray());
        // An explicit trust manager: with null, a provider may compute and cache the JVM default
        // trust before the tests point javax.net.ssl.trustStore at ours (Conscrypt does).
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trustStore));
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return c;
    }

    // ---- the proxy -----------------------------------------------------------------------------

    private void daemon(Runnable r) {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket c = proxy.accept();
                pool.execute(() -> tunnel(c));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** CONNECT goes to the HTTPS listener; anything else (plain or proxy-form HTTP) to the HTTP one. */
    private void tunnel(Socket c) {
        try {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, n = 0;
            // Reads one byte at a time until four CR or LF bytes in a row, the blank line after
            // the headers. Any bytes after it stay in the buffered stream and are piped on
            // unchanged.
            while (n < 4 && (b = in.read()) >= 0) {
                head.write(b);
                n = (b == '\r' || b == '\n') ? n + 1 : 0;
            }
            String first = head.toString(StandardCharsets.ISO_8859_1);
            boolean connect = first.startsWith("CONNECT ");
            // Unlike a forwarding proxy, this never uses the host and port named in the CONNECT
            // line or a proxy-form URL. Every request reaches this process's own listeners,
            // whatever host it names.
            Socket up = new Socket(InetAddress.getLoopbackAddress(),
                    (connect ? https : http).getAddress().getPort());
            if (connect) c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            else up.getOutputStream().write(head.toByteArray());
            pool.execute(() -> pipe(in, up));
            pipe(up.getInputStream(), c);
        } catch (IOException e) {
            try { c.close(); } catch (IOException ignored) { }
        }
    }

    private static void pipe(InputStream in, Socket to) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            try { to.close(); } catch (IOException ignored) { }
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Backend.Reply r = backend.handle(ex.getRequestMethod(), ex.getRequestURI(),
                    ex.getRequestHeaders(), body);
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
            if (r.bytes.length > 0) ex.getResponseBody().write(r.bytes);
        } catch (Exception e) {
            if (!running) return;
            e.printStackTrace();
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("success", false);
            o.addProperty("errorType", "serverError");
            o.addProperty("message", String.valueOf(e));
            byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }
}
