package com.melranor.screens.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor7589.app.R;

import org.junit.Test;

import java.time.Duration;

public class CatalogProbeTest extends AppTest {

    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        idle();
    }

    @Test
    public void explore() {
        MainActivity main = startApp();
        ActionHandler.Companion.handleAction(new Action(ActionType.openCatalog, null, false, null), main, false, false);
        waitUntil("root list", () -> list(main, R.id.listCatalogItems) != null && list(main, R.id.listCatalogItems).getChildCount() > 0);
        idle();
        System.out.println("ROOT: " + currentFragment(main) + " " + screenText(main));
        list(main, R.id.listCatalogItems).getChildAt(0).performClick();
        later();
        waitUntil("sub", () -> screenText(main).contains("Coffee beans"));
        idle();
        System.out.println("COFFEE: " + screenText(main));
        ActionHandler.Companion.handleAction(new Action(ActionType.openCategory, "11", false, null), main, false, false);
        waitUntil("leaf", () -> screenText(main).contains("Brazil"));
        idle();
        System.out.println("LEAF: " + screenText(main));
        // sorting
        main.findViewById(R.id.sortingButton).performClick();
        idle();
        System.out.println("SORT DIALOG: " + screenText(main));
        RecyclerView l = list(main, R.id.listCatalogItems);
        l.getChildAt(0).performClick();
        later();
        waitUntil("product", () -> screenText(main).contains("Origin"));
        idle();
        System.out.println("PRODUCT: " + currentFragment(main) + " " + screenText(main));
        main.findViewById(R.id.imageView).performClick();
        later();
        System.out.println("GALLERY: " + currentFragment(main) + " " + screenText(main));
        View page = ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.galleryViewPager)).getChildAt(0);
        if (page != null) page.performClick();
        later();
        System.out.println("ZOOM: " + currentFragment(main) + " " + screenText(main));
        main.onBackPressed(); later();
        main.onBackPressed(); later();
        main.onBackPressed(); later();
        waitUntil("leaf again", () -> screenText(main).contains("Brazil"));
        System.out.println("BACK: " + currentFragment(main) + " " + screenText(main));
        main.findViewById(R.id.filterButton).performClick();
        later();
        System.out.println("FILTER: " + currentFragment(main) + " " + screenText(main));
        ((EditText) main.findViewById(R.id.minPriceEditText)).setText("1000");
        main.findViewById(R.id.applyButton).performClick();
        later();
        waitUntil("filtered", () -> !screenText(main).contains("Brazil") && screenText(main).contains("Espresso"));
        System.out.println("FILTERED: " + currentFragment(main) + " " + screenText(main));
        main.findViewById(R.id.filterButton).performClick();
        later();
        main.findViewById(R.id.resetButton).performClick();
        later();
        waitUntil("unfiltered", () -> screenText(main).contains("Brazil"));
        System.out.println("RESET: " + screenText(main));
        ActionHandler.Companion.handleAction(new Action(ActionType.openSearch, "beans", false, null), main, false, false);
        waitUntil("search", () -> screenText(main).contains("Brazil"));
        idle();
        System.out.println("SEARCH: " + screenText(main));
        SearchView sv = find(main.getWindow().getDecorView(), SearchView.class);
        System.out.println("SV: " + sv + " query " + (sv == null ? null : sv.getQuery()));
        sv.setQuery("esp", false);
        later();
        waitUntil("predictions", () -> main.findViewById(R.id.requestsLayout).isShown() && list(main, R.id.requestsRecyclerView).getChildCount() > 0);
        later();
        System.out.println("PREDICTIONS: " + screenText(main));
        sv.setQuery("espresso", true);
        later();
        waitUntil("search 2", () -> screenText(main).contains("Espresso blend"));
        later();
        System.out.println("SEARCH2: " + screenText(main));
        sv.setQuery("zzzz", true);
        later();
        waitUntil("empty search", () -> screenText(main).contains("zzzz"));
        System.out.println("EMPTY SEARCH: " + screenText(main));
        sv.setQuery("e", false);
        later();
        System.out.println("HISTORY: " + screenText(main));
        main.findViewById(R.id.clearImageView).performClick();
        later();
        System.out.println("CLEARED: " + screenText(main) + " methods " + server.methods());
    }

    @Test
    public void explore2() {
        MainActivity main = startApp();
        ActionHandler.Companion.handleAction(new Action(ActionType.openCatalog, null, false, null), main, false, false);
        waitUntil("root list", () -> list(main, R.id.listCatalogItems) != null && list(main, R.id.listCatalogItems).getChildCount() > 0);
        later();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ALERT: " + java.time.LocalTime.now() + " " + d);
        ActionHandler.Companion.handleAction(new Action(ActionType.openSearch, "", false, null), main, false, false);
        later();
        waitUntil("initial", () -> screenText(main).contains("Search the catalog"));
        System.out.println("INITIAL: " + screenText(main));
        SearchView sv = find(main.getWindow().getDecorView(), SearchView.class);
        sv.setQuery("beans", true);
        later();
        waitUntil("chips", () -> main.findViewById(R.id.chipGroup).isShown());
        System.out.println("SEARCH: " + screenText(main));
        android.view.ViewGroup chips = main.findViewById(R.id.chipGroup);
        System.out.println("CHIPS: " + chips.getChildCount());
        chips.getChildAt(chips.getChildCount() - 1).performClick();
        later();
        idle();
        System.out.println("BY CATEGORY: " + screenText(main));
        main.findViewById(R.id.filterButton).performClick();
        later();
        ((EditText) main.findViewById(R.id.minPriceEditText)).setText("100000");
        main.findViewById(R.id.applyButton).performClick();
        later();
        waitUntil("empty filters", () -> screenText(main).contains("Nothing matches"));
        System.out.println("EMPTY FILTERS: " + screenText(main));
        main.findViewById(R.id.actionButton).performClick();
        later();
        System.out.println("CHANGE FILTERS: " + currentFragment(main));
        main.findViewById(R.id.resetButton).performClick();
        later();
        waitUntil("list back", () -> list(main, R.id.listCatalogItems) != null && list(main, R.id.listCatalogItems).getChildCount() > 0);
        System.out.println("AFTER RESET: " + screenText(main));
        View card = list(main, R.id.listCatalogItems).getChildAt(0);
        card.findViewById(R.id.favourite_btn).performClick();
        card.findViewById(R.id.stepper_main_button).performClick();
        later();
        System.out.println("AFTER FAV/CART: " + screenText(main));
        ActionHandler.Companion.handleAction(new Action(ActionType.openBarcode, "http://localhost/img/item/101.png", false, null), main, false, false);
        later();
        System.out.println("BARCODE: " + currentFragment(main));
        ActionHandler.Companion.handleAction(new Action(ActionType.openProduct, "104", false, null), main, false, false);
        later();
        waitUntil("product", () -> screenText(main).contains("Espresso"));
        System.out.println("PRODUCT BY ID: " + screenText(main));
        main.findViewById(R.id.favouriteButton).performClick();
        later();
        System.out.println("PRODUCT FAV: " + screenText(main) + " " + server.methods());
    }

    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    static RecyclerView list(MainActivity main, int id) {
        View v = main.findViewById(id);
        return v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
    }
}
