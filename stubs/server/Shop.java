package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static server.StubServer.*;

/**
 * The shop API of the stand-in server: one POST for all, {"method","param","extra",...} in,
 * {"response": ...} out; a refused call answers a non-2xx status with {"error":{"code","message"}}.
 */
final class Shop {
    private final StubServer s;

    Shop(StubServer s) {
        this.s = s;
    }

    Reply handle(JsonObject req, String authHeader) {
        String method = str(req, "method") != null ? str(req, "method") : str(req, "methodName");
        s.requests.add(req.deepCopy());
        JsonElement param = req.has("param") ? req.get("param") : req.get("params");
        String token = authHeader != null ? authHeader : str(req, "cabinetToken");
        JsonObject user = null;
        if (token != null && s.sessions.containsKey(token)) user = byId(s.users, s.sessions.get(token));
        try {
            Reply r = Reply.json(200, call(String.valueOf(method), param, o(req, "extra"), req, user));
            r.note = method;
            return r;
        } catch (Fail f) {
            Reply r = Reply.json(f.code, obj("error", obj("code", f.code, "message", f.getMessage())));
            r.note = method + ": " + f.getMessage();
            return r;
        }
    }

    private JsonObject call(String m, JsonElement param, JsonObject extra, JsonObject req, JsonObject user) {
        String p = str(param);
        JsonObject po = o(param);
        String region = regionId(po, extra);
        switch (m) {
            case "AppStart":
                s.appStarts.add(req.deepCopy());
                return resp(new JsonPrimitive(true));
            case "RegisterApp": {
                String device = str(po, "deviceId") != null ? str(po, "deviceId") : UUID.randomUUID().toString();
                if (!s.apps.containsKey(device)) s.apps.put(device, "app-" + (s.apps.size() + 1) + "-" + Integer.toHexString(device.hashCode()));
                return resp(new JsonPrimitive(s.apps.get(device)));
            }
            case "RegisterPushToken": {
                if (empty(str(po, "token"))) throw new Fail(400, "No push token");
                s.pushRegistrations.removeIf(r -> str(r, "token").equals(str(po, "token")));
                s.pushRegistrations.add(obj("type", str(po, "type"), "token", str(po, "token"), "appId", str(req, "appId")));
                return resp(obj("registered", true));
            }
            case "PushReceived":
            case "AppOpenedFromPush":
                s.pushEvents.add(obj("method", m, "pushId", p, "appId", str(req, "appId")));
                return resp(m.equals("PushReceived") ? new JsonObject() : new JsonPrimitive(true));
            case "SendMessage":
                s.messages.add(req.deepCopy());
                return new JsonObject();
            case "GetCategoriesNew":
            case "GetCategories":
                return resp(categories(p, extra, region, m.equals("GetCategories")));
            case "GetItem":
                return resp(itemJson(item(p), region));
            case "GetItemBalance": {
                JsonObject it = item(p);
                return resp(obj("itemId", p, "regionId", region, "count", balance(it, region), "hasBalance", balance(it, region) > 0));
            }
            case "GetItemsByIds": {
                List<JsonObject> l = new ArrayList<>();
                for (String id : strings(po, "ids")) if (byId(list(s.data, "items"), id) != null) l.add(byId(list(s.data, "items"), id));
                return resp(itemsPage(l, new JsonObject(), region));
            }
            case "GetItemsNew": {
                JsonObject cat = category(p);
                return resp(itemsPage(cat != null ? listed(p) : search(p), extra, region));
            }
            case "Search": {
                List<JsonObject> found = search(p);
                JsonObject r = itemsPage(found, extra, region);
                r.add("categories", searchCategories(found, "0"));
                return resp(r);
            }
            case "SearchCategories": {
                JsonArray cats = searchCategories(search(p), first(str(extra, "categoryId"), str(po, "categoryId")));
                return resp(obj("categories", cats, "total", cats.size()));
            }
            case "GetRelatedItems": {
                JsonObject it = item(p);
                List<JsonObject> l = new ArrayList<>();
                for (String id : strings(it, "related")) if (byId(list(s.data, "items"), id) != null) l.add(byId(list(s.data, "items"), id));
                if (l.isEmpty()) for (JsonObject x : listed(str(it, "cat"))) if (x != it && l.size() < 4) l.add(x);
                JsonArray a = new JsonArray();
                for (JsonObject x : l) a.add(itemJson(x, region));
                return resp(obj("shopItems", a));
            }
            case "GetRegions":
                return resp(obj("regions", regions(toNum(str(po, "latitude")), toNum(str(po, "longitude")))));
            case "GetRegion": {
                JsonObject r = byId(list(s.data, "regions"), p);
                if (r == null) throw new Fail(404, "Region not found");
                JsonObject rj = regionJson(r, p);
                return resp(obj("region", rj, "regions", arr(java.util.Collections.singletonList(rj))));
            }
            case "GetPoint": {
                JsonObject pt = byId(list(s.data, "points"), p);
                if (pt == null) throw new Fail(404, "Shop not found");
                return resp(pointJson(pt));
            }
            case "GetPointList":
                return resp(obj("points", points(region, false)));
            case "GetOutposts":
                return resp(obj("points", outposts(p)));
            case "GetPointsRegions":
            case "GetDeliveryMethodsRegions":
                return resp(obj("regions", regionsWith(m.equals("GetPointsRegions"), region)));
            case "GetDeliveryMethodsNew":
                return resp(obj("methods", methods(po, user)));
            case "GetOrderFields":
                return resp(obj("fields", s.data.get("orderFields").deepCopy()));
            case "CreateOrder":
                return createOrder(po, req, user);
            case "GetOrderHistory": {
                List<JsonObject> mine = new ArrayList<>();
                for (int i = s.orders.size() - 1; i >= 0; i--) if (owns(s.orders.get(i), req, user)) mine.add(orderJson(s.orders.get(i)));
                List<JsonObject> pg = page(mine, (int) num(extra, "offset", 0), (int) num(extra, "limit", 0));
                return obj("response", arr(pg), "total", mine.size());
            }
            case "GetShopInfo": {
                return resp(shopInfo(region));
            }
            case "GetForm": {
                JsonObject f = byId(list(s.data, "forms"), p);
                if (f == null) throw new Fail(404, "Form not found");
                return obj("response", f.get("fields").deepCopy(), "extra", obj("categoryTitle", str(f, "title")));
            }
            case "PostForm":
                return resp(postForm(po));
            case "GetNewsList":
            case "GetArticlesList": {
                JsonArray a = new JsonArray();
                for (JsonObject n : list(s.data, "news")) if (str(n, "kind").equals(m.equals("GetNewsList") ? "news" : "article")) a.add(newsJson(n));
                return resp(obj("items", a));
            }
            case "GetNewsItem":
            case "GetArticlesItem": {
                JsonObject n = byId(list(s.data, "news"), p);
                if (n == null) throw new Fail(404, "Not found");
                JsonObject j = newsJson(n);
                j.addProperty("text", str(n, "text"));
                return resp(j);
            }
            case "ApplyPromoCode":
                return resp(applyPromo(p, extra));
            case "GetSearchPredictions":
                return resp(predictions(p == null ? "" : p));
            default:
                throw new Fail(400, "Unknown method " + m);
        }
    }

