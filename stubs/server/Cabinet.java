package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.StubServer.*;

/**
 * The cabinet (personal account) API of the stand-in server. Paths are the profile_api ones of the
 * app's config (defaults below when there is none); replies are {"status":"ok","data":{...}},
 * refusals {"status":"error","data":{"errorMessage","errors":[{"field_id","errorMessage"}]}} with
 * 400, or 403 for a missing or unknown token.
 */
final class Cabinet {
    private static final String BASE = "http://localhost/cabinet/";
    private static final String[][] DEFAULTS = {
            {"registration", "register"}, {"get_registration_fields", "register/fields"}, {"login", "login"}, {"logout", "logout"},
            {"profile_info", "profile"}, {"profile_change_url", "profile/change"}, {"photo_url", "profile/photo"}, {"get_orders", "orders"},
            {"reset_password", "password/reset"}, {"get_reset_password_fields", "password/fields"},
            {"code_repeat_url", "code/repeat"}, {"verification_url", "code/verify"}};
    private static final List<String> GET = Arrays.asList("get_registration_fields", "get_reset_password_fields", "profile_info", "get_orders", "cabinet");
    private static final List<String> DELETE = Arrays.asList("logout", "photo_url");

    private final StubServer s;

    Cabinet(StubServer s) {
        this.s = s;
    }

    /** The profile_api key served at this path and method, or null. */
    String endpoint(String method, String path) {
        Map<String, List<String>> routes = new LinkedHashMap<>();
        for (String[] d : DEFAULTS) route(routes, BASE + d[1], d[0]);
        route(routes, BASE + "cabinet", "cabinet");
        JsonObject app = configApplication();
        JsonObject prof = o(app, "profile_api"), cab = o(app, "cabinet_api");
        if (prof != null && !empty(str(prof, "base_url"))) {
            for (String key : prof.keySet()) {
                if (prof.get(key).isJsonPrimitive() && !key.equals("base_url")) route(routes, str(prof, "base_url") + str(prof, key), key);
            }
        }
        if (cab != null) {
            // cabinet_api: a base URL and the cabinet path appended to it (getUserCabinet)
            String baseUrl = null, rest = null;
            for (String key : cab.keySet()) {
                if (!cab.get(key).isJsonPrimitive()) continue;
                if (key.contains("base")) baseUrl = str(cab, key);
                else rest = str(cab, key);
            }
            if (baseUrl != null && rest != null) route(routes, baseUrl + rest, "cabinet");
        }
        for (String key : routes.containsKey(path) ? routes.get(path) : new ArrayList<String>()) {
            boolean get = GET.contains(key), delete = DELETE.contains(key);
            if (method.equals("GET") ? get : method.equals("DELETE") ? delete : !get && (!delete || key.equals("photo_url"))) return key;
        }
        return null;
    }

    private static void route(Map<String, List<String>> routes, String url, String key) {
        String path = pathOf(url);
        if (path == null) return;
        if (!routes.containsKey(path)) routes.put(path, new ArrayList<>());
        routes.get(path).add(0, key);
    }

    private long configStamp = -1;
    private JsonObject configApp;

