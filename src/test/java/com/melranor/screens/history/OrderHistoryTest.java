/*
 * Robolectric screen tests of the order history, with orders created by posting CreateOrder
 * straight to the local server and then checked through ScreenTest's helpers. They cover the
 * history list, an order's detail screen, the repeat-into-cart button, the empty state and paging.
 * Order numbers on screen start at 1001 and rise in placement order, so the first order placed
 * shows as "Order No. 1001" and the twenty-first as "Order No. 1021".
 */
package com.melranor.screens.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melranor.actions.ActionType;
import com.melranor.api.ApiClient;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.cart.CartFragment;
import com.melranor.screens.history.common.OrderFragment;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OrderHistoryTest extends ScreenTest {

    @Test
    public void historyListsTheOrderShowsItsLinesAndRepeatsItIntoTheCart() throws Exception {
        start();
        // Two lines go in: product 101 twice and product 301 once. The detail text asserted below
        // lists them in this order, and the cart total awaited at the end comes from these same
        // two lines.
        placeOrder("{\"id\":\"101\",\"count\":2},{\"id\":\"301\",\"count\":1}");
        tab(MENU_TAB);
        click("Order history");
        waitFor("Order No. 1001");
        click("Order No. 1001");
        waitFragment(OrderFragment.class);
        // Both lines and their quantities must appear together in one stretch of screen text, in
        // placement order.
        assertTrue(screen(), screen().contains("Brazil Santos beans 250 g | Quantity: 2 | Lungo capsules, 10 pcs | Quantity: 1"));
        click("Repeat order");
        waitFragment(CartFragment.class);
        waitFor("Lungo capsules, 10 pcs");
        assertTrue(screen(), screen().contains("Brazil Santos beans 250 g"));
        waitFor("RUB1,250.00");
    }

    @Test
    public void emptyHistoryShowsTheEmptyText() {
        start();
        action(ActionType.openHistory, null);
        waitFor("Nothing here yet");
        // Opening an empty history must send exactly one GetOrderHistory request; a repeated load
        // would make this count 2.
        assertEquals(1, server.methods().stream().filter("GetOrderHistory"::equals).count());
    }

    @Test
    public void historyIsLoadedAPageAtATime() throws Exception {
        start();
        // Twenty-one orders are one more than the first page holds. The first page shows 1021 down
        // to 1002, which is twenty orders, newest first, and only 1001 is left for "Show more".
        for (int i = 0; i < 21; i++) placeOrder("{\"id\":\"101\",\"count\":1}");
        action(ActionType.openHistory, null);
        waitFor("Show more");
        assertTrue(screen(), screen().contains("Order No. 1021") && screen().contains("Order No. 1002") && !screen().contains("Order No. 1001"));
        click("Show more");
        waitFor("Order No. 1001");
        // Once the last page has arrived, the "Show more" row is gone.
        assertTrue(screen(), screen().contains("Order No. 1002") && !screen().contains("Show more"));
    }

    /** An order of this app placed on the shop server (as the checkout does). */
    private static void placeOrder(String items) throws Exception {
        // The method name travels inside the JSON body, not in the URL path. appId is read from
        // ApiClient, so the order carries the same app id as the app's own requests.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // items is spliced in raw between the brackets, so callers pass comma-separated JSON
            // objects without the enclosing array. Pickup delivery, cash payment and region msk
            // are fixed.
            out.write(("{\"method\":\"CreateOrder\",\"appId\":\"" + ApiClient.getInstance().getAppId() + "\",\"param\":{\"order\":{\"items\":[" + items
                    + "],\"deliveryType\":\"pickup\",\"paymentType\":{\"id\":\"cash\"},\"orderInfo\":{\"name\":\"Ann\",\"phone\":\"+79990000002\"},"
                    + "\"deliveryInfo\":[{\"title\":\"outpost\",\"value\":\"p1\"}]},\"region\":{\"id\":\"msk\"}}}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the calling test here, before the UI is touched.
        assertEquals(200, c.getResponseCode());
    }
}
