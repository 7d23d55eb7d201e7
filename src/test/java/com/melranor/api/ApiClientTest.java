/*
 * Calls the app's ApiClient singleton directly against the stub server, blocking on each RxJava
 * Single through ok or fail and comparing ids, prices and messages with the stub's catalog. The
 * tests cover category and item paging, filtering and sorting, search and predictions, regions by
 * coordinates, delivery methods and ordering, promo codes and error mapping, config URL escaping,
 * and offline behaviour for both the shop and the cabinet client. The region set on
 * ReferenceApplication is sent with shop requests as extra.regionId, which the stub's request log
 * lets tests check.
 */
package com.melranor.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.melranor.AppTest;
import com.melranor.ReferenceApplication;
import com.melranor.api.method_parameters.GetFiltersParamExtra;
import com.melranor.api.method_parameters.GetRegionsParam;
import com.melranor.api.method_parameters.OrderParam;
import com.melranor.api.method_parameters.UserOrder;
import com.melranor.api.responses.CategoryResponse;
import com.melranor.api.responses.NewOrderResponse;
import com.melranor.api.responses.ShopItemsResponse;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.checkout.DeliveryMethod;
import com.melranor.api.serializable_items.search.PredictionItem;
import com.melranor.api.serializable_items.search.PredictionType;
import com.melranor.api.serializable_items.search.SearchPredictions;
import com.melranor.api.serializable_items.shop_item.ShopItem;
import com.melranor.api.serializable_items.shop_item.SortingType;
import com.melranor.cabinet_api.CabinetApiClient;
import com.melranor.cabinet_api.models.error.Error;
import com.melranor.utils.ApiThrowable;
import com.melranor.utils.InternetThrowable;
import com.melranor7589.app.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/** The app's own ApiClient, as ReferenceApplication initializes it, against the server replacement. */
public class ApiClientTest extends AppTest {
    /**
     * The instance ReferenceApplication set up, shared with the app itself, so its region and
     * connectivity checks apply here.
     */
    private final ApiClient api = ApiClient.getInstance();

    /**
     * Waits up to 20 seconds and requires exactly one value and no error, so a Single that gives
     * no value in time fails the count check.
     */
    public static <T> T ok(Single<T> single) {
        TestObserver<T> t = single.test().awaitDone(20, TimeUnit.SECONDS);
        t.assertNoErrors().assertValueCount(1);
        return t.values().get(0);
    }

    /**
     * The opposite of ok: requires no value, no completion and exactly one error, which it returns
     * for the caller to inspect.
     */
    public static Throwable fail(Single<?> single) {
        TestObserver<?> t = single.test().awaitDone(20, TimeUnit.SECONDS);
        t.assertNoValues().assertNotComplete();
        assertEquals(1, t.errorCount());
        return t.errors().get(0);
    }

    /**
     * Turns each mapped value into a string with String.valueOf, so a price 350.0 compares as
     * "350.0" and null as "null".
     */
    public static <T> List<String> map(List<T> l, Function<T, Object> f) {
        List<String> out = new ArrayList<>();
        for (T x : l) out.add(String.valueOf(f.apply(x)));
        return out;
    }

    private List<Region> regions(String lat, String lon) {
        GetRegionsParam.Builder b = new GetRegionsParam.Builder();
        // With lat null no coordinates are sent and lon is ignored.
        return ok(api.getRegions((lat == null ? b : b.coordinates(lat, lon)).build())).response.regions;
    }

    /**
     * Looks the id up in the full region list and throws an AssertionError naming the id when it
     * is absent.
     */
    private Region region(String id) {
        for (Region r : regions(null, null)) if (r.id.equals(id)) return r;
        throw new AssertionError(id);
    }

    /**
     * offset and limit go into the extra; the caller's lambda then sets sorting, flags or filters
     * on it before the request.
     */
    private ShopItemsResponse items(String category, int offset, int limit, Consumer<GetFiltersParamExtra> filters) {
        GetFiltersParamExtra extra = new GetFiltersParamExtra(offset, limit);
        filters.accept(extra);
        return ok(api.getFilteredShopItems(category, extra)).response;
    }

    /**
     * Two items, 101 twice at 450 and 402 once at 320, so the cart totals 2×450 + 320 = 1220.
     */
    private static UserOrder order() {
        UserOrder order = new UserOrder();
        order.setItems(asList(new UserOrder.Item("101", 2, 450), new UserOrder.Item("402", 1, 320)));
        return order;
    }