    private static JsonObject resp(JsonElement e) {
        return obj("response", e);
    }

    private static String regionId(JsonObject po, JsonObject extra) {
        for (JsonObject o : new JsonObject[]{extra, po}) {
            if (!empty(str(o, "regionId"))) return str(o, "regionId");
            if (o(o, "region") != null) return str(o(o, "region"), "id");
        }
        return null;
    }

    // ---- catalog ----

    private JsonObject category(String id) {
        if (id == null || id.isEmpty() || id.equals("0")) return obj("id", "0", "title", str(o(s.data, "shop"), "catalogTitle"), "description", "");
        return byId(list(s.data, "categories"), id);
    }

    private List<JsonObject> children(String id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : list(s.data, "categories")) if (str(c, "parent").equals(id)) l.add(c);
        return l;
    }

    private Set<String> subtree(String id) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(id == null || id.isEmpty() ? "0" : id);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject c : list(s.data, "categories")) if (ids.contains(str(c, "parent"))) grew |= ids.add(str(c, "id"));
        }
        return ids;
    }

    /** Items shown in lists of a category and its subcategories. */
    private List<JsonObject> listed(String catId) {
        Set<String> ids = subtree(catId);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : list(s.data, "items")) if (!"false".equals(str(it, "listed")) && ids.contains(str(it, "cat"))) l.add(it);
        return l;
    }

    private JsonObject catJson(JsonObject c) {
        String id = str(c, "id");
        return obj("id", id, "title", str(c, "title"), "description", str(c, "description"),
                "icon", obj("defaultIcon", s.link("img/cat/" + id + ".png")), "offerCount", listed(id).size());
    }

    /** The category itself first, then a page of its subcategories; with items for GetCategories. */
    private JsonObject categories(String id, JsonObject extra, String region, boolean withItems) {
        JsonObject cat = category(id);
        if (cat == null) throw new Fail(404, "Category not found");
        List<JsonObject> kids = children(str(cat, "id"));
        JsonArray a = new JsonArray();
        a.add(catJson(cat));
        for (JsonObject k : withItems ? kids : page(kids, (int) num(extra, "offset", 0), (int) num(extra, "limit", 0))) a.add(catJson(k));
        JsonObject r = obj("categories", a, "total", kids.size() + 1);
        if (withItems) r.add("itemsResponse", itemsPage(listed(str(cat, "id")), extra, region));
        return r;
    }

    private JsonObject item(String id) {
        JsonObject it = byId(list(s.data, "items"), id);
        if (it == null) throw new Fail(404, "Item not found");
        return it;
    }

    private int balance(JsonObject it, String region) {
        JsonObject b = o(it, "balance");
        if (!empty(region)) return b != null && b.has(region) ? b.get(region).getAsInt() : 10;
        int sum = 0;
        for (JsonObject r : list(s.data, "regions")) sum += b != null && b.has(str(r, "id")) ? b.get(str(r, "id")).getAsInt() : 10;
        return sum;
    }

    static double price(JsonObject it) {
        return num(it, "price", 0);
    }

    JsonObject itemJson(JsonObject it, String region) {
        String id = str(it, "id");
        JsonArray images = new JsonArray(), chars = new JsonArray(), mods = new JsonArray(), tags = new JsonArray();
        for (int i = 1; i <= num(it, "photos", 2); i++) images.add(obj("defaultIcon", s.link("img/item/" + id + "-" + i + ".png")));
        StringBuilder desc = new StringBuilder(str(it, "title")).append('.');
        for (Map.Entry<String, String> c : toMap(o(it, "chars")).entrySet()) {
            chars.add(obj("title", c.getKey(), "value", c.getValue()));
            desc.append(' ').append(c.getKey()).append(": ").append(c.getValue()).append('.');
        }
        List<String> own = strings(it, "mods");
        String group = first(str(it, "parentId"), id);
        for (int k = 0; k < own.size(); k++) {
            // every value of this modification within the item's group, to the item that has it
            Map<String, String> values = new LinkedHashMap<>();
            for (JsonObject x : list(s.data, "items")) {
                List<String> m = strings(x, "mods");
                if ((group.equals(str(x, "id")) || group.equals(str(x, "parentId"))) && m.size() > k) values.putIfAbsent(m.get(k), str(x, "id"));
            }
            values.put(own.get(k), id);
            mods.add(obj("currentValue", own.get(k), "values", values));
        }
        for (String t : strings(it, "tags")) if (o(o(s.data, "tags"), t) != null) tags.add(o(o(s.data, "tags"), t).deepCopy());
        JsonObject j = obj("id", id, "title", str(it, "title"), "url", s.link("page/item-" + id),
                "image", s.link("img/item/" + id + ".png"), "icon", obj("defaultIcon", s.link("img/item/" + id + ".png")),
                "images", images, "extra", obj("article", str(it, "article")), "characteristics_edit", chars,
                "modifications", mods, "description", desc.toString(), "saleTags", tags, "hasBalance", balance(it, region) > 0);
        if (it.has("old")) {
            // the base cost is the old price, the marketing entry lowers it to the current one
            j.addProperty("cost", num(it, "old", 0));
            j.add("marketing", arr(java.util.Collections.singletonList(obj("data", obj("lower_to", price(it))))));
        } else {
            j.addProperty("cost", price(it));
        }
        if (it.has("parentId")) {
            j.addProperty("has_modifications", true);
            j.addProperty("group_base_id", str(it, "parentId"));
        }
        if (bool(it, "video")) j.add("media", arr(java.util.Collections.singletonList(obj("type", "video", "url", s.link("page/video-" + id)))));
        return j;
    }

    /** Filters (discount, price range, characteristics), sorts and pages a list of items. */
    private JsonObject itemsPage(List<JsonObject> items, JsonObject f, String region) {
        double min = Double.MAX_VALUE, max = 0;
        boolean anyDiscount = false;
        Map<String, java.util.Set<String>> offered = new LinkedHashMap<>();
        for (JsonObject it : items) {
            min = Math.min(min, price(it));
            max = Math.max(max, price(it));
            anyDiscount |= it.has("old");
            for (Map.Entry<String, String> c : toMap(o(it, "chars")).entrySet())
                offered.computeIfAbsent(c.getKey(), k -> new java.util.TreeSet<>()).add(c.getValue());
        }
        // a characteristic with two or more values in the list is offered as an attribute filter
        JsonArray filters = new JsonArray();
        for (Map.Entry<String, java.util.Set<String>> e : offered.entrySet())
            if (e.getValue().size() > 1) filters.add(obj("id", e.getKey(), "title", e.getKey(), "values", e.getValue()));
        boolean onlyDiscount = bool(f, "hasDiscount") || bool(f, "isHasDiscount");
        JsonObject range = o(f, "priceRange");
        Double lo = toNum(first(str(f, "minPrice"), str(range, "userMin"))), hi = toNum(first(str(f, "maxPrice"), str(range, "userMax")));
        Map<String, List<String>> wanted = attributeFilters(f);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : items) {
            boolean ok = (!onlyDiscount || it.has("old")) && (lo == null || price(it) >= lo) && (hi == null || price(it) <= hi);
            for (Map.Entry<String, List<String>> w : wanted.entrySet()) ok &= w.getValue().contains(str(o(it, "chars"), w.getKey()));
            if (ok) l.add(it);
        }
        l.sort(sorting(f));
        JsonArray a = new JsonArray();
        for (JsonObject it : page(l, (int) num(f, "offset", 0), (int) num(f, "limit", 0))) a.add(itemJson(it, region));
        return obj("shopItems", a, "priceRange", obj("min", items.isEmpty() ? 0 : min, "max", max,
                "userMin", lo == null ? null : String.valueOf(lo.intValue()), "userMax", hi == null ? null : String.valueOf(hi.intValue())),
                "hasDiscount", anyDiscount, "totalCount", l.size(), "filters", filters);
    }

    private static String first(String a, String b) {
        return a != null ? a : b;
    }

    /** {"filters": {"Origin": ["Brazil"]}} or [{"title"/"id": "Origin", "values": [...]}]. */
    private static Map<String, List<String>> attributeFilters(JsonObject f) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        JsonElement e = f == null ? null : f.has("filters") ? f.get("filters") : f.get("filterings");
        if (e != null && e.isJsonObject()) {
            for (String k : e.getAsJsonObject().keySet()) if (!strings(e.getAsJsonObject(), k).isEmpty()) m.put(k, strings(e.getAsJsonObject(), k));
        } else if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject o = o(x);
                String k = first(str(o, "title"), first(str(o, "id"), str(o, "name")));
                List<String> v = strings(o, o != null && o.has("values") ? "values" : "value");
                if (k != null && !v.isEmpty()) m.put(k, v);
            }
        }
        return m;
    }

    /** SortingType by name (defaultDesc, byNameAsc, byCostDesc, byCostAsc) or by its position. */
    private static Comparator<JsonObject> sorting(JsonObject f) {
        String v = null;
        for (String k : new String[]{"sorting", "sortingType", "sort", "sortType", "sortingPosition", "sortingTypePosition"}) if (v == null) v = str(f, k);
        v = v == null ? "" : v.toLowerCase(Locale.ROOT).replace(" ", "");
        if (v.equals("1") || v.startsWith("byname")) return Comparator.comparing(it -> str(it, "title"));
        if (v.equals("2") || v.equals("bycostdesc")) return Comparator.comparingDouble(Shop::price).reversed();
        if (v.equals("3") || v.equals("bycostasc")) return Comparator.comparingDouble(Shop::price);
        return Comparator.comparingDouble((JsonObject it) -> num(it, "pop", 0)).reversed();
    }

    private static String searchText(JsonObject it) {
        return (str(it, "title") + " " + str(it, "article") + " " + toMap(o(it, "chars")).values()).toLowerCase(Locale.ROOT);
    }

    /** Listed items whose title, article or characteristics contain every word of the query. */
    private List<JsonObject> search(String query) {
        List<JsonObject> l = new ArrayList<>();
        String[] words = (query == null ? "" : query.toLowerCase(Locale.ROOT).trim()).split("\\s+");
        for (JsonObject it : listed("0")) {
            boolean ok = true;
            for (String w : words) ok &= searchText(it).contains(w);
            if (ok) l.add(it);
        }
        return l;
    }

    /** Categories under root that hold found items, each with the number found. */
    private JsonArray searchCategories(List<JsonObject> found, String root) {
        Set<String> under = subtree(root);
        JsonArray a = new JsonArray();
        for (JsonObject c : list(s.data, "categories")) {
            if (!under.contains(str(c, "id")) || str(c, "id").equals(root)) continue;
            Set<String> ids = subtree(str(c, "id"));
            int n = 0;
            for (JsonObject it : found) if (ids.contains(str(it, "cat"))) n++;
            if (n > 0 && children(str(c, "id")).isEmpty()) {
                JsonObject j = catJson(c);
                j.addProperty("offerCount", n);
                a.add(j);
            }
        }
        return a;
    }

    /** Word completions, products, the total and, when nothing matches, a corrected spelling. */
    private JsonArray predictions(String query) {
        String q = query.toLowerCase(Locale.ROOT).trim();
        JsonArray out = new JsonArray();
        if (q.isEmpty()) return out;
        List<JsonObject> found = search(q);
        String[] qw = q.split("\\s+");
        String last = qw[qw.length - 1], head = q.substring(0, q.length() - last.length());
        Set<String> words = new LinkedHashSet<>();
        for (JsonObject it : listed("0")) for (String w : str(it, "title").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}-]+")) if (w.length() > 2) words.add(w);
        JsonArray texts = new JsonArray();
        for (String w : words) if (w.startsWith(last) && texts.size() < 5 && !search(head + w).isEmpty()) texts.add(obj("type", "PREDICTION", "data", obj("text", head + w)));
        if (found.isEmpty()) {
            String best = null;
            int bestD = 3;
            for (String w : words) if (distance(w, last) < bestD) { bestD = distance(w, last); best = w; }
            if (best != null) texts.add(obj("type", "TYPO", "data", obj("text", head + best)));
        }
        if (texts.size() > 0) out.add(obj("title", "Suggestions", "items", texts));
        if (!found.isEmpty()) {
            JsonArray products = new JsonArray();
            for (JsonObject it : page(found, 0, 3)) products.add(obj("type", "PRODUCT", "data", obj("id", str(it, "id"), "title", str(it, "title"),
                    "image", s.link("img/item/" + str(it, "id") + ".png"), "price", price(it), "oldPrice", it.has("old") ? num(it, "old", 0) : null)));
            out.add(obj("title", "Products", "items", products));
            out.add(obj("title", "", "items", arr(java.util.Collections.singletonList(obj("type", "TOTAL_RESULTS", "data", obj("text", query, "items", found.size()))))));
        }
        return out;
    }

    private static int distance(String a, String b) {
        int[] d = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) d[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int prev = d[0];
            d[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int t = d[j];
                d[j] = Math.min(Math.min(d[j] + 1, d[j - 1] + 1), prev + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                prev = t;
            }
        }
        return d[b.length()];
    }

    // ---- regions, points, shop info ----

    private static JsonObject regionJson(JsonObject r, String selected) {
        return obj("id", str(r, "id"), "title", str(r, "title"), "fullTitle", str(r, "fullTitle"), "googlePlaceId", str(r, "googlePlaceId"),
                "latitude", num(r, "latitude", 0), "longitude", num(r, "longitude", 0), "isSelected", str(r, "id").equals(selected));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** All regions; with coordinates only the nearest one if it is within detectRadiusKm, else all by distance. */
    private JsonArray regions(Double lat, Double lon) {
        List<JsonObject> l = list(s.data, "regions");
        if (lat != null && lon != null) {
            l.sort(Comparator.comparingDouble(r -> km(lat, lon, num(r, "latitude", 0), num(r, "longitude", 0))));
            JsonObject near = l.get(0);
            if (km(lat, lon, num(near, "latitude", 0), num(near, "longitude", 0)) <= num(o(s.data, "shop"), "detectRadiusKm", 300)) {
                l = l.subList(0, 1);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject r : l) a.add(regionJson(r, null));
        return a;
    }

    /** Regions with shops (points) or with delivery; the asked one (else the first) is selected. */
    private JsonArray regionsWith(boolean points, String selected) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : list(s.data, "regions")) {
            boolean has = false;
            if (points) for (JsonObject pt : list(s.data, "points")) has |= str(r, "id").equals(str(pt, "regionId"));
            else for (JsonObject dm : list(s.data, "deliveryMethods")) has |= servesRegion(dm, str(r, "id"));
            if (has) l.add(r);
        }
        if (!points && byId(l, selected) == null && !l.isEmpty()) selected = str(l.get(0), "id");
        JsonArray a = new JsonArray();
        for (JsonObject r : l) a.add(regionJson(r, selected));
        return a;
    }

    private static JsonObject pointJson(JsonObject pt) {
        return obj("type", "Feature", "geometry", obj("type", "Point", "coordinates", new double[]{num(pt, "longitude", 0), num(pt, "latitude", 0)}),
                "properties", obj("id", str(pt, "id"), "title", str(pt, "title"), "address", str(pt, "address"), "phone", str(pt, "phone"),
                        "site", str(pt, "site"), "workday", str(pt, "workday")));
    }

    private JsonArray points(String region, boolean pickupOnly) {
        JsonArray a = new JsonArray();
        for (JsonObject pt : list(s.data, "points")) {
            if ((empty(region) || region.equals(str(pt, "regionId"))) && (!pickupOnly || bool(pt, "pickup"))) a.add(pointJson(pt));
        }
        return a;
    }

    /** Pickup points: of a region (id of a region or of a point in it), else all. */
    private JsonArray outposts(String id) {
        JsonObject pt = byId(list(s.data, "points"), id);
        return points(pt != null ? str(pt, "regionId") : byId(list(s.data, "regions"), id) != null ? id : null, true);
    }

    private JsonObject shopInfo(String region) {
        JsonObject shop = o(s.data, "shop");
        JsonObject info = obj("min_price_order", num(shop, "min_price_order", 0), "shop_schedule", shop.get("schedule").deepCopy());
        JsonObject r = o(byId(list(s.data, "regions"), region), "shopInfo");
        if (r != null) for (String k : r.keySet()) info.add(k, r.get(k).deepCopy());
        return info;
    }

    // ---- checkout ----

    private static boolean servesRegion(JsonObject method, String region) {
        List<String> rs = strings(method, "regions");
        return rs.isEmpty() || region == null || rs.contains(region);
    }

    private JsonObject paymentJson(String id, JsonObject user) {
        JsonObject p = byId(list(s.data, "payments"), id).deepCopy();
        boolean online = bool(p, "online");
        p.remove("online");
        if (online) p.add("savedCards", user != null && user.has("savedCards") ? user.get("savedCards").deepCopy() : new JsonArray());
        return p;
    }

    private double itemsSum(JsonArray items) {
        double sum = 0;
        for (JsonElement e : items) {
            JsonObject it = byId(list(s.data, "items"), str(o(e), "id"));
            if (it != null) sum += price(it) * num(o(e), "count", 1);
        }
        return sum;
    }

    private static int itemsCount(JsonArray items) {
        int n = 0;
        for (JsonElement e : items) n += (int) num(o(e), "count", 1);
        return n;
    }

    private static double deliveryCost(JsonObject m, double sum, int count) {
        if (m.has("freeFrom") && sum >= num(m, "freeFrom", 0)) return 0;
        return num(m, "cost", 0) + num(m, "costPerItem", 0) * count;
    }

    private JsonObject methodJson(JsonObject m, double sum, int count, JsonObject user) {
        JsonArray pays = new JsonArray();
        for (String id : strings(m, "payments")) pays.add(paymentJson(id, user));
        return obj("id", str(m, "id"), "title", str(m, "title"), "payments", pays, "fields", m.get("fields").deepCopy(),
                "deliveryCost", obj("type", first(str(m, "costType"), "CONST"), "value", deliveryCost(m, sum, count)));
    }

    /** Methods that serve the order's region, priced for the order. */
    private JsonArray methods(JsonObject orderParam, JsonObject user) {
        JsonObject order = o(orderParam, "order");
        JsonObject region = o(orderParam, "region") != null ? o(orderParam, "region") : o(order, "region");
        JsonArray items = order != null && order.has("items") ? order.getAsJsonArray("items") : new JsonArray();
        JsonArray a = new JsonArray();
        for (JsonObject m : list(s.data, "deliveryMethods")) {
            if (servesRegion(m, str(region, "id"))) a.add(methodJson(m, itemsSum(items), itemsCount(items), user));
        }
        return a;
    }

    private JsonObject promo(String code, double sum) {
        for (JsonObject p : list(s.data, "promoCodes")) {
            if (!str(p, "code").equalsIgnoreCase(code.trim())) continue;
            if (bool(p, "expired")) throw new Fail(400, "Promo code " + code + " has expired");
            if (sum < num(p, "minSum", 0)) throw new Fail(400, "Promo code " + code + " works for orders from " + str(p, "minSum"));
            return p;
        }
        throw new Fail(400, "Promo code " + code + " not found");
    }

    private static double promoPrice(JsonObject promo, double price) {
        return promo == null ? price : round2(price * (1 - num(promo, "percent", 0) / 100));
    }

    private static double promoTotal(JsonObject promo, double sum, double repriced) {
        return promo == null ? sum : Math.max(0, repriced - num(promo, "amount", 0));
    }

    /** The order back with its items at their prices and "price" = the total with the code. */
    private JsonObject applyPromo(String code, JsonObject order) {
        if (empty(code)) throw new Fail(400, "Enter a promo code");
        JsonObject out = order == null ? new JsonObject() : order.deepCopy();
        JsonArray items = new JsonArray();
        double sum = 0, repriced = 0;
        JsonArray in = out.has("items") ? out.getAsJsonArray("items") : new JsonArray();
        JsonObject promo = promo(code, itemsSum(in));
        for (JsonElement e : in) {
            JsonObject it = item(str(o(e), "id"));
            int count = (int) num(o(e), "count", 1);
            double np = promoPrice(promo, price(it));
            // the shop's current price: the app keeps its rows at it and shows the code's total apart
            items.add(obj("id", str(it, "id"), "count", count, "price", price(it)));
            sum += price(it) * count;
            repriced += np * count;
        }
        out.add("items", items);
        out.addProperty("price", round2(promoTotal(promo, sum, repriced)));
        out.addProperty("discount", str(promo, "code"));
        return out;
    }

    private static boolean owns(JsonObject order, JsonObject req, JsonObject user) {
        if (user != null) return str(user, "id").equals(str(order, "userId"));
        return str(req, "appId") != null && str(req, "appId").equals(str(order, "appId"));
    }

    /** A stored order as history shows it: its items carry the whole shop item. */
    JsonObject orderJson(JsonObject order) {
        JsonObject j = order.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonObject it : list(order, "items")) {
            JsonObject shopItem = byId(list(s.data, "items"), str(it, "id"));
            items.add(obj("shopItem", shopItem == null ? null : itemJson(shopItem, str(order, "regionId")), "count", num(it, "count", 1),
                    "price", num(it, "price", 0), "id", str(it, "id"), "title", str(it, "title")));
        }
        j.add("items", items);
        j.addProperty("id", str(order, "num"));
        j.addProperty("price", num(order, "total", 0));
        j.remove("appId");
        j.remove("userId");
        return j;
    }

    /** Checks and stores an order; field problems come back in "errors", others as HTTP 400. */
    private JsonObject createOrder(JsonObject param, JsonObject req, JsonObject user) {
        JsonObject order = o(param, "order");
        if (order == null) throw new Fail(400, "No order");
        for (JsonObject o : s.orders) {
            if (str(order, "OrderId") != null && str(order, "OrderId").equals(str(o, "OrderId"))) return resp(newOrderJson(o));
        }
        JsonArray items = order.has("items") ? order.getAsJsonArray("items") : new JsonArray();
        if (items.size() == 0) throw new Fail(400, "The cart is empty");
        JsonObject region = o(param, "region") != null ? o(param, "region") : o(order, "region");
        JsonObject method = byId(list(s.data, "deliveryMethods"), str(order, "deliveryType"));
        if (method == null) throw new Fail(400, "Choose a delivery method");
        if (!servesRegion(method, str(region, "id"))) throw new Fail(400, str(method, "title") + " is not available in " + str(region, "title"));
        String payId = str(o(order, "paymentType"), "id");
        if (payId == null || !strings(method, "payments").contains(payId)) throw new Fail(400, "Choose a payment type");

        Map<String, String> delivery = new LinkedHashMap<>();
        for (JsonObject d : list(order, "deliveryInfo")) delivery.put(str(d, "title"), str(d, "value"));
        JsonArray errors = fieldErrors(list(s.data, "orderFields"), toMap(o(order, "orderInfo")));
        errors.addAll(fieldErrors(list(method, "fields"), delivery));
        for (JsonObject f : list(method, "fields")) {
            String v = delivery.get(str(f, "id"));
            if ("outpost_field".equals(str(f, "type")) && !empty(v) && byId(list(s.data, "points"), v) == null) {
                errors.add(obj("field_id", str(f, "id"), "errorMessage", "Choose a shop from the list"));
            }
        }
        if (errors.size() > 0) return obj("errors", errors);

        JsonArray lines = new JsonArray();
        double sum = 0, repriced = 0;
        JsonObject promo = empty(str(order, "discount")) ? null : promo(str(order, "discount"), itemsSum(items));
        for (JsonElement e : items) {
            JsonObject it = byId(list(s.data, "items"), str(o(e), "id"));
            int count = (int) num(o(e), "count", 0);
            if (it == null) throw new Fail(400, "Item " + str(o(e), "id") + " is no longer sold");
            if (count <= 0) throw new Fail(400, "Wrong count of " + str(it, "title"));
            double p = promoPrice(promo, price(it));
            lines.add(obj("id", str(it, "id"), "title", str(it, "title"), "count", count, "price", p));
            sum += price(it) * count;
            repriced += p * count;
        }
        double goods = round2(promoTotal(promo, sum, repriced)), cost = deliveryCost(method, sum, itemsCount(items));
        double bonuses = num(order, "bonusesUsed", 0);
        if (bonuses > 0) {
            if (user == null) throw new Fail(400, "Sign in to pay with bonuses");
            if (bonuses > num(user, "bonus", 0) || bonuses > Math.floor((goods + cost) * num(user, "availableProportion", 1)) + 0.001) {
                throw new Fail(400, "Not enough bonuses");
            }
            user.addProperty("bonus", num(user, "bonus", 0) - bonuses);
        }
        double total = round2(goods + cost - bonuses);
        if (user != null) user.addProperty("bonus", round2(num(user, "bonus", 0) + Math.floor(total * num(o(s.data, "shop"), "bonusAccrual", 0))));
        JsonObject pay = byId(list(s.data, "payments"), payId);
        String num = String.valueOf(s.nextOrder++);
        JsonObject stored = obj("num", num, "OrderId", str(order, "OrderId"),
                "date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()),
                "status", bool(pay, "online") ? "awaiting_payment" : "new", "items", lines, "itemsSum", round2(sum), "promo", str(promo, "code"),
                "discount", round2(sum - goods), "deliveryMethod", str(method, "id"), "deliveryTitle", str(method, "title"), "deliveryCost", cost,
                "bonusesUsed", bonuses, "total", total, "paymentType", payId, "paymentTitle", str(pay, "title"), "card", str(o(order, "paymentType"), "card"),
                "regionId", str(region, "id"), "orderInfo", o(order, "orderInfo"), "deliveryInfo", delivery,
                "userId", str(user, "id"), "appId", str(req, "appId"));
        s.orders.add(stored);
        return resp(newOrderJson(stored));
    }

    private JsonObject newOrderJson(JsonObject order) {
        String num = str(order, "num");
        boolean online = "awaiting_payment".equals(str(order, "status"));
        return obj("num", num, "serverCost", num(order, "total", 0), "phone", str(o(s.data, "shop"), "phone"),
                "description", "Order " + num + " is accepted" + (online ? ", waiting for the payment" : ""),
                "payment", online ? obj("link", s.link("pay?order=" + num)) : null);
    }

    // ---- forms, news ----

    private JsonObject postForm(JsonObject param) {
        JsonObject form = byId(list(s.data, "forms"), str(param, "formId"));
        if (form == null) throw new Fail(404, "Form not found");
        Map<String, String> values = new LinkedHashMap<>();
        JsonElement fields = param.get("fields");
        if (o(fields) != null) values = toMap(o(fields));
        else for (JsonObject f : list(param, "fields")) values.put(first(str(f, "id"), str(f, "field_id")), str(f, "value"));
        JsonArray errors = fieldErrors(list(form, "fields"), values);
        if (errors.size() > 0) throw new Fail(400, str(errors.get(0).getAsJsonObject(), "errorMessage"), errors);
        s.formAnswers.add(obj("formId", str(form, "id"), "fields", values));
        return obj("success", true, "message", str(form, "success"));
    }

    private JsonObject newsJson(JsonObject n) {
        return obj("id", str(n, "id"), "title", str(n, "title"), "date", str(n, "date"), "text", str(n, "preview"),
                "image", s.link("img/news/" + str(n, "id") + ".png"));
    }
}
