/*
 * Drives the app from startApp through catalog browsing, product pages, the photo gallery,
 * filters, sorting, paging, search, the shop-hours warning and deep-link sharing, checking
 * on-screen text and the requests the stub server records. Tests that need other server data call
 * serve first, which edits a copy of the stub data file and restarts the stub server on it;
 * serveDefaultData restarts it on the default data after each test. Navigation goes through open,
 * which hands an Action to ActionHandler. Each interaction is followed by later, so delayed
 * main-looper work runs before any assertion. list returns the catalog RecyclerView only while it
 * is shown, so waitUntil conditions that poll it stay false during screen transitions.
 */
package com.melranor.screens.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor.api.serializable_items.shop_item.SortingType;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.product.PhotoGalleryFragment;
import com.melranor.screens.product.ProductsNavigationFragment;
import com.melranor.screens.product.ZoomPhotoFragment;
import com.melranor7589.app.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Consumer;

/**
 * Catalog, filters, product pages, gallery and search, run from the app's start against the server replacement.
 */
public class CatalogTest extends AppTest {

    @Test
    public void browseFilterAndOpenProduct() throws Exception {
        // With the shop open from 00:00 to 23:59, the root catalog is expected to show no hours
        // warning, which the null-dialog assertion below checks.
        serve(data -> data.getAsJsonObject("shop").add("schedule", new Gson().fromJson("{open_at:'00:00',close_at:'23:59'}", JsonObject.class)));
        MainActivity main = startApp();
        open(main, ActionType.openCatalog, null);
        // list(main) is null until the list view is shown, so the condition tests for null before
        // reading the child count.
        waitUntil("root categories", () -> list(main) != null && list(main).getChildCount() > 0);
        assertNull("no warning in shop hours", ShadowDialog.getLatestDialog());
        assertTrue(screenText(main), screenText(main).contains("Coffee"));
        // Clicks the first root category row; the wait then expects subcategory text to appear.
        list(main).getChildAt(0).performClick();
        later();
        waitUntil("subcategories", () -> screenText(main).contains("Coffee beans"));

        // Jumps straight to category "11" through an action instead of clicking down through the
        // rows.
        open(main, ActionType.openCategory, "11");
        waitUntil("products", () -> screenText(main).contains("Brazil Santos"));
        // The first product row opens the product page, which should be a
        // ProductsNavigationFragment showing related products.
        list(main).getChildAt(0).performClick();
        later();
        waitUntil("product page", () -> screenText(main).contains("Origin: Brazil"));
        assertTrue(currentFragment(main) instanceof ProductsNavigationFragment);
        assertTrue(screenText(main), screenText(main).contains("Related products"));

        // Tapping the product image opens the gallery, and tapping the pager's first page opens
        // the zoom view.
        main.findViewById(R.id.imageView).performClick();
        later();
        assertTrue(currentFragment(main) instanceof PhotoGalleryFragment);
        ((ViewPager) main.findViewById(R.id.galleryViewPager)).getChildAt(0).performClick();
        later();
        assertTrue(currentFragment(main) instanceof ZoomPhotoFragment);
        // Three back presses pop the zoom view, the gallery and the product page in turn,
        // returning to the product list.
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            later();
        }
        waitUntil("the list again", () -> screenText(main).contains("Brazil Santos"));

        // A minimum price of 1000 plus the "Dark" option make two filters, which is why the filter
        // button is expected to read "Filters (2)".
        main.findViewById(R.id.filterButton).performClick();
        later();
        ((EditText) main.findViewById(R.id.minPriceEditText)).setText("1000");
        ScreenTest.find(main.getWindow().getDecorView(), "Dark").performClick();
        main.findViewById(R.id.applyButton).performClick();
        later();
        // Colombia Supremo and Brazil Santos must drop out while Espresso stays, so both filters
        // are applied.
        waitUntil("filtered list", () -> !screenText(main).contains("Colombia Supremo") && screenText(main).contains("Espresso"));
        assertTrue(screenText(main), screenText(main).contains("Filters (2)") && !screenText(main).contains("Brazil Santos"));

