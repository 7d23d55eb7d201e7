/*
 * Runs one loopback HTTP server whose handler, under the server's lock, takes the request's Host
 * header as the base for links and routes the request: cabinet endpoints first, then GET paths for
 * generated images, merged config, the payment pages, plain pages and /codes, then any POST whose
 * body parses as a JSON object goes to the shop handler, and anything else gets a 404. Each route
 * builds a Reply, which is written back after the lock is released, and an exception thrown while
 * routing becomes a 500 JSON error. reset() reloads the data file, clears everything recorded and
 * restarts order numbers at 1001, and most test accessors hand out copies taken under the same
 * lock.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A stand-in for the real shop and cabinet servers, so the app and its tests run on this machine.
 * One HTTP server answers: the shop API (POST, any path, dispatched on the body's "method", see
 * {@link Shop}), the cabinet API (the profile_api paths of the app's config, see {@link Cabinet}),
 * the config refresh URL (GET /config..., the app's res/raw/config.json with the region's
 * overrides), images (GET /img/..., a generated PNG), a fake online payment (GET /pay?order=N ->
 * /pay/confirm -> 302 to /pay/success?order=N), plain pages (GET /page/NAME) and GET /codes (the
 * verification codes and messages "sent" to users). Every answer is computed from data.json and
 * from what was sent; what was received and stored is readable through the accessors below.
 * Start: {@code java -cp <app classes>:<gson.jar> server.StubServer [port] [dataFile]}.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer current;

    private final String dataFile;
    private HttpServer http;
    private ExecutorService pool;
    final Shop shop = new Shop(this);
    private final Cabinet cabinet = new Cabinet(this);
    final Random random = new Random();
    JsonObject data;
    /** "http://host[:port]/" of the request being answered, for links back to this server. */
    String base = "http://localhost/";

    // What the server received and keeps (read by tests through the accessors).
    final List<JsonObject> requests = new ArrayList<>();
    final List<JsonObject> cabinetRequests = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> pushRegistrations = new ArrayList<>();
    final List<JsonObject> pushEvents = new ArrayList<>();
    final List<JsonObject> appStarts = new ArrayList<>();
    final Map<String, String> apps = new LinkedHashMap<>();
    final List<JsonObject> formAnswers = new ArrayList<>();
    final List<String> configQueries = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> users = new ArrayList<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final Map<String, String> codes = new LinkedHashMap<>();
    /** e-mail or phone -> id of the signed-in user who asked to change to it */
    final Map<String, String> codeOwners = new LinkedHashMap<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final Map<String, byte[]> photos = new LinkedHashMap<>();
    int nextOrder;

    StubServer(String dataFile) {
        this.dataFile = dataFile;
        reset();
    }

    // ---- start / stop ----

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port, args.length > 1 ? args[1] : "stubs/server/data.json");
    }

    public static StubServer start(int port) {
        return start(port, "stubs/server/data.json");
    }

    /** Starts a server (stopping one already started) on 127.0.0.1:port. */
    public static synchronized StubServer start(int port, String dataFile) {
        stop();
        StubServer s = new StubServer(dataFile);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        current = s;
        log("listening on http://localhost:" + port + "/ with " + new File(dataFile).getAbsolutePath());
        return s;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.pool.shutdownNow();
            current = null;
        }
    }

    /** The running server, or null. */
    public static synchronized StubServer get() {
        return current;
    }

    // ---- accessors for tests (copies, safe to keep) ----

    /** Reloads data.json and forgets everything received. */
    public synchronized void reset() {
        try {
            data = GSON.fromJson(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataFile, e);
        }
        for (List<?> l : Arrays.asList(requests, cabinetRequests, orders, pushRegistrations, pushEvents, appStarts,
                formAnswers, configQueries, messages, users, outbox)) l.clear();
        for (Map<?, ?> m : Arrays.asList(apps, sessions, codes, codeOwners, photos)) m.clear();
        for (JsonObject u : list(data, "users")) users.add(u.deepCopy());
        nextOrder = 1001;
    }

    /** Every shop API body received, in order (each has "method"). */
    public synchronized List<JsonObject> requests() { return copy(requests); }
    /** The shop API method names received, in order. */
    public synchronized List<String> methods() {
        List<String> l = new ArrayList<>();
        for (JsonObject r : requests) l.add(str(r, "method"));
        return l;
    }
    /** Every cabinet call: {"method","endpoint" (profile_api key),"path","query","headers","body"}. */
    public synchronized List<JsonObject> cabinetRequests() { return copy(cabinetRequests); }
    /** Orders created by CreateOrder, oldest first: "num","OrderId","status","items","total",... */
    public synchronized List<JsonObject> orders() { return copy(orders); }
    /** RegisterPushToken registrations: {"type","token","appId"}. */
    public synchronized List<JsonObject> pushRegistrations() { return copy(pushRegistrations); }
    /** PushReceived / AppOpenedFromPush: {"method","pushId","appId"}. */
    public synchronized List<JsonObject> pushEvents() { return copy(pushEvents); }
    /** AppStart bodies. */
    public synchronized List<JsonObject> appStarts() { return copy(appStarts); }
    /** RegisterApp: deviceId -> appId given out. */
    public synchronized Map<String, String> registeredApps() { return new LinkedHashMap<>(apps); }
    /** PostForm answers: {"formId","fields":{...}}. */
    public synchronized List<JsonObject> formAnswers() { return copy(formAnswers); }
    /** The raw query of each config request, as it was sent. */
    public synchronized List<String> configQueries() { return new ArrayList<>(configQueries); }
    /** SendMessage bodies. */
    public synchronized List<JsonObject> messages() { return copy(messages); }
    /** Cabinet users, incl. registered ones (id, email, password, name, phone, bonus, verified...). */
    public synchronized List<JsonObject> users() { return copy(users); }
    /** Live cabinet tokens: token -> user id. */
    public synchronized Map<String, String> sessions() { return new LinkedHashMap<>(sessions); }
    /** Pending verification codes: verified value (e-mail or phone) -> code. */
    public synchronized Map<String, String> codes() { return new LinkedHashMap<>(codes); }
    /** The pending code for an e-mail or phone, or null. */
    public synchronized String codeFor(String value) { return codes.get(value); }
    /** Messages "sent" to users (codes, new passwords): {"to","text"}. */
    public synchronized List<JsonObject> outbox() { return copy(outbox); }
    /** Uploaded avatar bytes by user id. */
    public synchronized byte[] photo(String userId) { return photos.get(userId); }
    public int port() { return http.getAddress().getPort(); }

    // ---- transport ----

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                String host = ex.getRequestHeaders().getFirst("Host");
                base = "http://" + (host == null ? "localhost" : host) + "/";
                r = route(ex, method, path, body);
            }
            log(method + " " + ex.getRequestURI() + " -> " + r.code + (r.note == null ? "" : " " + r.note));
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.json(500, obj("error", obj("code", 500, "message", String.valueOf(e))));
        }
        try {
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            ex.getResponseHeaders().add("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        } catch (IOException e) {
            log("reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String cab = cabinet.endpoint(method, path);
        if (cab != null) return cabinet.handle(cab, ex, method, q, body);
        if (method.equals("GET")) {
            if (path.startsWith("/img/")) return image(path);
            if (path.startsWith("/config")) {
                configQueries.add(ex.getRequestURI().getRawQuery());
                return config(q.get("regionId"));
            }
            if (path.startsWith("/pay")) return pay(path, q.get("order"));
            if (path.startsWith("/page/")) return page(path.substring(6));
            if (path.endsWith(".html")) return page(path.substring(1, path.length() - 5));
            if (path.equals("/codes")) return Reply.json(200, obj("codes", GSON.toJsonTree(codes), "outbox", GSON.toJsonTree(outbox)));
        }
        if (method.equals("POST")) {
            JsonElement req = parse(new String(body, StandardCharsets.UTF_8));
            if (req != null && req.isJsonObject()) {
                String token = ex.getRequestHeaders().getFirst("Authorization");
                return shop.handle(req.getAsJsonObject(), token);
            }
            return Reply.json(400, obj("error", obj("code", 400, "message", "Expected a JSON body with \"method\"")));
        }
        return Reply.json(404, obj("error", obj("code", 404, "message", "Nothing at " + method + " " + path)));
    }

    /** The app's built-in config, with the chosen region's "config" overrides merged in. */
    private Reply config(String regionId) throws IOException {
        File f = configFile();
        if (f == null) return Reply.json(404, obj("error", obj("code", 404, "message", "src/main/res/raw/config.json not found")));
        JsonObject conf = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject region = byId(list(data, "regions"), regionId);
        if (region != null && region.has("config")) merge(conf, region.getAsJsonObject("config"));
        return Reply.json(200, conf);
    }

    /** src/main/res/raw/config.json of the project the data file belongs to, or of the working directory. */
    File configFile() {
        File root = new File(dataFile).getAbsoluteFile().getParentFile().getParentFile().getParentFile();
        for (File f : new File[]{new File(root, "src/main/res/raw/config.json"), new File("src/main/res/raw/config.json")}) {
            if (f.isFile()) return f;
        }
        return null;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    /** The online payment page of an order: pay -> confirm (marks it paid) -> success. */
    private Reply pay(String path, String num) {
        JsonObject order = null;
        for (JsonObject o : orders) if (str(o, "num").equals(num)) order = o;
        if (order == null) return Reply.html(404, "Payment", "No order " + num);
        if (path.equals("/pay")) {
            return Reply.html(200, "Payment", "Order " + num + ", to pay: " + str(order, "total")
                    + "<p><a href=\"" + base + "pay/confirm?order=" + num + "\">Pay</a> <a href=\"" + base + "pay/fail?order=" + num + "\">Cancel</a></p>");
        }
        if (path.equals("/pay/confirm")) {
            order.addProperty("status", "paid");
            Reply r = Reply.html(302, "Payment", "Paid");
            r.headers.put("Location", base + "pay/success?order=" + num);
            return r;
        }
        if (path.equals("/pay/fail")) return Reply.html(200, "Payment", "Payment of order " + num + " was cancelled");
        return Reply.html(200, "Payment", "Order " + num + " is " + str(order, "status"));
    }

    private Reply page(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        String text = pages != null && pages.has(name) ? str(pages, name) : null;
        JsonObject item = name.startsWith("item-") ? byId(list(data, "items"), name.substring(5)) : null;
        if (item != null) text = str(item, "title");
        if (name.startsWith("video-")) text = "Video";
        return text == null ? Reply.html(404, "Not found", "No page " + name) : Reply.html(200, name, text);
    }

    /** A 64x64 PNG in a colour taken from the path; barcodes get black and white stripes. */
    private Reply image(String path) {
        String[] parts = path.split("/");
        if (path.startsWith("/img/photo/") && parts.length > 3) {
            byte[] b = photos.get(parts[3].replaceFirst("\\..*", ""));
            if (b != null) return new Reply(200, b.length > 1 && (b[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", b);
        }
        int hash = path.hashCode();
        boolean barcode = path.startsWith("/img/barcode/");
        int width = barcode ? 190 : 64, height = barcode ? 60 : 64;
        int rgb = barcode ? 0 : ((64 + (hash & 127)) << 16) | ((64 + ((hash >> 7) & 127)) << 8) | (64 + ((hash >> 14) & 127));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int c = barcode && ((hash >>> ((x / 3) % 31)) & 1) == 0 || barcode && x < 6 ? 0xffffff : rgb;
                raw.write(c >> 16); raw.write(c >> 8 & 255); raw.write(c & 255);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(png, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return new Reply(200, "image/png", png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(b);
        int n = b.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(b);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---- shared helpers ----

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String note;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement e) {
            return new Reply(code, "application/json; charset=UTF-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int code, String title, String text) {
            return new Reply(code, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body><p>"
                    + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refused request: HTTP code, message and optional field errors [{"field_id","errorMessage"}]. */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonArray errors;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, JsonArray errors) {
            super(message);
            this.code = code;
            this.errors = errors;
        }
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    String link(String path) {
        return base + path;
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    static JsonElement parse(String s) {
        try {
            return GSON.fromJson(s, JsonElement.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The member as text (numbers and booleans too), or null when missing or JSON null. */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double num(JsonObject o, String k, double def) {
        Double d = toNum(str(o, k));
        return d == null ? def : d;
    }

    /** A number from text such as "1 290.50"; null when there is none. */
    static Double toNum(String s) {
        if (s == null) return null;
        String t = s.replaceAll("[^0-9.\\-]", "");
        try {
            return t.isEmpty() ? null : Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equalsIgnoreCase(str(o, k));
    }

    static JsonObject o(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonObject o(JsonObject o, String k) {
        return o == null ? null : o(o.get(k));
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) l.add(x.getAsJsonObject());
        return l;
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
        else if (e != null && e.isJsonPrimitive()) l.add(e.getAsString());
        return l;
    }

    static JsonObject byId(List<JsonObject> l, String id) {
        for (JsonObject x : l) if (id != null && id.equals(str(x, "id"))) return x;
        return null;
    }

    static <T> List<T> page(List<T> l, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, l.size()));
        return new ArrayList<>(l.subList(from, limit <= 0 ? l.size() : Math.min(l.size(), from + limit)));
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** Checks one typed value; returns the message for a bad one, else null. */
    static String badValue(String type, String v) {
        if (empty(v) || type == null) return null;
        switch (type.toLowerCase()) {
            case "email": return v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null : "Enter a valid e-mail";
            case "phone": return v.replaceAll("\\D", "").length() >= 10 ? null : "Enter a valid phone number";
            case "number": return v.trim().matches("\\d+") ? null : "Enter a number";
            default: return null;
        }
    }

    /** Errors for required fields left empty and typed values that do not fit, by field id. */
    static JsonArray fieldErrors(List<JsonObject> fields, Map<String, String> values) {
        JsonArray errors = new JsonArray();
        for (JsonObject f : fields) {
            String id = str(f, "id"), v = values.get(id);
            String msg = empty(v) ? (bool(f, "required") ? str(f, "title") + ": required field" : null) : badValue(str(f, "type"), v);
            if (msg != null) errors.add(obj("field_id", id, "errorMessage", msg));
        }
        return errors;
    }

    static Map<String, String> toMap(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        if (o != null) for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), str(o, e.getKey()));
        return m;
    }

    private static List<JsonObject> copy(List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>();
        for (JsonObject o : l) c.add(o.deepCopy());
        return c;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return m;
    }

    static String pathOf(String url) {
        try {
            return URI.create(url).getPath();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
