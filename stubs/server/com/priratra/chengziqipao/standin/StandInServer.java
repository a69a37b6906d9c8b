package com.priratra.chengziqipao.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Stand-in, not app code: the internet during tests and run-app.sh. Serves every name of the JVM
 * hosts file (stubs/hosts) on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS). JDK and Gson only
 * (no JUnit, no Kotlin), so it also runs on its own with main().
 *
 * <p>An API endpoint registered for a host and path (see {@link AccountApi}, {@link BooksApi}) answers first; it works
 * on the data files and on what it keeps ({@link #records}: one JSON line per recorded request in
 * {@code <standin.records>/<name>.jsonl}, emptied at start, read back by the tests).
 *
 * <p>Other responses are files: {@code <standin.root>/<host>/<path>}; a path ending in '/' (or naming a
 * folder) serves its {@code index.html}; the query string is ignored; GET, HEAD and POST are all
 * answered with the file. A missing {@code *.png/.jpg/.jpeg/.webp/.gif} gets a generated 120x160 PNG,
 * anything else missing is a 404. A file {@code <standin.overlay>/<host>/<path>} (a test writes it
 * and deletes it after) answers instead of the data file. Every request is printed and written to {@code standin.log}
 * (emptied at start).
 *
 * <p>The HTTPS certificate is self-signed, made once with the JDK's keytool into
 * {@code standin.keystore} (PKCS12, password "changeit"), SubjectAltNames = every name of the
 * hosts file; it is made again when missing or older than the hosts file. The test JVM trusts it
 * with {@code -Djavax.net.ssl.trustStore=<that file> -Djavax.net.ssl.trustStorePassword=changeit}.
 *
 * <p>System properties: standin.root (the files), standin.hosts (default: jdk.net.hosts.file),
 * standin.keystore (default: javax.net.ssl.trustStore), standin.log (optional), standin.records, standin.overlay (optional),
 * standin.http.port (80), standin.https.port (443).
 */
public final class StandInServer {
    public static final String PASSWORD = "changeit";

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);  // never keeps a test JVM alive
        return t;
    });
    private final Path root;
    private final Path log;
    /** host + path -> endpoint */
    private final java.util.Map<String, Endpoint> endpoints = new java.util.HashMap<>();

    /** One API endpoint: answers a request from the data files and the server's state. */
    public interface Endpoint {
        Reply handle(Call call) throws IOException;
    }

    /** A request as an endpoint sees it. */
    public static final class Call {
        public final String method, host, path;
        public final com.sun.net.httpserver.Headers headers;
        public final java.util.Map<String, String> query = new java.util.LinkedHashMap<>();
        public final String body;

        Call(HttpExchange ex, String host, byte[] body) {
            this.method = ex.getRequestMethod();
            this.host = host;
            this.path = ex.getRequestURI().getPath();
            this.headers = ex.getRequestHeaders();
            this.body = new String(body, StandardCharsets.UTF_8);
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** An endpoint's answer. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** extra response headers */
        public final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();

        public Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json; charset=utf-8", body);
        }
    }

    /** Registers an endpoint for host + path (all methods); a path ending in '/' takes every path under it. */
    public void endpoint(String host, String path, Endpoint endpoint) {
        endpoints.put(host + path, endpoint);
    }

    /** The data files (standin.root). */
    public Path root() {
        return root;
    }

    /** Appends one JSON line to {@code <standin.records>/<name>.jsonl}. */
    public synchronized void records(String name, String jsonLine) throws IOException {
        Path dir = Paths.get(prop("standin.records", null));
        Files.createDirectories(dir);
        Files.write(dir.resolve(name + ".jsonl"), (jsonLine + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private StandInServer(Path root, Path log) {
        this.root = root.toAbsolutePath().normalize();
        this.log = log;
    }

    /** Starts HTTP and HTTPS as configured by the system properties (see class comment). */
    public static StandInServer start() throws Exception {
        Path hosts = Paths.get(prop("standin.hosts", System.getProperty("jdk.net.hosts.file")));
        Path keystore = Paths.get(prop("standin.keystore", System.getProperty("javax.net.ssl.trustStore")));
        String logName = System.getProperty("standin.log", "");
        StandInServer s = new StandInServer(Paths.get(prop("standin.root", null)),
                logName.isEmpty() ? null : Paths.get(logName));
        InetAddress loopback = InetAddress.getLoopbackAddress();  // 127.0.0.1, no name lookup
        HttpServer http = HttpServer.create(
                new InetSocketAddress(loopback, Integer.getInteger("standin.http.port", 80)), 50);
        HttpsServer https;
        try {
            https = HttpsServer.create(
                    new InetSocketAddress(loopback, Integer.getInteger("standin.https.port", 443)), 50);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        // only after both ports are ours: never re-make the key a running stand-in is using
        try {
            ensureKeystore(keystore, hosts);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        } catch (Exception e) {
            http.stop(0);
            https.stop(0);
            throw e;
        }
        if (s.log != null) {
            Files.deleteIfExists(s.log);  // the log holds this run's requests only
        }
        Path records = Paths.get(prop("standin.records", null));
        if (Files.isDirectory(records)) {  // this run's records only
            try (java.util.stream.Stream<Path> old = Files.list(records)) {
                for (Path p : (Iterable<Path>) old::iterator) Files.delete(p);
            }
        }
        AccountApi.register(s);
        BooksApi.register(s);
        s.add(http);
        s.add(https);
        System.out.println("[standin] serving " + s.root + " on http://127.0.0.1:"
                + s.servers.get(0).getAddress().getPort() + " and https://127.0.0.1:"
                + s.servers.get(1).getAddress().getPort() + " for the names in " + hosts);
        return s;
    }

    /**
     * Like {@link #start()}, but only warns (returns null) when the ports are taken. Call it before
     * the first Robolectric test: it also initialises the JDK's TLS classes ({@link #initJdkTls}).
     */
    public static StandInServer startOrWarn() throws Exception {
        initJdkTls();
        try {
            return start();
        } catch (BindException e) {
            System.out.println("[standin] WARNING: port 80 or 443 is taken (" + e.getMessage()
                    + "); not started. Calls reach whatever listens there (another test run, a stand-in"
                    + " started by hand); HTTPS works only if it uses the keystore "
                    + System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore")));
            return null;
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[standin] running; stop with Ctrl-C or kill " + ProcessHandle.current().pid());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------

    private void add(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        servers.add(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String scheme = ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"))
                    .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            byte[] requestBody = ex.getRequestBody().readAllBytes();
            Path file = root.resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
            String overlay = System.getProperty("standin.overlay");
            Path over = overlay == null ? null : Paths.get(overlay).resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
            if (over != null && over.startsWith(Paths.get(overlay)) && Files.isRegularFile(over)) {
                file = over;
            } else if (Files.isDirectory(file) || path.endsWith("/")) {
                file = file.resolve("index.html");
            }
            byte[] body;
            String type;
            int status = 200;
            Endpoint endpoint = endpoints.get(host + path);
            for (int cut = path.lastIndexOf('/'); endpoint == null && cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
                endpoint = endpoints.get(host + path.substring(0, cut + 1));
            }
            if (endpoint != null) {
                Reply reply = endpoint.handle(new Call(ex, host, requestBody));
                status = reply.status;
                type = reply.type;
                body = reply.body;
                reply.headers.forEach((name, value) -> ex.getResponseHeaders().set(name, value));
            } else if ((file == over || file.startsWith(root)) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = contentType(file.getFileName().toString(), body);
            } else if (path.matches("(?i).*\\.(png|jpe?g|webp|gif)$")) {
                body = placeholderPng(path);
                type = "image/png";
            } else {
                status = 404;
                body = ("stand-in: no file " + root.relativize(file) + "\n").getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(status, head ? -1 : body.length);
            if (!head) {
                ex.getResponseBody().write(body);
            }
            record(ex.getRequestMethod() + " " + scheme + "://" + host + ex.getRequestURI()
                    + (requestBody.length > 0 ? " (request body " + requestBody.length + " B)" : "")
                    + " -> " + status + " " + type + " " + body.length + " B");
        } catch (IOException | RuntimeException e) {
            record("ERROR " + ex.getRequestURI() + ": " + e);
            throw e;
        }
    }

    private synchronized void record(String line) {
        System.out.println("[standin] " + line);
        if (log != null) {
            try {
                Files.createDirectories(log.toAbsolutePath().getParent());
                Files.write(log, (line + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.out.println("[standin] cannot write " + log + ": " + e);
            }
        }
    }

    private static String contentType(String name, byte[] body) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "xml": return "application/xml; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            default:  // no extension (e.g. /api/books): guess from the first byte
                String head = new String(body, 0, Math.min(body.length, 64), StandardCharsets.UTF_8).trim();
                if (head.startsWith("{") || head.startsWith("[")) return "application/json; charset=utf-8";
                if (head.startsWith("<")) return "text/html; charset=utf-8";
                return "application/octet-stream";
        }
    }

    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- certificate (keytool)

    /** Names of the hosts file (every word after the address), in order, without duplicates. */
    static Set<String> hostNames(Path hosts) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hosts, StandardCharsets.UTF_8)) {
            String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                names.add(words[i].toLowerCase(Locale.ROOT));
            }
        }
        return names;
    }

    /** Makes the keystore with keytool if it is missing or older than the hosts file. */
    static synchronized void ensureKeystore(Path keystore, Path hosts) throws Exception {
        if (Files.exists(keystore)
                && Files.getLastModifiedTime(keystore).compareTo(Files.getLastModifiedTime(hosts)) >= 0) {
            return;
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String name : hostNames(hosts)) {
            san.append(",dns:").append(name);
        }
        Files.createDirectories(keystore.toAbsolutePath().getParent());
        Path tmp = Files.createTempFile(keystore.toAbsolutePath().getParent(), "standin", ".p12");
        Files.delete(tmp);  // keytool wants to create it
        List<String> cmd = List.of(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", tmp.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stand-in server", "-ext", san.toString());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", cmd) + "\n" + out);
        }
        Files.move(tmp, keystore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        System.out.println("[standin] made " + keystore + " with keytool, " + san);
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        // the JDK's own provider explicitly, whatever is first in the provider list
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();  // = initJdkTls(), for callers of start()
        return ctx;
    }

    /**
     * Initialises the JDK's own TLS classes (SunJSSE). Robolectric puts Conscrypt first in the
     * JVM-wide provider list when a sandbox starts; if sun.security.ssl.NamedGroup is first
     * initialised after that, it gets Conscrypt's EC AlgorithmParameters, its static init fails
     * ("unhandled field class java.security.spec.ECFieldF2m") and JDK TLS is broken for the rest
     * of the JVM ("NoClassDefFoundError: Could not initialize class sun.security.ssl.SSLSessionImpl"):
     * the HTTPS server, and HttpsURLConnection whenever it falls back to the JDK's socket factory.
     */
    public static void initJdkTls() throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(new KeyManager[0], new TrustManager[0], null);  // reads no key or trust store
        ctx.createSSLEngine();
    }

    private static String prop(String name, String fallback) {
        String v = System.getProperty(name, fallback);
        if (v == null || v.isEmpty()) {
            throw new IllegalStateException("system property " + name + " is not set");
        }
        return v;
    }
}
