/*
 * Checks the main screen for a guest and for a signed-in user. A guest sees the configured blocks
 * and a sign-in card, and the News block opens the news list. After signIn the card shows the
 * name, bonuses and discount, and tapping its barcode image opens the photo gallery.
 */
package com.melranor.screens.main;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melranor.screens.ScreenTest;
import com.melranor.screens.news.NewsFragment;
import com.melranor.screens.product.PhotoGalleryFragment;
import com.melranor7589.app.R;

import org.junit.Test;

public class MainScreenTest extends ScreenTest {

    @Test
    public void mainScreenShowsTheConfiguredBlocksAndASignInCard() {
        start();
        waitFor("Our shops");
        assertTrue(screen(), screen().contains("My account | Sign in to see your bonuses and discount | Coffee | Tea | Our shops | News"));
        click("News");
        waitFragment(NewsFragment.class);
        waitFor("New shop on Nevsky");
    }

    @Test
    public void signedInCardShowsBonusesDiscountAndTheBarcode() {
        start();
        signIn();
        tab(MAIN_TAB);
        waitFor("Test User");
        // Bonuses and discount are split by a newline inside one piece of text, not by the
        // separator that sits between separate views.
        assertTrue(screen(), screen().contains("Test User | Bonuses: 500\nDiscount: 5%"));
        View barcode = main.findViewById(R.id.cardImage);
        assertTrue(barcode.isShown());
        barcode.performClick();
        // The gallery opens after the click is handled, so pending work runs before the fragment
        // is awaited.
        later();
        waitFragment(PhotoGalleryFragment.class);
    }
}