    private JsonObject configApplication() {
        File f = s.configFile();
        if (f == null) return null;
        if (f.lastModified() != configStamp) {
            configStamp = f.lastModified();
            try {
                configApp = o(o(o(parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))), "settings"), "application");
            } catch (IOException e) {
                configApp = null;
            }
        }
        return configApp;
    }

    Reply handle(String key, HttpExchange ex, String method, Map<String, String> query, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        JsonObject json = multipart ? null : o(parse(new String(body, StandardCharsets.UTF_8)));
        String token = ex.getRequestHeaders().getFirst("AuthorizationToken");
        if (token == null) token = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h : new String[]{"Authorization", "AuthorizationToken", "appId", "Content-Type"}) headers.put(h, ex.getRequestHeaders().getFirst(h));
        s.cabinetRequests.add(obj("method", method, "endpoint", key, "path", ex.getRequestURI().getPath(), "query", query,
                "headers", headers, "body", multipart ? null : json));
        try {
            Reply r = Reply.json(200, obj("status", "ok", "data", call(key, method, query, json, token, multipart ? type : null, body)));
            r.note = key;
            return r;
        } catch (Fail f) {
            Reply r = Reply.json(f.code, obj("status", "error", "data", obj("errorMessage", f.getMessage(), "errors", f.errors)));
            r.note = key + ": " + f.getMessage();
            return r;
        }
    }

    private JsonObject call(String key, String method, Map<String, String> query, JsonObject body, String token, String multipartType, byte[] raw) {
        switch (key) {
            case "get_registration_fields":
                return obj("fields", s.data.get("registrationFields").deepCopy());
            case "get_reset_password_fields":
                return obj("fields", s.data.get("recoveryFields").deepCopy());
            case "registration":
                return register(toMap(body));
            case "code_repeat_url": {
                if (empty(str(body, "field_id")) || empty(str(body, "value"))) throw new Fail(400, "Nothing to send the code to");
                issueCode(str(body, "value"));
                return new JsonObject();
            }
            case "verification_url":
                return verify(body, token);
            case "login":
                return login(body);
            case "reset_password":
                return resetPassword(toMap(body));
            case "profile_info":
            case "cabinet":
                return profile(auth(token));
            case "profile_change_url":
                return change(auth(token), list(body, "fields"));
            case "get_orders": {
                JsonObject user = auth(token);
                List<JsonObject> mine = new ArrayList<>();
                for (int i = s.orders.size() - 1; i >= 0; i--) {
                    if (str(user, "id").equals(str(s.orders.get(i), "userId"))) mine.add(s.shop.orderJson(s.orders.get(i)));
                }
                Double offset = toNum(query.get("offset")), limit = toNum(query.get("limit"));
                return obj("orders", arr(page(mine, offset == null ? 0 : offset.intValue(), limit == null ? 0 : limit.intValue())), "total", mine.size());
            }
            case "photo_url": {
                JsonObject user = auth(token);
                if (method.equals("DELETE")) {
                    s.photos.remove(str(user, "id"));
                    return new JsonObject();
                }
                byte[] photo = multipartType == null ? null : part(multipartType, raw, "user_photo");
                if (photo == null || photo.length == 0) throw new Fail(400, "No photo in the request");
                s.photos.put(str(user, "id"), photo);
                return profile(user);
            }
            case "logout":
                s.sessions.remove(token);
                return new JsonObject();
            default:
                throw new Fail(404, "Unknown endpoint " + key);
        }
    }

    // ---- users, tokens, codes ----

    private JsonObject auth(String token) {
        String id = token == null ? null : s.sessions.get(token);
        JsonObject user = id == null ? null : byId(s.users, id);
        if (user == null) throw new Fail(403, "Please sign in again");
        return user;
    }

    private String newSession(JsonObject user) {
        String token = "tok-" + UUID.randomUUID();
        s.sessions.put(token, str(user, "id"));
        return token;
    }

    /** Makes a 4-digit code for an e-mail or phone and "sends" it: logged, kept in codes and outbox. */
    private void issueCode(String value) {
        String code = String.format("%04d", s.random.nextInt(10000));
        s.codes.put(value, code);
        s.outbox.add(obj("to", value, "text", "Your confirmation code: " + code));
        log("verification code for " + value + ": " + code);
    }

    private JsonObject userBy(String field, String value) {
        for (JsonObject u : s.users) if (!empty(value) && same(field, value, str(u, field))) return u;
        return null;
    }

    private static boolean same(String field, String a, String b) {
        if (a == null || b == null) return false;
        return field.equals("phone") ? a.replaceAll("\\D", "").equals(b.replaceAll("\\D", "")) && !b.replaceAll("\\D", "").isEmpty()
                : a.trim().equalsIgnoreCase(b.trim());
    }

    private static boolean verified(JsonObject user, String field) {
        JsonObject v = o(user, "verified");
        return v == null ? !user.has("registered") : bool(v, field);
    }

    private static JsonArray withValue(List<JsonObject> defs, String id, String value, String text) {
        JsonArray a = new JsonArray();
        for (JsonObject d : defs) {
            if (!str(d, "id").equals(id)) continue;
            JsonObject f = d.deepCopy();
            f.addProperty("value", value);
            f.addProperty("verified", false);
            f.addProperty("text", text);
            a.add(f);
        }
        return a;
    }

    /** New user from the registration fields; fields to confirm come back with a code sent, else a token. */
    private JsonObject register(Map<String, String> in) {
        List<JsonObject> defs = list(s.data, "registrationFields");
        JsonArray errors = fieldErrors(defs, in);
        JsonObject old = userBy("email", in.get("email"));
        if (old != null && verified(old, "email")) errors.add(obj("field_id", "email", "errorMessage", "This e-mail is already registered"));
        if (errors.size() > 0) throw new Fail(400, str(errors.get(0).getAsJsonObject(), "errorMessage"), errors);
        JsonObject user = old;
        if (user == null) {
            String id = String.valueOf(s.users.size() + 1);
            user = obj("id", id, "registered", true, "verified", new JsonObject(), "card", String.format("2000000%06d", Integer.parseInt(id)),
                    "bonus", num(o(s.data, "shop"), "welcomeBonus", 0), "availableProportion", 0.3, "discount", 0.0);
            s.users.add(user);
        }
        for (JsonObject d : defs) if (!empty(in.get(str(d, "id")))) user.addProperty(str(d, "id"), in.get(str(d, "id")));
        for (JsonObject d : defs) {
            String v = in.get(str(d, "id"));
            if (bool(d, "need_verification") && !empty(v)) {
                issueCode(v);
                return obj("fields", withValue(defs, str(d, "id"), v, "Enter the code sent to " + v));
            }
        }
        return obj("accessToken", newSession(user));
    }

    /** A code for (field_id, value): confirms a new user's field, or changes the signed-in user's field. */
    private JsonObject verify(JsonObject body, String token) {
        String field = str(body, "field_id"), value = str(body, "value"), code = str(body, "code");
        if (empty(value) || empty(code) || !code.trim().equals(s.codes.get(value))) throw new Fail(400, "Wrong code");
        // the user is the signed-in one, else the one who asked to change to this value, else its owner
        String id = token == null ? null : s.sessions.get(token);
        if (id == null) id = s.codeOwners.get(value);
        JsonObject user = id != null ? byId(s.users, id) : userBy(field, value);
        if (user == null) throw new Fail(400, "No account for " + value);
        s.codes.remove(value);
        s.codeOwners.remove(value);
        user.addProperty(field, value);
        if (!user.has("verified")) user.add("verified", new JsonObject());
        user.getAsJsonObject("verified").addProperty(field, true);
        if (token != null && s.sessions.containsKey(token)) return obj("accessToken", token);
        for (Map.Entry<String, String> e : s.sessions.entrySet()) if (e.getValue().equals(str(user, "id"))) return obj("accessToken", e.getKey());
        return obj("accessToken", newSession(user));
    }

    /** Password log-in by e-mail or phone, or social log-in by network token. */
    private JsonObject login(JsonObject body) {
        if (!empty(str(body, "accessToken")) && !empty(str(body, "type"))) {
            String social = str(body, "type") + ":" + (empty(str(body, "internal_id")) ? str(body, "accessToken") : str(body, "internal_id"));
            JsonObject user = userBy("social", social);
            if (user == null) {
                user = obj("id", String.valueOf(s.users.size() + 1), "social", social, "name", str(body, "type") + " user",
                        "email", str(body, "savedEmail"), "phone", str(body, "savedPhone"),
                        "card", String.format("2000000%06d", s.users.size() + 1), "bonus", num(o(s.data, "shop"), "welcomeBonus", 0),
                        "availableProportion", 0.3, "discount", 0.0);
                s.users.add(user);
            }
            return obj("accessToken", newSession(user));
        }
        String login = str(body, "login");
        if (empty(login) || empty(str(body, "password"))) throw new Fail(400, "Enter your e-mail and password");
        JsonObject user = userBy("email", login);
        if (user == null) user = userBy("phone", login);
        if (user == null || !str(body, "password").equals(str(user, "password"))) throw new Fail(400, "Wrong login or password");
        if (!verified(user, "email") && !empty(str(user, "email"))) {
            issueCode(str(user, "email"));
            throw new Fail(400, "Your e-mail is not confirmed: register again with it to enter the code we sent");
        }
        return obj("accessToken", newSession(user));
    }

    /** Sends a new password to a known e-mail; problems come back in-band, as the recovery screen reads them. */
    private JsonObject resetPassword(Map<String, String> in) {
        List<JsonObject> defs = list(s.data, "recoveryFields");
        JsonArray errors = fieldErrors(defs, in);
        String email = in.get(str(defs.get(0), "id"));
        JsonObject user = errors.size() == 0 ? userBy("email", email) : null;
        if (errors.size() == 0 && user == null) errors.add(obj("field_id", str(defs.get(0), "id"), "errorMessage", "No account with this e-mail"));
        if (errors.size() > 0) return obj("errors", errors);
        String password = Integer.toString(100000 + s.random.nextInt(900000), 36);
        user.addProperty("password", password);
        s.outbox.add(obj("to", email, "text", "Your new password: " + password));
        log("new password for " + email + ": " + password);
        return obj("message", "A new password was sent to " + email);
    }

    private JsonObject profile(JsonObject user) {
        JsonArray fields = new JsonArray();
        for (JsonObject d : list(s.data, "profileFields")) {
            JsonObject f = d.deepCopy();
            String id = str(d, "id");
            f.addProperty("value", str(user, id));
            if (bool(d, "need_verification")) f.addProperty("verified", !empty(str(user, id)) && verified(user, id));
            fields.add(f);
        }
        String uid = str(user, "id");
        return obj("name", str(user, "name"), "barcodeUrl", s.link("img/barcode/" + str(user, "card") + ".png"),
                "bonus", obj("amount", num(user, "bonus", 0), "availableProportion", num(user, "availableProportion", 1)),
                "discount", obj("value", num(user, "discount", 0)), "cabinetFields", fields,
                "photo", s.photos.containsKey(uid) ? s.link("img/photo/" + uid + ".png") : null);
    }

    /** Changes profile fields; a new e-mail or phone needs the code sent to it. */
    private JsonObject change(JsonObject user, List<JsonObject> fields) {
        List<JsonObject> defs = list(s.data, "profileFields");
        JsonArray errors = new JsonArray();
        Map<String, String> values = new LinkedHashMap<>();
        for (JsonObject f : fields) values.put(str(f, "field_id"), str(f, "value"));
        for (JsonObject f : fields) {
            String id = str(f, "field_id"), v = str(f, "value"), code = str(f, "code");
            JsonObject d = byId(defs, id);
            String msg = d == null ? "Unknown field" : !bool(d, "editable") ? str(d, "title") + " can't be changed" : badValue(str(d, "type"), v);
            if (msg == null && bool(d, "need_verification") && !empty(v) && !same(id, v, str(user, id))) {
                if (code == null || !code.trim().equals(s.codes.get(v))) {
                    if (code == null) {
                        issueCode(v);
                        s.codeOwners.put(v, str(user, "id"));
                    }
                    msg = code == null ? "Enter the code sent to " + v : "Wrong code";
                } else {
                    s.codes.remove(v);
                }
            }
            if (msg != null) errors.add(obj("field_id", id, "errorMessage", msg));
        }
        if (errors.size() > 0) throw new Fail(400, str(errors.get(0).getAsJsonObject(), "errorMessage"), errors);
        for (Map.Entry<String, String> e : values.entrySet()) {
            user.addProperty(e.getKey(), e.getValue());
            JsonObject d = byId(defs, e.getKey());
            if (bool(d, "need_verification")) {
                if (!user.has("verified")) user.add("verified", new JsonObject());
                user.getAsJsonObject("verified").addProperty(e.getKey(), true);
            }
        }
        return new JsonObject();
    }

    /** The bytes of one part of a multipart body. */
    private static byte[] part(String contentType, byte[] body, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : all.split(java.util.regex.Pattern.quote(boundary))) {
            int end = p.indexOf("\r\n\r\n");
            if (end < 0 || !p.substring(0, end).contains("name=\"" + name + "\"")) continue;
            String content = p.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
