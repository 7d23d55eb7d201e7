/*
 * Opens the news feed through an openArticles action with the "news" argument and checks its
 * records, their dates in order and the screen title. It then opens one record and checks that its
 * HTML body reaches the WebView through loadDataWithBaseURL and that the title becomes the
 * record's.
 */
package com.melranor.screens.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melranor.actions.ActionType;
import com.melranor.screens.ScreenTest;
import com.melranor7589.app.R;

import org.junit.Test;

public class NewsTest extends ScreenTest {

    @Test
    public void newsListOpensARecordWithItsHtmlText() {
        start();
        action(ActionType.openArticles, "news");
        waitFor("Free delivery from 3000");
        assertTrue(screen(), screen().contains("New shop on Nevsky | 2024-05-20 | Free delivery from 3000 | 2024-04-02"));
        assertEquals("News", title());
        // The French press text belongs to the articles feed and must not show in the news list.
        assertFalse(screen().contains("French press"));

        click("New shop on Nevsky");
        waitFragment(NewsDetailFragment.class);
        WebView web = main.findViewById(R.id.webView);
        // The record's HTML is loaded after the fragment appears, so the shadow WebView is polled
        // until a loadDataWithBaseURL call is recorded; reading it at once could give null.
        waitUntil("the record", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Our new shop opened at Nevsky pr. 30."));
        assertEquals("New shop on Nevsky", title());
    }
}
