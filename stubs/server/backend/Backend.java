/*
 * Back-end replacement: the company's back end can't be had, so this small HTTP server stands in for
 * it. It is written from the app's own calls. It keeps its records in memory, seeded at start from
 * the JSON files in stubs/server/seed, and computes every answer from the request and the store.
 * Requests for the app's fixed addresses reach it through the JVM's proxy setting and are answered
 * by their path; the conf it hands out points every URL key straight at it.
 *
 * Run: java backend.Backend [port]   (0 or none = a free port; -Dbackend.port works too)
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class Backend {

    /** The private half of the key the app encrypts passwords with (EncryptUtils). */
    private static final String PRIVATE_KEY = "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgEAAoGBANhvcTxlKmNRhmukuXUgsHBpC5cL5Me0FJcq+TYdgI/V/A2lmHl/hxi3V5lvhlxfAvU5ije1aZIjvgCcz79IeNz8I/kEf9pTIl2nvdUrnGDKq/ZvyUqvc3XRMmWiKOEeKbcgnBMvccda8V31RGncPQ+Q0hKTYYWq+S7el8xmWAurAgMBAAECgYEAuPZsGAgAtIXsUTuhvkYkYrxyyi/A4SW1Xwa7mRKXVtSxJdx5tINWqbmtZBPaCECuH3F//GHNibV/37gjFj5SAj0EVcY2eQn3xXp/FsaWO4ZSzObB48vYePG6PcP4fTLwLaCD1iK0AeSyYnKdNznYGfSM9h13AElI1KCdb8eJuikCQQD900U2EE7bIhKT4TV7jR/logChKOh3WvTAMra5adKo1TGmfeOZ1LgSU7/TLyZE5mKEDofP1oQDVPxJ2o40CwIfAkEA2koplMcd4DjdXwgStv+D+VrZgHhp3zf/krbagB5EQ7Y3YE3dt8ja3KHrELOeFtwDbCBCQ3Zknf8RDmpHtDh89QJBANtAPY6fs53x5p46cNpSYvUWZPjQv00qEjRbGh86267eyU6Je6qLZpzeHtqq5aGqZ/quGn5bTBkctfiNgzxNLf0CQQCIAKznhSeYC9Xg36bJXWlccr4QzPUpnjodrs90A2eEyIK3/cumNf4meLt8LGzS0UFQnMisP5dw2PpHgPAr2QYBAkEAmalXZjz64VeopohKd+kvT0zP8uIXpR/mHjkmQ7G1x2zd/m9kGxuvChWBwRs1pGnWGC8fL48jwUUxOX7erO9QqA==";

    /** What a path answers: a JSON value, a String (sent as HTML) or a byte[] (sent as is). */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    /** One ROP method: takes the params, gives the value stored under the request's valKey. */
    public interface Rop {
        Object call(JSONObject params) throws Exception;
    }

    public static class Request {
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public byte[] raw;
        /** The body parsed as JSON, or an empty object when it is not JSON. */
        public JSONObject body = new JSONObject(true);
    }

    public final JSONObject db = new JSONObject(true);
    /** URL keys of the conf, each a path on this server (or a full address). */
    public final Map<String, String> conf = new LinkedHashMap<>();
    /** Concurrent: an upload adds the route of its file while other requests are served. */
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Rop> rops = new LinkedHashMap<>();
    private final HttpServer http;

    public Backend(int port) throws IOException {
        File[] seeds = new File(System.getProperty("backend.seed", "stubs/server/seed")).listFiles();
        Arrays.sort(seeds);
        for (File f : seeds) {
            db.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField));
        }
        route("/rop/hr", this::rop);
        route("/rop/erp", this::rop);
        conf.put("VROP_HR_HRMETHOD_URL", "/rop/hr");
        conf.put("VROP_ERP_DELEGATE_URL", "/rop/erp");
        StartApi.register(this);
        TaskApi.register(this);
        PlanApi.register(this);
        AttendanceApi.register(this);
        ToupApi.register(this);
        HrApi.register(this);
        ContactsApi.register(this);
        CommunityApi.register(this);
        ProfileApi.register(this);
        WebApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 0);
        System.out.println("back-end replacement at " + start(port).base());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void rop(String methodKey, Rop rop) {
        rops.put(methodKey, rop);
    }

    /** Every URL key of the conf as a full address on this server. */
    public JSONObject confValues() {
        JSONObject out = new JSONObject(true);
        for (Map.Entry<String, String> e : conf.entrySet()) {
            out.put(e.getKey(), e.getValue().startsWith("/") ? base() + e.getValue() : e.getValue());
        }
        return out;
    }

    // ---- replies ----

    public static JSONObject ok(Object values) {
        JSONObject r = new JSONObject(true);
        r.put("success", true);
        r.put("message", "");
        r.put("values", values);
        return r;
    }

    public static JSONObject fail(String message) {
        JSONObject r = new JSONObject(true);
        r.put("success", false);
        r.put("message", message);
        return r;
    }

    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    // ---- store ----

    /** The array stored under name, made when missing. */
    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    /** The first row of a table whose field equals value, or null. */
    public JSONObject find(String table, String field, Object value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (value != null && value.toString().equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    public JSONObject employee(String empNo) {
        return find("employees", "empNo", empNo);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"(?:; filename=\"([^\"]*)\")?");

    /** The multipart parts named "file", each as its file name (null when none is sent) and its bytes. */
    public static List<Map.Entry<String, byte[]>> fileParts(Request req) {
        List<Map.Entry<String, byte[]>> parts = new ArrayList<>();
        String type = req.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String text = new String(req.raw, StandardCharsets.ISO_8859_1);
        Matcher part = FILE_PART.matcher(text);
        for (int from = 0; part.find(from); ) {
            int start = text.indexOf("\r\n\r\n", part.end());
            int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(at + 9), start);
            if (end < 0) {
                break;
            }
            parts.add(new AbstractMap.SimpleEntry<>(part.group(1), Arrays.copyOfRange(req.raw, start + 4, end)));
            from = end;
        }
        return parts;
    }

    /** Decrypts a password the app encrypted with EncryptUtils; null when it can't be read. */
    public static String decrypt(String encrypted) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when empNo is a stored employee whose password is the plain text given. */
    public boolean passwordMatches(String empNo, String plain) {
        JSONObject emp = employee(empNo);
        return emp != null && plain != null && plain.equals(emp.getString("password"));
    }

    // ---- ROP envelope ----

    private Object rop(Request req) throws Exception {
        JSONObject method = req.body.getJSONObject("method");
        Rop rop = method == null ? null : rops.get(method.getString("methodKey"));
        if (rop == null) {
            return fail("unknown method");
        }
        JSONObject params = method.getJSONObject("params");
        return ok(obj(method.getString("valKey"), rop.call(params == null ? new JSONObject() : params)));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request req = new Request();
            req.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    req.query.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            req.raw = readAll(ex.getRequestBody());
            String text = new String(req.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                req.body = JSON.parseObject(text, Feature.OrderedField);
            }
            Route route = routes.get(req.path);
            if (route == null) {
                send(ex, 404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply = route.handle(req);
            if (reply instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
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

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
