/*
 * Walks a first launch through the start pages, from Welcome through the city choice and Ready, to
 * Start and LaunchFragment, with the bottom navigation hidden until the pages end. Finishing
 * stores START_SCREENS as "true" in the key_value_storage preferences. A second launch in the same
 * test then lands on the main screen with no region dialog.
 */
package com.melranor.screens.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melranor.AppTest;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.main.LaunchFragment;
import com.melranor7589.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartPagesTest extends ScreenTest {

    @Test
    public void startPagesLeadThroughTheRegionChoiceToTheMainScreen() {
        // The activity is stored in main so the ScreenTest helpers act on this launch.
        main = AppTest.startApp();
        waitFragment(StartScreensFragment.class);
        waitFor("Welcome");
        assertFalse(main.findViewById(R.id.bottomNavigation).isShown());
        click("Next");
        waitFor("Your city");
        click("Choose the city");
        waitUntil("the region list", () -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getListView() != null);
        ListView list = ((AlertDialog) dialog()).getListView();
        // Clicks position 0 with the adapter's own view, as a user's tap would, so the first
        // region in the list is chosen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        later();
        waitFor("Ready");
        click("Start");
        waitFragment(LaunchFragment.class);
        assertTrue(main.findViewById(R.id.bottomNavigation).isShown());
        // The flag is stored as the string "true"; reading it with a null default makes a missing
        // key fail the check.
        assertEquals("true", RuntimeEnvironment.getApplication().getSharedPreferences("key_value_storage", 0).getString("START_SCREENS", null));

        // The second launch runs in the same test and application, so the flag stored by the first
        // launch applies.
        main = AppTest.startApp();
        waitFragment(LaunchFragment.class);
        // The message shows any dialog's text, so a failure reveals what was asked.
        assertNull("the region is not asked again: " + dialogContent(), dialog());
    }
}
