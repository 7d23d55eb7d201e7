/*
 * Drives the whole app under Robolectric against the stub server, covering the splash chain, the
 * no-connection screen, the start pages, region choice, tab navigation, deep links and actions,
 * pushes and the rate dialog. Tests set up state in two ways: they write shared preferences
 * directly (pagesSeen, the rate counter), and they change shadowed system services (connectivity,
 * location, notifications). The dialog helpers read the latest Robolectric dialog, press its
 * buttons or pick list rows, then call later() so the app can react before the next assertion.
 * Server effects are checked through the stub's recorded method list and request logs, which
 * AppTest resets before each test.
 */
package com.melranor.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.melranor.ReferenceApplication;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.push_logic.PushMessagingService;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.account.LoginFragment;
import com.melranor.screens.cart.CartFragment;
import com.melranor.screens.catalog.CatalogFragment;
import com.melranor.screens.favourites.FavouritesFragment;
import com.melranor.screens.main.LaunchFragment;
import com.melranor.screens.menu.MenuFragment;
import com.melranor.screens.product.ProductsNavigationFragment;
import com.melranor.screens.start.StartScreensFragment;
import com.melranor.utils.RequestCodes;
import com.melranor7589.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StartTest extends ScreenTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns the latest dialog only while it is still showing, so a dismissed dialog counts as
     * none and dialogText then gives an empty string.
     */
    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Joins every non-empty text of the shown dialog with " | ", title and message first and then
     * the buttons, e.g. "Do you like the app? | Please rate it in the store. | Later | Rate"; it
     * gives "" when no dialog is up, which tests use to assert that a dialog closed.
     */
    private static String dialogText() {
        List<String> out = new ArrayList<>();
        if (shownDialog() != null) collect(shownDialog().getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }

    /**
     * Unlike AppTest's collect, this one does not skip hidden views, so every TextView in the
     * dialog's tree adds its text.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * A dialog must be showing and be an AlertDialog; button is one of the
     * DialogInterface.BUTTON_* constants.
     */
    private static void press(int button) {
        ((AlertDialog) shownDialog()).getButton(button).performClick();
        later();
    }

    /**
     * Waits for the row text to appear in the dialog first, because the list may be filled from a
     * server response after the dialog opens.
     */
    private static void choose(String item) {
        waitUntil("a list with " + item, () -> dialogText().contains(item));
        ListView list = ((AlertDialog) shownDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches whole row strings with equals, so a row is clicked only on an exact match;
            // the position is passed as the id too.
            if (item.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        later();
    }

    private static void pagesSeen() {
        // commit rather than apply, so the flag is on disk before the next startApp reads
        // preferences; tests that call this expect to land past the start pages.
        prefs("key_value_storage").edit().putString("START_SCREENS", "true").commit();
    }

    private static boolean starts(Activity activity, Class<?> started) {
        // getNextStartedActivity removes the intent it returns from the queue, so repeated calls
        // inside waitUntil look at successive starts; with nothing started it returns false.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(started.getName());
    }

    /** The no-connection screen the splash started (a started activity is listed twice by Robolectric: skip the copies). */
    private static IntentForResult networkScreen(SplashActivity splash) {
        // A one-element array lets the polling lambda keep the last intent it took from the queue.
        IntentForResult[] net = new IntentForResult[1];
        waitUntil("the network screen", () -> (net[0] = shadowOf(splash).getNextStartedActivityForResult()) != null
                && net[0].intent.getComponent().getClassName().equals(NetworkActivity.class.getName()));
        return net[0];
    }

    private boolean upShown() {
        // True only while the action bar's DISPLAY_HOME_AS_UP bit is set, i.e. while an up arrow
        // is offered.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void appStartsThroughTheSplashChainOnTheMainScreen() {
        start();
        // The splash chain talks to the server in this order before anything else: register the
        // install, report the start, then register the push token.
        assertEquals(asList("RegisterApp", "AppStart", "RegisterPushToken"), server.methods().subList(0, 3));
        // The stub holds one registered app after a fresh start, and the app must keep the appId
        // it got in key_value_storage.
        String appId = server.registeredApps().values().iterator().next();
        assertEquals(appId, prefs("key_value_storage").getString("appId", null));
        JsonObject push = server.pushRegistrations().get(0);
        // The push token is registered as type GCM under that same appId and is cached in the
        // default preferences as pushToken.
        assertEquals(asList("GCM", appId), asList(push.get("type").getAsString(), push.get("appId").getAsString()));
        assertEquals(push.get("token").getAsString(), PreferenceManager.getDefaultSharedPreferences(app()).getString("pushToken", null));
        assertTrue(new File(app().getFilesDir(), "config.json").isFile());
        assertTrue(currentFragment(main) instanceof LaunchFragment);
        assertTrue(screen(), texts(main).containsAll(asList("Coffee", "Tea", "Our shops", "Main", "Catalog", "Cart", "Favourites", "Menu")));
    }

    @Test
    public void withoutConnectionTheNetworkScreenRetriesTheStepThatFailed() {
        // Marks the start pages as seen so each successful splash goes straight to MainActivity.
        pagesSeen();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        List<String> expected = new ArrayList<>();
        // Pass one is offline before anything is registered and fails at RegisterApp; pass two
        // runs with the appId already stored and fails at AppStart.
        for (String step : asList("RegisterApp", "AppStart")) {
            shadowOf(cm).setActiveNetworkInfo(null);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            IntentForResult net = networkScreen(splash);
            // The request code tells which step failed: 200 for RegisterApp, 201 for AppStart.
            assertEquals(step.equals("RegisterApp") ? 200 : 201, net.requestCode);
            NetworkActivity screen = Robolectric.buildActivity(NetworkActivity.class, net.intent).setup().get();
            assertTrue(texts(screen).containsAll(asList("No connection to the internet", "Reload")));
            // While offline the server receives nothing new: [] in pass one, and only pass one's
            // three calls in pass two.
            assertEquals(expected, server.methods());

            shadowOf(cm).setActiveNetworkInfo(online);
            screen.findViewById(R.id.reload_button).performClick();
            assertTrue(screen.isFinishing());
            // Hands the network screen's result back to the splash, as the platform would after
            // the screen finishes.
            shadowOf(splash).receiveResult(net.intent, shadowOf(screen).getResultCode(), null);
            waitUntil("the main screen", () -> starts(splash, MainActivity.class));
            // Pass one leaves [RegisterApp, AppStart, RegisterPushToken]; pass two appends only
            // [AppStart, RegisterPushToken], because the install is not registered again.
            if (step.equals("RegisterApp")) expected.add(step);
            expected.addAll(asList("AppStart", "RegisterPushToken"));
            waitUntil(expected + " on the server", () -> server.methods().equals(expected));
        }

        // Cancelling the network screen instead of pressing Reload closes the splash and sends no
        // further request.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash).receiveResult(networkScreen(splash).intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(splash.isFinishing());
        assertEquals(expected, server.methods());
    }

    @Test
    public void startPagesRegionAndOptionalSignInLeadToTheMainScreen() {
        main = startApp();
        waitFragment(StartScreensFragment.class);
        waitFor("Welcome");
        click("Next");
        click("Choose the city");
        choose("Kazan");
        waitFor("Ready");
        click("Start");
        waitFragment(LoginFragment.class);
        // The bottom navigation stays hidden during sign-in and appears only on the main screen.
        assertFalse(main.findViewById(R.id.bottomNavigation).isShown());
        click("Skip");
        waitFragment(LaunchFragment.class);
        assertTrue(main.findViewById(R.id.bottomNavigation).isShown());
        // Choosing Kazan in the list sets the region id kzn.
        assertEquals("kzn", ReferenceApplication.getInstance().getRegionId());
    }

    @Test
    public void theRegionIsProposedFromTheLocationOrChosenFromTheList() {
        start();
        // A GPS fix at 55.75, 37.62 with the provider enabled and the permission granted; calling
        // onRequestPermissionsResult directly stands in for the user answering the system prompt.
        Location moscow = new Location(LocationManager.GPS_PROVIDER);
        moscow.setLatitude(55.75);
        moscow.setLongitude(37.62);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, moscow);
        shadowOf(ReferenceApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(RequestCodes.REQUEST_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the proposed region", () -> dialogText().contains("Is your region Moscow?"));
        // Declining the proposed region opens the region list, where Novosibirsk is picked and the
        // dialog closes.
        press(DialogInterface.BUTTON_NEGATIVE);
        choose("Novosibirsk");
        assertTrue(dialogText(), dialogText().isEmpty());
        assertEquals("nsk", ReferenceApplication.getInstance().getRegionId());

        // A second permission result proposes Moscow again; accepting it sets msk without showing
        // the list.
        main.onRequestPermissionsResult(RequestCodes.REQUEST_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("the proposed region", () -> dialogText().contains("Is your region Moscow?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("msk", ReferenceApplication.getInstance().getRegionId());
    }

    @Test
    public void tabsShowTheirScreensWithTitlesAndBackLeavesFromTheRoot() {
        start();
        // Tabs are indexed from the main screen at 0: 1 catalog, 2 cart, 3 favourites, 4 menu.
        tab(1);
        waitFragment(CatalogFragment.class);
        assertEquals("Catalog", title());
        assertFalse(upShown());
        waitFor("Coffee");
        click("Coffee");
        waitUntil("the category", () -> title().equals("Coffee"));
        assertTrue(upShown());
        // Up from the category returns to the tab's root, which shows the tab title and hides the
        // up arrow again.
        main.onSupportNavigateUp();
        later();
        assertEquals("Catalog", title());
        assertFalse(upShown());

        tab(2);
        waitFragment(CartFragment.class);
        assertEquals("Cart", title());
        tab(3);
        waitFragment(FavouritesFragment.class);
        assertEquals("Favourites", title());
        tab(4);
        waitFragment(MenuFragment.class);
        click("Order history");
        waitUntil("the history", () -> title().equals("Order history"));
        // The first back press leaves the history for the menu root; only a back press at a root
        // finishes the activity.
        main.onBackPressed();
        waitFragment(MenuFragment.class);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinksAndActionsOpenTheirScreensAndChangeTheRegion() {
        pagesSeen();
        // The product link carries the action in its query (atype openProduct, aparam 101) and
        // travels URL-encoded in the link parameter of the outer https link.
        String product = "http://localhost/page/item-101?atype=openProduct&aparam=101";
        main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/?link=" + Uri.encode(product) + "&apn=com.melranor7589.app")));
        waitFragment(ProductsNavigationFragment.class);
        waitFor("Brazil Santos beans 250 g");
        // The product screen hides the bottom navigation and offers up instead.
        assertFalse(main.findViewById(R.id.bottomNavigation).isShown());
        assertTrue(upShown());

        // A second startApp closes the previous main activity first; this plain link opens the
        // cart through its atype.
        main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/page/cart?atype=openCart")));
        waitFragment(CartFragment.class);

        // The changeRegion action carries the region id spb and its display name, and asks for
        // confirmation in a dialog that has only an OK button.
        ActionHandler.Companion.handleAction(new Action(ActionType.changeRegion, "spb", false, "Saint Petersburg"), main, false, false);
        later();
        assertEquals("Switch the app to the region Saint Petersburg? | OK", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        // The switch completes once the region's config is loaded, as seen by the shop phone it
        // sets; the region itself is fetched with GetRegion.
        waitUntil("the region's config", () -> "+7 812 555-02-00".equals(
                ReferenceApplication.getInstance().getConfigProvider().getConfig().getSettings().getAppInfo().getShopPhone()));
        assertEquals("spb", ReferenceApplication.getInstance().getRegionId());
        assertTrue(server.methods().contains("GetRegion"));
    }

    @Test
    public void pushesAreReportedShownOpenedAndRefreshTheProfile() {
        start();
        // A new token from the messaging service is registered with the server again.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("token-2");
        waitUntil("the new token", () -> server.pushRegistrations().stream().anyMatch(r -> r.get("token").getAsString().equals("token-2")));

        // A push arrives as a MESSAGING_EVENT intent whose extras carry the task id, the texts
        // shown and the action to run when it is opened.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("push_task_id", "p1")
                .putExtra("title", "Sale").putExtra("text", "Coffee -20%").putExtra("atype", "openFavourites");
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(asList("Sale", "Coffee -20%"), asList(shadowOf(n).getContentTitle(), shadowOf(n).getContentText()));
        // Receiving the push is reported to the server once, as PushReceived.
        waitUntil("the received push", () -> server.pushEvents().size() == 1);

        // Broadcasting the notification's saved content intent stands in for a tap; the app
        // answers by starting an activity and reporting AppOpenedFromPush.
        app().sendBroadcast(shadowOf(n.contentIntent).getSavedIntent());
        idle();
        Intent launch = shadowOf(ReferenceApplication.getInstance()).getNextStartedActivity();
        waitUntil("the opened push", () -> server.pushEvents().size() == 2);
        assertEquals("[PushReceived, AppOpenedFromPush]", server.pushEvents().stream().map(e -> e.get("method").getAsString()).collect(Collectors.toList()).toString());
        // Starting the app with that launch intent runs openFavourites.
        main = startApp(launch);
        waitFragment(FavouritesFragment.class);

        signIn();
        // Counts cabinet requests before the silent push so that only requests after it are
        // searched for profile_info.
        int calls = server.cabinetRequests().size();
        message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("push_task_id", "p2").putExtra("atype", "updateProfileData");
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 2);
        waitUntil("the profile refresh", () -> server.cabinetRequests().stream().skip(calls)
                .anyMatch(r -> r.get("endpoint").getAsString().equals("profile_info")));
        // A push without title and text, here updateProfileData, posts no notification, so only
        // the first push's notification remains.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void theRateDialogAsksFromTheFifthStartUntilRated() {
        pagesSeen();
        SharedPreferences rate = prefs("rate_dialog");
        // The counter is written before each start; with 4 no dialog is shown and with 5 the
        // dialog appears.
        rate.edit().putInt("appStartCount", 4).commit();
        main = startApp();
        assertNull(shownDialog());

        rate.edit().putInt("appStartCount", 5).commit();
        main = startApp();
        assertEquals("Do you like the app? | Please rate it in the store. | Later | Rate", dialogText());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Later resets the counter to 0.
        assertEquals(0, rate.getInt("appStartCount", -1));

        rate.edit().putInt("appStartCount", 5).commit();
        main = startApp();
        // Rate stops the dialog for good: even at 6 the next start shows none.
        press(DialogInterface.BUTTON_POSITIVE);
        rate.edit().putInt("appStartCount", 6).commit();
        main = startApp();
        assertNull(shownDialog());
    }
}