        ((EditText) nextFilterScreen(main).findViewById(R.id.minPriceEditText)).setText("100000");
        // nextFilterScreen reopened the filters and the minimum was raised to 100000, which no
        // product meets, to reach the empty-filter state.
        main.findViewById(R.id.applyButton).performClick();
        later();
        waitUntil("empty filter state", () -> screenText(main).contains("Nothing matches the filters"));
        // The empty state's action button is clicked, then reset; Brazil Santos coming back shows
        // both filters were cleared.
        main.findViewById(R.id.actionButton).performClick();
        later();
        main.findViewById(R.id.resetButton).performClick();
        later();
        waitUntil("unfiltered list", () -> screenText(main).contains("Brazil Santos"));
    }

    @Test
    public void searchWithPredictionsAndHistory() {
        MainActivity main = startApp();
        // An empty parameter opens search with no query, so the initial prompt is shown.
        open(main, ActionType.openSearch, "");
        waitUntil("initial search state", () -> screenText(main).contains("Search the catalog"));
        // Clicking the search control expands it; find then locates the SearchView by type
        // anywhere under the decor view.
        main.findViewById(R.id.search).performClick();
        later();
        SearchView searchView = find(main.getWindow().getDecorView(), SearchView.class);
        assertNotNull(searchView);
        // Submitting "beans" loads results and shows the chip group.
        searchView.setQuery("beans", true);
        later();
        waitUntil("results", () -> screenText(main).contains("Brazil Santos"));
        ViewGroup chips = main.findViewById(R.id.chipGroup);
        assertTrue(chips.isShown());

        // Two queries set without submitting mimic typing, so only predictions for the partial
        // text are requested.
        searchView.setQuery("es", false);
        searchView.setQuery("esp", false);
        later();
        waitUntil("predictions", () -> main.findViewById(R.id.requestsLayout).isShown() && screenText(main).contains("Espresso blend"));
        RecyclerView requests = main.findViewById(R.id.requestsRecyclerView);
        // RecyclerView lays out only visible rows, so scrolling to the last item brings the
        // recent-searches section into view.
        requests.scrollToPosition(requests.getAdapter().getItemCount() - 1);
        later();
        assertTrue(screenText(main), screenText(main).contains("Recent searches"));
        // Clearing history must remove only the recent-searches section; the predictions stay.
        main.findViewById(R.id.clearImageView).performClick();
        later();
        waitUntil("history cleared", () -> !screenText(main).contains("Recent searches"));
        assertTrue(screenText(main), screenText(main).contains("Espresso blend"));
        // A query with no matches reaches the empty state, whose message quotes the query.
        searchView.setQuery("zzzz", true);
        later();
        waitUntil("empty search", () -> screenText(main).contains("Nothing was found for «zzzz»"));
        // Confirms the predictions came from the server.
        assertTrue(server.methods().contains("GetSearchPredictions"));
    }

    @Test
    public void pagesALongList() throws Exception {
        // Appends 70 deep copies of the first item with ids 5000 to 5069 and titles "Paged beans
        // 0" to "Paged beans 69"; items.get(0) stays the original item because add appends at the
        // end.
        serve(data -> {
            JsonArray items = data.getAsJsonArray("items");
            for (int i = 0; i < 70; i++) {
                JsonObject item = items.get(0).getAsJsonObject().deepCopy();
                item.addProperty("id", String.valueOf(5000 + i));
                item.addProperty("title", "Paged beans " + i);
                items.add(item);
            }
        });
        MainActivity main = startApp();
        open(main, ActionType.openCategory, "11");
        waitUntil("first page", () -> screenText(main).contains("Brazil Santos"));
        RecyclerView list = list(main);
        // After the first load the adapter already holds more than 50 items.
        assertTrue(list.getAdapter().getItemCount() > 50);
        // Each poll scrolls to the last loaded item, letting the list request the next page, until
        // "Paged beans 69" appears.
        waitUntil("last page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            later();
            return screenText(main).contains("Paged beans 69");
        });
    }

    @Test
    public void sortingReloadsTheList() {
        MainActivity main = startApp();
        open(main, ActionType.openCategory, "11");
        waitUntil("products", () -> screenText(main).contains("Brazil Santos"));
        main.findViewById(R.id.sortingButton).performClick();
        later();
        // The sorting dialog is a DialogFragment tagged "sorting"; its AlertDialog's ListView
        // holds the options.
        ListView options = ((AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("sorting")).getDialog()).getListView();
        // Picks the option at index 2, which the assertions below expect to be byCostDesc.
        options.performItemClick(options.getChildAt(2), 2, options.getItemIdAtPosition(2));
        later();
        // texts(main) gives a list of strings; both indexOf calls run so the Colombia title must
        // exist and come before the Espresso title, i.e. dearer first.
        waitUntil("dearest first", () -> texts(main).indexOf("Colombia Supremo beans 1 kg") >= 0
                && texts(main).indexOf("Colombia Supremo beans 1 kg") < texts(main).indexOf("Espresso blend beans 1 kg"));
        assertEquals(SortingType.byCostDesc.localisedName(), ((TextView) main.findViewById(R.id.sortingButton)).getText().toString());
        // The last recorded request must carry byCostDesc, showing the list was reloaded from the
        // server with the new sort.
        assertTrue(server.requests().toString(), server.requests().get(server.requests().size() - 1).toString().contains("byCostDesc"));
    }

    @Test
    public void theRootCatalogWarnsOutsideShopHours() throws Exception {
        // With an opening time of 23:59 and a closing time of 00:00 the test expects the root
        // catalog to show a warning dialog.
        serve(data -> data.getAsJsonObject("shop").add("schedule", new Gson().fromJson("{open_at:'23:59',close_at:'00:00'}", JsonObject.class)));
        MainActivity main = startApp();
        open(main, ActionType.openCatalog, null);
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only checks that the dialog's message is non-empty, not its wording.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().length() > 0);
    }

    @Test
    public void aProductOpensByIdSwitchesModificationAndIsShared() {
        MainActivity main = startApp();
        // The deep link's atype and aparam open product 900 by id.
        ActionHandler.Companion.handleDeepLink("http://localhost/link?atype=openProduct&aparam=900", main);
        later();
        waitUntil("product page", () -> currentFragment(main) instanceof ProductsNavigationFragment
                && screenText(main).contains("Logo mug"));
        // Choosing black switches the modification; the title and action bar then show the black
        // variant and AC-901.
        ScreenTest.find(main.getWindow().getDecorView(), "Colour: black").performClick();
        later();
        waitUntil("the black mug", () -> screenText(main).contains("Logo mug, black, L")
                && String.valueOf(main.getSupportActionBar().getTitle()).contains("AC-901"));
        // The package manager resolves no activity for ACTION_SEND until one is registered, so a
        // share target for text/plain is added before the share menu item is clicked.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "share.app";
        app.activityInfo.name = "Share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, app);
        shadowOf(main).clickMenuItem(R.id.action_share);
        later();
        // EXTRA_TEXT is a URL whose "link" parameter is itself a URL, so it is parsed twice;
        // aparam 901 shows the shared link points to the chosen modification, not product 900.
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertNotNull(shared);
        Uri link = Uri.parse(Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("link"));
        assertEquals("openProduct", link.getQueryParameter("atype"));
        assertEquals("901", link.getQueryParameter("aparam"));
    }

    /** Serves a copy of the server's data changed by edit, for the rest of this test. */
    private void serve(Consumer<JsonObject> edit) throws Exception {
        // Reads the default data as UTF-8, lets edit change it, writes it to a temp file and
        // restarts the stub on port 80 with that file; the server field is replaced, so later
        // server assertions read from this instance.
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"), JsonObject.class);
        edit.accept(data);
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server = StubServer.start(80, file.getPath());
    }

    @After
    public void serveDefaultData() {
        // Restarting on the default data after each test keeps one test's edits from reaching the
        // next.
        server = StubServer.start(80);
    }

    private static View nextFilterScreen(MainActivity main) {
        // Returns the decor view after opening filters so the caller can find fields on the newly
        // shown filter screen.
        main.findViewById(R.id.filterButton).performClick();
        later();
        return main.getWindow().getDecorView();
    }

    private static void open(MainActivity main, ActionType type, String param) {
        // Wraps type and param in an Action and runs later so the resulting screen is built before
        // the caller checks it.
        ActionHandler.Companion.handleAction(new Action(type, param, false, null), main, false, false);
        later();
    }

    /** Runs what is posted with a delay, such as clicks that wait for the ripple. */
    private static void later() {
        // Advances the main looper's clock by 400 ms so delayed posts run, then calls idle for
        // what they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idle();
    }

    private static <T> T find(View v, Class<T> c) {
        // Depth-first, pre-order: the starting view is checked first, then each child subtree;
        // null when nothing matches.
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static RecyclerView list(MainActivity main) {
        View v = main.findViewById(R.id.listCatalogItems);
        // Null both when the view is missing or another type and when it is not shown.
        return v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
    }
}
