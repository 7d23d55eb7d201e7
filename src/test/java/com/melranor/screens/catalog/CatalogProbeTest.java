package com.melranor.screens.catalog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor7589.app.R;

import org.junit.Test;

public class CatalogProbeTest extends AppTest {

    @Test
    public void explore() {
        MainActivity main = startApp();
        ActionHandler.Companion.handleAction(new Action(ActionType.openCatalog, null, false, null), main, false, false);
        waitUntil("root list", () -> list(main, R.id.listCatalogItems) != null && list(main, R.id.listCatalogItems).getChildCount() > 0);
        idle();
        System.out.println("ROOT: " + currentFragment(main) + " " + screenText(main));
        list(main, R.id.listCatalogItems).getChildAt(0).performClick();
        idle();
        waitUntil("sub", () -> screenText(main).contains("Coffee beans"));
        idle();
        System.out.println("COFFEE: " + screenText(main));
        ActionHandler.Companion.handleAction(new Action(ActionType.openCategory, "11", false, null), main, false, false);
        waitUntil("leaf", () -> screenText(main).contains("Brazil"));
        idle();
        System.out.println("LEAF: " + screenText(main));
        RecyclerView l = list(main, R.id.listCatalogItems);
        l.getChildAt(0).performClick();
        waitUntil("product", () -> main.findViewById(R.id.viewPager) != null && main.findViewById(R.id.viewPager).isShown() && screenText(main).contains("Origin"));
        idle();
        System.out.println("PRODUCT: " + screenText(main));
        main.findViewById(R.id.imageView).performClick();
        idle();
        System.out.println("GALLERY: " + currentFragment(main) + " " + screenText(main));
        ActionHandler.Companion.handleAction(new Action(ActionType.openSearch, "coffee", false, null), main, false, false);
        waitUntil("search", () -> screenText(main).contains("Brazil"));
        idle();
        System.out.println("SEARCH: " + screenText(main) + " methods " + server.methods());
    }

    static RecyclerView list(MainActivity main, int id) {
        View v = main.findViewById(id);
        return v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
    }
}
