// A stand-in Moodle site for running and testing the app on this machine: an HTTPS server on
// 127.0.0.1 answering /login/token.php, /login/index.php, /webservice/rest/server.php and the
// files the data names, for every host name the app uses (lms, moodle, kmoodle, learning .example).
package moodlesite;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoodleSite {

    private static MoodleSite instance;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final SiteState state;
    private final Map<String, byte[]> generated = new HashMap<>();

    /** A handle on a site that another class loader of this JVM started. */
    private MoodleSite() {
        server = null;
        executor = null;
        state = null;
    }

    private MoodleSite(int port, String keystore, char[] storepass) throws Exception {
        state = new SiteState();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, storepass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "moodlesite");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** JMX name under which the running site is found from any class loader of the JVM (e.g. Robolectric's). */
    private static final String NAME = "moodlesite:type=MoodleSite";

    /** What a site started by another class loader of this JVM is driven through. */
    public interface SiteControl {
        void reset();
        void stop();
    }

    private static MoodleSite remote;

    /** Starts the site once per JVM (system properties moodlesite.port, .keystore, .storepass) and returns it. */
    public static synchronized MoodleSite start() {
        if (instance != null) return instance;
        if (remote != null && isRegistered()) return remote;
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (isRegistered()) {
                return remote = new MoodleSite();
            }
            String keystore = System.getProperty("moodlesite.keystore");
            if (keystore == null) {
                throw new IllegalStateException("system property moodlesite.keystore (a PKCS12 file) is not set");
            }
            try {
                MoodleSite site = new MoodleSite(Integer.getInteger("moodlesite.port", 443), keystore,
                        System.getProperty("moodlesite.storepass", "").toCharArray());
                instance = site;
                SiteControl control = new SiteControl() {
                    public void reset() { site.state.reset(); }
                    public void stop() { MoodleSite.stop(); }
                };
                mbs.registerMBean(new StandardMBean(control, SiteControl.class), new ObjectName(NAME));
            } catch (Exception e) {
                throw new IllegalStateException("moodle site could not start", e);
            }
            return instance;
        }
    }

    private static boolean isRegistered() {
        try {
            return ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(NAME));
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(String operation) {
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NAME), operation, null, null);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the starting data back (enrolments, messages, times); issued tokens stay valid. */
    public synchronized void reset() {
        if (state != null) state.reset(); else invoke("reset");
    }

    /** Stops the site, whichever class loader started it. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.executor.shutdownNow();
            instance = null;
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(NAME));
            } catch (JMException ignored) {
                // not registered
            }
        } else if (remote != null || isRegistered()) {
            remote = null;
            if (isRegistered()) invoke("stop");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("moodle site on https://127.0.0.1:" + Integer.getInteger("moodlesite.port", 443));
        Thread.currentThread().join();
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            // Only these three script paths are handled as scripts; any other path is looked up as
            // a stored file, so a page such as /course/view.php gives a 404 here, unlike Moodle,
            // which renders it.
            if (path.equals("/login/token.php")) {
                query.putAll(parseForm(body(ex)));
                token(ex, query);
            } else if (path.equals("/login/index.php")) {
                query.putAll(parseForm(body(ex)));
                loginPage(ex, query);
            } else if (path.equals("/webservice/rest/server.php")) {
                query.putAll(parseForm(body(ex)));
                webService(ex, query);
            } else {
                file(ex, path, query);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Parses a query string or x-www-form-urlencoded body (UTF-8); names keep their PHP brackets. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(name), decode(value));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void token(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!state.data.site.service.equals(p.get("service"))) {
            json(ex, SiteState.obj("error", "Web service is not available (it doesn't exist or might be disabled)",
                    "errorcode", "servicenotavailable", "stacktrace", null, "debuginfo", null, "reproductionlink", null));
            return;
        }
        SiteState.User u = state.login(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
        if (u == null) {
            json(ex, SiteState.obj("error", "Invalid login, please try again", "errorcode", "invalidlogin",
                    "stacktrace", null, "debuginfo", null, "reproductionlink", null));
        } else {
            json(ex, SiteState.obj("token", state.tokenFor(u), "privatetoken", null));
        }
    }

    private void loginPage(HttpExchange ex, Map<String, String> p) throws IOException {
        String title = state.data.site.sitename;
        String text;
        // A correct POST only answers a page naming the user and sets no session cookie, unlike
        // Moodle, which starts a login session and redirects.
        if (!ex.getRequestMethod().equals("POST")) {
            text = "<form method=\"post\" action=\"/login/index.php\"><input name=\"username\">"
                    + "<input name=\"password\" type=\"password\"><button>登录</button></form>";
        } else {
            SiteState.User u = state.login(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            text = u == null ? "<p id=\"loginerrormessage\">用户名或密码错误，请重试。</p>"
                    : "<p class=\"logininfo\">您以 " + escape(u.fullname) + " 登录。</p>";
        }
        String html = "<!DOCTYPE html><html lang=\"zh-cn\"><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + text + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void webService(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonElement reply;
        SiteState.User me = state.userOfToken(p.get("wstoken"));
        if (me == null) {
            reply = SiteState.obj("exception", "moodle_exception", "errorcode", "invalidtoken",
                    "message", "Invalid token - token not found");
        } else {
            try {
                reply = state.call(p.getOrDefault("wsfunction", ""), me, p);
            } catch (SiteState.WsException e) {
                reply = SiteState.obj("exception", e.exception, "errorcode", e.errorcode, "message", e.getMessage());
                if (e.debuginfo != null) reply.getAsJsonObject().addProperty("debuginfo", e.debuginfo);
            }
        }
        json(ex, reply);
    }

    private static void json(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", SiteState.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- files ----

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private void file(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        SiteState.StoredFile f = state.file(path);
        if (f == null) {
            send(ex, 404, "text/html; charset=utf-8", "<p>Sorry, the requested file could not be found</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A file request with no token parameter is served here, unlike Moodle, whose
        // /webservice/pluginfile.php refuses a request that carries no valid token.
        if (query.containsKey("token") && state.userOfToken(query.get("token")) == null) {
            send(ex, 403, "text/html; charset=utf-8", "<p>Invalid token - token not found</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = bytesOf(SiteState.fileKey(path), f);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (query.containsKey("forcedownload") && !query.get("forcedownload").equals("0")) {
            ex.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename*=UTF-8''" + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, f.mime, bytes);
            return;
        }
        long total = bytes.length, from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, total - Long.parseLong(m.group(2)));
            to = total - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
        }
        if (from >= total || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(ex, 416, f.mime, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        send(ex, 206, f.mime, part);
    }

    /** Text files come from the data; images and videos are made here, once per path. */
    private byte[] bytesOf(String key, SiteState.StoredFile f) throws IOException {
        if (f.kind.equals("text")) return f.text;
        synchronized (generated) {
            byte[] bytes = generated.get(key);
            if (bytes == null) {
                // Image and video bytes are made up here rather than read from uploaded files as
                // Moodle does. An image is a solid square. A video is filler bytes behind an ftyp
                // and an mdat header, padded to at least 32 bytes.
                bytes = f.kind.equals("image") ? square(key) : video(key, f.size);
                generated.put(key, bytes);
            }
            return bytes;
        }
    }

    /** A solid 96x96 PNG square whose colour comes from the path. */
    private static byte[] square(String key) throws IOException {
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An MP4-shaped byte run of the given size: an ftyp box, then an mdat box of filler bytes from the path. */
    private static byte[] video(String key, int size) {
        byte[] b = new byte[Math.max(size, 32)];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, b, 0, head.length);
        int mdat = b.length - 24;
        b[24] = (byte) (mdat >>> 24); b[25] = (byte) (mdat >>> 16); b[26] = (byte) (mdat >>> 8); b[27] = (byte) mdat;
        b[28] = 'm'; b[29] = 'd'; b[30] = 'a'; b[31] = 't';
        int seed = key.hashCode();
        for (int i = 32; i < b.length; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }
}
