/*
 * Backend stand-in (not the real service): a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) that stands in for the app's API, log and init-config hosts, which can't
 * be had. It answers the paths the app calls (GET query or POST form / multipart body) from the
 * store in Store.java, serves the media it names (mp4, m3u8 playlists with absolute segment URLs,
 * TS segments, answering Range with 206; PNG covers and avatars) and the agreement pages.
 * The setting "videoapp.server" (host:port, a system property) points ApiUrls at it; the setting
 * "videoapp.signin" (http://host:port) points the sign-in services' web APIs the app calls at it too.
 *
 * Start:  mvn -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT]
 * Tests:  BackendServer.ensureStarted() before the app's classes load.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final String SETTING = "videoapp.server";
    static final String SEED = "stubs/backend/seed.json";

    private static final Pattern MEDIA = Pattern.compile("media/([^/]+)(?:\\.(mp4|m3u8)|/(\\d+)\\.ts)");
    private static final Pattern IMAGE = Pattern.compile("img/([A-Za-z0-9_]+)\\.png");

    private final Store store;
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        store = new Store(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        String at = System.getProperty(SETTING, "127.0.0.1:0");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(at.substring(at.lastIndexOf(':') + 1));
        BackendServer server = new BackendServer(port);
        System.out.println("[backend] listening on http://127.0.0.1:" + server.http.getAddress().getPort()
                + "/ (point the app at it with -D" + SETTING + "=127.0.0.1:" + server.http.getAddress().getPort()
                + " -Dvideoapp.signin=http://127.0.0.1:" + server.http.getAddress().getPort() + ")");
    }

    /**
     * Starts the server once per JVM and returns its host:port. The setting names the port when it
     * is given (the build reserves one); otherwise a free port is taken and the setting is set, which
     * must happen before ApiUrls loads. A server already answering at the setting is reused.
     */
    public static synchronized String ensureStarted() throws IOException {
        String at = System.getProperty(SETTING);
        if (at != null) {
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(at.substring(at.lastIndexOf(':') + 1)))) {
                return at;
            } catch (IOException notYet) {
                // nobody answers there yet: start on that port
            }
        }
        BackendServer server = new BackendServer(at == null ? 0 : Integer.parseInt(at.substring(at.lastIndexOf(':') + 1)));
        at = "127.0.0.1:" + server.http.getAddress().getPort();
        System.setProperty(SETTING, at);
        return at;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw form: a path starting "//" would otherwise be read as a host (momentListUrl, errorApiUrl).
            String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/").replaceAll("^/|/$", "");
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            // The app's cookie store (com.android.volley.cookies.CookieSetup) sends back the session
            // cookie that a sign-in set: it stands for "_token" on requests that do not send one.
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            Matcher session = cookie == null ? null : Pattern.compile("(?:^|;\\s*)_token=([^;]+)").matcher(cookie);
            if (session != null && session.find() && !params.containsKey("_token")) {
                params.put("_token", session.group(1));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
            Matcher media = MEDIA.matcher(path), image = IMAGE.matcher(path);
            if (media.matches()) {
                serveMedia(ex, media, base);
            } else if (image.matches()) {
                byte[] upload;
                synchronized (store) {
                    upload = store.uploads.get(image.group(1));
                }
                int w = Math.min(1280, Math.max(1, Store.num(params, "w", 120))), h = Math.min(1280, Math.max(1, Store.num(params, "h", 120)));
                send(ex, 200, "image/png", upload != null ? upload : Media.png(image.group(1), w, h));
            } else if (path.startsWith("about/") && store.seed.getAsJsonObject("pages").has(path)) {
                String text = store.seed.getAsJsonObject("pages").get(path).getAsString();
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><p>" + text
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("_backend/records")) {
                synchronized (store) {
                    sendJson(ex, 200, store.records(params.get("kind")));
                }
            } else {
                Object answer;
                try {
                    synchronized (store) {
                        answer = store.answer(path, params, files, base);
                    }
                } catch (Store.Bad bad) {
                    answer = Store.error(bad.code, bad.getMessage());
                }
                if (answer == null) {
                    sendJson(ex, 404, Store.error("A0404", "no such path: /" + path));
                } else if (answer instanceof String) {
                    send(ex, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                } else {
                    JsonElement data = ((JsonObject) answer).get("data");
                    if (data != null && data.isJsonObject() && data.getAsJsonObject().has("token")) {
                        ex.getResponseHeaders().add("Set-Cookie", "_token=" + data.getAsJsonObject().get("token").getAsString() + "; Path=/");
                    }
                    // Weibo's web API refuses with an error_code and 400.
                    sendJson(ex, ((JsonObject) answer).has("error_code") ? 400 : 200, (JsonObject) answer);
                }
            }
        } catch (Store.Bad bad) {
            sendJson(ex, 200, Store.error(bad.code, bad.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Store.error("A0500", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void serveMedia(HttpExchange ex, Matcher m, String base) throws IOException {
        String id = m.group(1);
        int duration;
        synchronized (store) {
            duration = store.duration(id);
        }
        if (duration < 0 || (m.group(3) != null && Integer.parseInt(m.group(3)) >= Media.segmentCount(duration))) {
            sendJson(ex, 404, Store.error("A0404", "no such media: " + id));
        } else if ("mp4".equals(m.group(2))) {
            send(ex, 200, "video/mp4", Media.mp4(duration));
        } else if ("m3u8".equals(m.group(2))) {
            send(ex, 200, "application/vnd.apple.mpegurl",
                    Media.m3u8(base + "media/" + id + "/", duration).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "video/mp2t", Media.tsSegment());
        }
    }

    /** Sends the bytes, or the asked part of them with 206 (416 when the range starts past the end). */
    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        int from = 0, to = bytes.length - 1;
        if (status == 200 && r != null && r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
            if (r.group(1).isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(r.group(2)));
            } else {
                from = Integer.parseInt(r.group(1));
                to = r.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(r.group(2)));
            }
            if (from >= bytes.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            status = 206;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
    }

    private static void sendJson(HttpExchange ex, int status, com.google.gson.JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
