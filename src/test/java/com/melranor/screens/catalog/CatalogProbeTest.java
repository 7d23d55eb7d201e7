package com.melranor.screens.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor.screens.product.PhotoGalleryFragment;
import com.melranor.screens.product.ProductsNavigationFragment;
import com.melranor.screens.product.ZoomPhotoFragment;
import com.melranor7589.app.R;

import org.junit.Test;

import server.StubServer;

import java.time.Duration;

/**
 * Catalog, filters, product pages, gallery and search, run from the app's start against the server replacement.
 */
public class CatalogProbeTest extends AppTest {

    @Test
    public void browseFilterAndOpenProduct() {
        MainActivity main = startApp();
        open(main, ActionType.openCatalog, null);
        waitUntil("root categories", () -> list(main) != null && list(main).getChildCount() > 0);
        assertTrue(screenText(main), screenText(main).contains("Coffee"));
        list(main).getChildAt(0).performClick();
        later();
        waitUntil("subcategories", () -> screenText(main).contains("Coffee beans"));

        open(main, ActionType.openCategory, "11");
        waitUntil("products", () -> screenText(main).contains("Brazil Santos"));
        list(main).getChildAt(0).performClick();
        later();
        waitUntil("product page", () -> screenText(main).contains("Origin: Brazil"));
        assertTrue(currentFragment(main) instanceof ProductsNavigationFragment);
        assertTrue(screenText(main), screenText(main).contains("Related products"));

        main.findViewById(R.id.imageView).performClick();
        later();
        assertTrue(currentFragment(main) instanceof PhotoGalleryFragment);
        ((ViewPager) main.findViewById(R.id.galleryViewPager)).getChildAt(0).performClick();
        later();
        assertTrue(currentFragment(main) instanceof ZoomPhotoFragment);
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            later();
        }
        waitUntil("the list again", () -> screenText(main).contains("Brazil Santos"));

        main.findViewById(R.id.filterButton).performClick();
        later();
        ((EditText) main.findViewById(R.id.minPriceEditText)).setText("1000");
        main.findViewById(R.id.applyButton).performClick();
        later();
        waitUntil("filtered list", () -> !screenText(main).contains("Brazil Santos") && screenText(main).contains("Espresso"));
        assertTrue(screenText(main), screenText(main).contains("Filters (1)"));

        ((EditText) nextFilterScreen(main).findViewById(R.id.minPriceEditText)).setText("100000");
        main.findViewById(R.id.applyButton).performClick();
        later();
        waitUntil("empty filter state", () -> screenText(main).contains("Nothing matches the filters"));
        main.findViewById(R.id.actionButton).performClick();
        later();
        main.findViewById(R.id.resetButton).performClick();
        later();
        waitUntil("unfiltered list", () -> screenText(main).contains("Brazil Santos"));
    }

    @Test
    public void searchWithPredictionsAndHistory() {
        MainActivity main = startApp();
        open(main, ActionType.openSearch, "");
        waitUntil("initial search state", () -> screenText(main).contains("Search the catalog"));
        main.findViewById(R.id.search).performClick();
        later();
        SearchView searchView = find(main.getWindow().getDecorView(), SearchView.class);
        assertNotNull(searchView);
        searchView.setQuery("beans", true);
        later();
        waitUntil("results", () -> screenText(main).contains("Brazil Santos"));
        ViewGroup chips = main.findViewById(R.id.chipGroup);
        assertTrue(chips.isShown());

        searchView.setQuery("es", false);
        searchView.setQuery("esp", false);
        later();
        waitUntil("predictions", () -> main.findViewById(R.id.requestsLayout).isShown() && screenText(main).contains("Espresso blend"));
        RecyclerView requests = main.findViewById(R.id.requestsRecyclerView);
        requests.scrollToPosition(requests.getAdapter().getItemCount() - 1);
        later();
        assertTrue(screenText(main), screenText(main).contains("Recent searches"));
        searchView.setQuery("zzzz", true);
        later();
        waitUntil("empty search", () -> screenText(main).contains("Nothing was found for «zzzz»"));
        assertTrue(server.methods().contains("GetSearchPredictions"));
    }

    @Test
    public void pagesALongList() throws Exception {
        // 70 more products in "Coffee beans": the first page holds 50, the rest comes on scrolling.
        com.google.gson.JsonObject data = new com.google.gson.Gson().fromJson(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data.json")), "UTF-8"), com.google.gson.JsonObject.class);
        com.google.gson.JsonArray items = data.getAsJsonArray("items");
        for (int i = 0; i < 70; i++) {
            com.google.gson.JsonObject item = items.get(0).getAsJsonObject().deepCopy();
            item.addProperty("id", String.valueOf(5000 + i));
            item.addProperty("title", "Paged beans " + i);
            items.add(item);
        }
        java.io.File file = java.io.File.createTempFile("paging", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server = StubServer.start(80, file.getPath());
        try {
            MainActivity main = startApp();
            open(main, ActionType.openCategory, "11");
            waitUntil("first page", () -> screenText(main).contains("Brazil Santos"));
            RecyclerView list = list(main);
            assertTrue(list.getAdapter().getItemCount() > 50);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            later();
            waitUntil("last page", () -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return screenText(main).contains("Paged beans 69");
            });
        } finally {
            server = StubServer.start(80);
        }
    }

    private static View nextFilterScreen(MainActivity main) {
        main.findViewById(R.id.filterButton).performClick();
        later();
        return main.getWindow().getDecorView();
    }

    private static void open(MainActivity main, ActionType type, String param) {
        ActionHandler.Companion.handleAction(new Action(type, param, false, null), main, false, false);
        later();
    }

    /** Runs what is posted with a delay, such as clicks that wait for the ripple. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idle();
    }

    private static <T> T find(View v, Class<T> c) {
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
        return v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
    }
}