    @Test
    public void categoriesAndItemsArePagedFilteredAndSortedForTheRegion() {
        // Sets msk first so that the item requests below carry regionId msk.
        ReferenceApplication.getInstance().setRegion(region("msk"));
        CategoryResponse first = ok(api.getShopCategory("1", 0, 2)).response;
        // Each page lists the parent category 1 first, then up to the limit of subcategories: 11
        // and 12 on the first page, 13 on the next; total is 4.
        assertEquals(asList("1", "11", "12"), map(first.categories, c -> c.id));
        assertEquals(4, first.total);
        assertEquals(asList("1", "13"), map(ok(api.getShopCategory("1", 2, 2)).response.categories, c -> c.id));

        // Two pages of 4 out of 10, both sorted by cost ascending.
        ShopItemsResponse page1 = items("1", 0, 4, e -> e.sorting = SortingType.byCostAsc.name());
        ShopItemsResponse page2 = items("1", 4, 4, e -> e.sorting = SortingType.byCostAsc.name());
        assertEquals(10, page1.totalCount);
        List<ShopItem> both = new ArrayList<>(page1.shopItems);
        both.addAll(page2.shopItems);
        List<String> costs = map(both, i -> i.getPrice().getCost());
        assertEquals(asList("350.0", "370.0", "390.0", "390.0", "420.0", "450.0", "510.0", "690.0"), costs);
        // Eight distinct ids across the two pages show that the pages do not overlap.
        assertEquals(8, new java.util.HashSet<>(map(both, ShopItem::getId)).size());
        assertEquals("msk", server.requests().get(server.requests().size() - 1).getAsJsonObject("extra").get("regionId").getAsString());

        // Discount only, price at most 1000, sorted by name: three items, each with its old cost
        // kept alongside the price.
        ShopItemsResponse sale = items("1", 0, 20, e -> {
            e.sorting = SortingType.byNameAsc.name();
            e.hasDiscount = true;
            e.maxPrice = 1000.0;
        });
        assertEquals(asList("203", "102", "303"), map(sale.shopItems, ShopItem::getId));
        assertEquals(asList("560.0", "790.0", "450.0"), map(sale.shopItems, i -> i.getPrice().getOldCost()));
        assertEquals(3, sale.totalCount);

        // Attribute filters map a name to the accepted values; Origin Brazil leaves 101 and 201.
        Map<String, List<String>> brazil = new HashMap<>();
        brazil.put("Origin", Collections.singletonList("Brazil"));
        assertEquals(asList("101", "201"), map(items("1", 0, 20, e -> e.filters = brazil).shopItems, ShopItem::getId));
    }

    @Test
    public void searchFindsItemsCategoriesAndPredictions() {
        assertEquals(asList("402", "401", "403"), map(ok(api.postSearchRequest("black tea", new GetFiltersParamExtra(0, 20))).response.shopItems, ShopItem::getId));
        // Category hits come as id:offerCount; offset "3" skips the first three offers, leaving
        // only category 31.
        assertEquals(asList("21:3", "22:2", "31:1"), map(ok(api.postSearchCategories("tea", "0")).response.categories, c -> c.id + ":" + c.offerCount));
        assertEquals(asList("31:1"), map(ok(api.postSearchCategories("tea", "3")).response.categories, c -> c.id + ":" + c.offerCount));

        List<PredictionItem> rows = new ArrayList<>();
        // Predictions come in groups; the rows are flattened in order: one text suggestion, three
        // products, then a total of 3 results.
        for (SearchPredictions g : ok(api.getSearchPredictions("capsu")).getResponse()) rows.addAll(g.getItems());
        assertEquals(asList("PREDICTION", "PRODUCT", "PRODUCT", "PRODUCT", "TOTAL_RESULTS"), map(rows, PredictionItem::getType));
        assertEquals("capsules", rows.get(0).getData().getText());
        assertEquals(Integer.valueOf(3), rows.get(4).getData().getItems());

        // A misspelt query gives a TYPO row first, with the corrected text.
        PredictionItem typo = ok(api.getSearchPredictions("cofee")).getResponse().get(0).getItems().get(0);
        assertEquals(PredictionType.TYPO, typo.getType());
        assertEquals("coffee", typo.getData().getText());
    }

    @Test
    public void regionsComeByCoordinates() {
        // Without coordinates all four regions come back in list order; near 59.95, 30.31 only spb
        // is returned, and 43.1, 131.9 gives all four with nsk first.
        assertEquals(asList("msk", "spb", "kzn", "nsk"), map(regions(null, null), r -> r.id));
        assertEquals(asList("spb"), map(regions("59.95", "30.31"), r -> r.id));
        assertEquals(asList("nsk", "kzn", "msk", "spb"), map(regions("43.1", "131.9"), r -> r.id));
    }

