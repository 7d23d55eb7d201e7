/*
 * Checks the menu tab: its rows appear in configured order and end with the version line, each row
 * has its own icon visibility, and no region row is shown. The Articles row must open a
 * NewsFragment titled Articles that lists only article records.
 */
package com.melranor.screens.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.melranor.screens.ScreenTest;
import com.melranor.screens.news.NewsFragment;
import com.melranor7589.app.R;

import org.junit.Test;

public class MenuTest extends ScreenTest {

    @Test
    public void menuShowsTheConfiguredRowsAndTheAccountRowAndRunsARowAction() {
        start();
        tab(MENU_TAB);
        waitFor("Version 1.0");
        assertTrue(screen(), screen().contains("My account | Sign in | News | Articles | Shops | Order history | Feedback | About the shop | Version 1.0"));
        ViewGroup rows = main.findViewById(R.id.items_layout);
        // Icon visibility is set per row. The first row shows its icon, while the sixth has it
        // GONE rather than INVISIBLE, so it takes no space.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.menu_icon).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(5).findViewById(R.id.menu_icon).getVisibility());
        assertFalse(main.findViewById(R.id.region_layout).isShown());

        click("Articles");
        waitFor("How to brew in a French press");
        assertTrue(currentFragment(main) instanceof NewsFragment);
        assertEquals("Articles", title());
        // News and Articles share NewsFragment, so the absence of the news record shows the list
        // holds only the articles feed.
        assertFalse(screen(), screen().contains("New shop on Nevsky"));
    }
}
