// Part of the replacement backend (stubs/server) that stands in for the app's server, which is not ours.
package yxserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement backend for the teacher app: in-memory state seeded from seed.json,
 * every endpoint at /api/&lt;CompressUrl member&gt;, stored files at /files/&lt;name&gt;.
 */
public class YXServer {
    public final JsonObject seed;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> pages = new HashSet<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int fileSeq;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public interface Endpoint {
        Object handle(Map<String, String> p) throws Exception;
    }

    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(String msg) {
            this(1, msg);
        }

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Raw {
        final String contentType;
        final String body;

        public Raw(String contentType, String body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private YXServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        InputStream in = YXServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("seed.json not on the class path");
        JsonObject raw = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        if (raw.has("files")) {
            for (Map.Entry<String, JsonElement> f : raw.getAsJsonObject("files").entrySet()) {
                files.put(f.getKey(), b64(f.getValue().getAsString()));
            }
        }
        seed = abs(raw).getAsJsonObject();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    public static YXServer start(int port) throws IOException {
        YXServer s = new YXServer(port);
        AccountApi.register(s);
        HomeApi.register(s);
        ProfileApi.register(s);
        CourseApi.register(s);
        OrderApi.register(s);
        RentalApi.register(s);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 18089;
        YXServer s = start(port);
        System.out.println("YXServer listening on " + s.url("/"));
    }

    public void route(String member, Endpoint e) {
        routes.put(member, e);
    }

    /** The endpoint that answers a member now, for a test to wrap or put back. */
    public Endpoint endpoint(String member) {
        return routes.get(member);
    }

    /** A page loaded by a WebView with GET: served without a token. */
    public void page(String member, Endpoint e) {
        routes.put(member, e);
        pages.add(member);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public String saveFile(byte[] data, String ext) {
        String name;
        synchronized (files) {
            name = "f" + (++fileSeq) + "." + ext;
        }
        files.put(name, data);
        return url("/files/" + name);
    }

    /** Decodes Base64 as the app sends it: line breaks allowed, '+' possibly turned into ' ' by form decoding. */
    public static byte[] b64(String s) {
        return Base64.getMimeDecoder().decode(s.replace(' ', '+'));
    }

    public static JsonArray jsonArray(String s) {
        return s == null || s.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(s).getAsJsonArray();
    }

    public static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    /** Seed strings that start with /files/ become absolute URLs. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(url(e.getAsString()));
        } else if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(abs(x));
            return out;
        } else if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                out.add(x.getKey(), "files".equals(x.getKey()) ? x.getValue() : abs(x.getValue()));
            }
            return out;
        }
        return e;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring(7));
            } else if (path.startsWith("/api/") && routes.containsKey(path.substring(5))) {
                String member = path.substring(5);
                Map<String, String> p = params(ex);
                String body;
                String type = "application/json; charset=utf-8";
                try {
                    String token = p.get("token");
                    if (!pages.contains(member) && (token == null || token.isEmpty())) {
                        throw new Fail("token无效");
                    }
                    Object v;
                    synchronized (this) {
                        v = routes.get(member).handle(p);
                    }
                    if (v instanceof Raw) {
                        type = ((Raw) v).contentType;
                        body = ((Raw) v).body;
                    } else {
                        body = reply(0, "ok", v);
                    }
                } catch (Fail f) {
                    body = reply(f.code, f.getMessage(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    body = reply(1, "服务器错误: " + e, null);
                }
                send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static String reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] data = files.get(name);
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = "jpg".equals(ext) || "jpeg".equals(ext) ? "image/jpeg" : "png".equals(ext) ? "image/png"
                : "mp4".equals(ext) ? "video/mp4" : "apk".equals(ext) ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), data.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(data, from, data.length);
        send(ex, range != null && from > 0 ? 206 : 200, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        byte[] body = bos.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        if (body.length == 0) return p;
        if (ct.startsWith("application/json")) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    JsonElement v = f.getValue();
                    p.put(f.getKey(), v.isJsonNull() ? null
                            : v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : v.toString());
                }
            }
        } else if (ct.startsWith("multipart/")) {
            multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** File parts go in Base64 under their part name, text parts as strings. */
    private static void multipart(byte[] body, String ct, Map<String, String> p) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                p.put(m.group(1), Base64.getEncoder().encodeToString(bytes));
            } else {
                p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