    @Test
    public void deliveryMethodsAndOrderFollowTheRegionAndTheCart() {
        Region msk = region("msk");
        // msk offers courier for 200.0 and free pickup, while kzn offers pickup and post.
        List<DeliveryMethod> methods = ok(api.getDeliveryMethodsList(new OrderParam(msk, order(), null))).response.getMethods();
        assertEquals(asList("courier:200.0", "pickup:0.0"), map(methods, m -> m.getId() + ":" + m.getDeliveryCost().getValue()));
        assertEquals(asList("pickup", "post"), map(ok(api.getDeliveryMethodsList(new OrderParam(region("kzn"), order(), null))).response.getMethods(), DeliveryMethod::getId));

        // Pays with the first payment type the courier method offers.
        UserOrder order = order().setOrderId("order-1").setDeliveryType("courier").setPaymentType(methods.get(0).getPayments().get(0));
        order.setRegion(msk);
        // A refused order is still a successful response: no order, and one error per missing
        // field, in the order name, phone, address.
        NewOrderResponse refused = ok(api.newOrder(new OrderParam(msk, order, null)));
        assertNull(refused.order);
        assertEquals(asList("name", "phone", "address"), map(refused.getErrors(), Error::getFieldId));

        Map<String, String> info = new HashMap<>();
        info.put("name", "Anna");
        info.put("phone", "+7 999 123-45-67");
        order.setOrderInfo(info);
        Map<String, String> address = new HashMap<>();
        address.put("title", "address");
        address.put("value", "Tverskaya 1");
        order.setDeliveryInfo(Collections.singletonList(address));
        // Once contact and address are filled, order 1001 costs 1420.0 = 1220 for the items + 200
        // for courier, and the stub stores it with status new.
        NewOrderResponse placed = ok(api.newOrder(new OrderParam(msk, order, null)));
        assertNull(placed.getErrors());
        assertEquals("1001", placed.order.id);
        assertEquals(1420.0, placed.order.cost, 0.001);
        JsonObject stored = server.orders().get(0);
        assertEquals("courier msk 1420.0 new", stored.get("deliveryMethod").getAsString() + " " + stored.get("regionId").getAsString()
                + " " + stored.get("total").getAsString() + " " + stored.get("status").getAsString());
    }

    @Test
    public void promoCodesRepriceTheOrderAndRefusalsBecomeApiThrowables() {
        // WELCOME10 reprices 1220 to 1098, i.e. 10% off, and keeps the items and counts.
        UserOrder repriced = ok(api.applyPromo("WELCOME10", order())).getUserOrder();
        assertEquals(1098.0, repriced.getPrice(), 0.001);
        assertEquals(asList("101:2", "402:1"), map(repriced.getItems(), i -> i.getId() + ":" + i.getCount()));

        // Refusals come as errors of type ApiThrowable carrying the server's message; MINUS300 is
        // refused because 1220 is below its 2000 minimum.
        Throwable expired = fail(api.applyPromo("SUMMER2019", order()));
        assertTrue(expired instanceof ApiThrowable);
        assertEquals("Promo code SUMMER2019 has expired", expired.getMessage());
        assertEquals("Promo code MINUS300 works for orders from 2000", fail(api.applyPromo("MINUS300", order())).getMessage());
        Throwable missing = fail(api.getShopItem("no-such-item"));
        assertTrue(missing instanceof ApiThrowable);
        assertEquals("Item not found", missing.getMessage());

        // A page that is not JSON surfaces as the app's server_error string instead of a parse
        // message.
        Throwable notJson = fail(api.getConfigFile("http://localhost/page/no-such-page"));
        assertEquals(ReferenceApplication.getInstance().getString(R.string.server_error), notJson.getMessage());
    }

    @Test
    public void theConfigUrlKeepsItsEscapes() {
        // The percent escapes in the query reach the server unchanged.
        ok(api.getConfigFile("http://localhost/config.json?brand=Tea%20%26%20Coffee"));
        assertEquals(asList("brand=Tea%20%26%20Coffee"), server.configQueries());
    }

    @Test
    public void withoutAConnectionBothClientsGiveInternetThrowableAndSendNothing() {
        Context context = ReferenceApplication.getInstance();
        // Counts requests before going offline so that the checks at the end show that neither
        // client sent anything.
        int shopCalls = server.requests().size(), cabinetCalls = server.cabinetRequests().size();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Throwable shop = fail(api.getShopCategory("0", 0, 10));
        Throwable cabinet = fail(CabinetApiClient.getInstance().getRegistrationFields());
        for (Throwable t : asList(shop, cabinet)) {
            // Both clients fail with an InternetThrowable carrying the no_internet_connection
            // string.
            assertTrue(t instanceof InternetThrowable);
            assertEquals(context.getString(R.string.no_internet_connection), t.getMessage());
        }
        assertEquals(shopCalls, server.requests().size());
        assertEquals(cabinetCalls, server.cabinetRequests().size());
    }
}
