/*
 * Tests the web screens. The "About the shop" page URL carries the push token, platform and build
 * id. Its WebViewClient lets ordinary pages load in place, while links with goto=auth or
 * goto=signup open the login or registration screen. An openContent action's HTML is shown as
 * given.
 */
package com.melranor.screens.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melranor.actions.ActionType;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.account.LoginFragment;
import com.melranor.screens.account.RegistrationFragment;
import com.melranor7589.app.R;

import org.junit.Test;

public class WebTest extends ScreenTest {

    @Test
    public void pageGetsTheAppParametersAndItsSignInAndSignUpLinksOpenTheAccountScreens() {
        start();
        tab(MENU_TAB);
        click("About the shop");
        waitFragment(WebStaticFragment.class);
        WebView web = main.findViewById(R.id.webView);
        // The last URL passed to loadUrl is read back, with the app's query parameters appended to
        // the page address.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost/page/about?push-token="));
        assertTrue(url, url.contains("&platform=android&build-id="));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads an ordinary page itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost/page/delivery"));
        // A goto=auth link is handled by the app, which returns true and opens LoginFragment
        // instead of the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/page/about?goto=auth"));
        waitFragment(LoginFragment.class);
        // Going back returns to the same web screen, so the same client and WebView are reused for
        // the signup link.
        main.onBackPressed();
        waitFragment(WebStaticFragment.class);
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/page/about?goto=signup"));
        waitFragment(RegistrationFragment.class);
    }

    @Test
    public void htmlContentOfAnOpenContentActionIsShown() {
        start();
        // The action's argument is raw HTML, which must reach loadDataWithBaseURL unchanged.
        action(ActionType.openContent, "<h1>Hello</h1>");
        waitFragment(WebContentFragment.class);
        WebView web = main.findViewById(R.id.webView);
        assertEquals("<h1>Hello</h1>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(web.isShown());
    }
}
