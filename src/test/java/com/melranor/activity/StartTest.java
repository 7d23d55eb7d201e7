package com.melranor.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.melranor.ReferenceApplication;
import com.melranor.actions.ActionType;
import com.melranor.push_logic.CampaignReceiver;
import com.melranor.push_logic.PushMessagingService;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.account.LoginFragment;
import com.melranor.screens.cart.CartFragment;
import com.melranor.screens.favourites.FavouritesFragment;
import com.melranor.screens.main.LaunchFragment;
import com.melranor.screens.product.ProductsNavigationFragment;
import com.melranor.screens.start.StartScreensFragment;
import com.melranor7589.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

public class StartTest extends ScreenTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? String.join(" | ", texts(d.getWindow().getDecorView())) : "";
    }

    private static List<String> texts(android.view.View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void appStartsThroughTheSplashChainOnTheMainScreen() {
        start();
        System.out.println("T1 " + server.methods() + " :: " + screen() + " :: " + currentFragment(main));
        System.out.println("T1 " + server.registeredApps() + " " + server.pushRegistrations() + " " + prefs("key_value_storage").getAll());
    }

    @Test
    public void secondStart() {
        start();
        System.out.println("T2 " + server.methods() + " :: " + screen() + " :: " + currentFragment(main));
        main = startApp();
        System.out.println("T2b " + server.methods() + " :: " + screen() + " :: " + currentFragment(main));
    }

    @Test
    public void startFlow() {
        main = startApp();
        waitFragment(StartScreensFragment.class);
        waitFor("Welcome");
        click("Next");
        waitFor("Your city");
        click("Choose the city");
        waitUntil("the region list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        later();
        waitFor("Ready");
        System.out.println("T3 region " + ReferenceApplication.getInstance().getRegionId() + " :: " + screen());
        idle();
        later();
        click("Start");
        later();
        System.out.println("T3 after start " + currentFragment(main) + " :: " + screen());
    }

    @Test
    public void locationRegion() {
        start();
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location loc = new android.location.Location("gps");
        loc.setLatitude(55.75);
        loc.setLongitude(37.62);
        shadowOf(lm).setProviderEnabled("gps", true);
        shadowOf(lm).setLastKnownLocation("gps", loc);
        main.onRequestPermissionsResult(com.melranor.utils.RequestCodes.REQUEST_LOCATION, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        later();
        waitUntil("confirm", () -> dialogText().contains("Moscow"));
        System.out.println("T4 " + dialogText() + " " + server.requests());
    }

    @Test
    public void tabs() {
        start();
        for (int i = 0; i < 5; i++) {
            tab(i);
            later();
            System.out.println("T5 tab " + i + " " + currentFragment(main) + " title=" + title() + " up=" + main.getSupportActionBar().getDisplayOptions());
        }
        click("Order history");
        later();
        System.out.println("T5 history " + currentFragment(main) + " title=" + title() + " up=" + main.getSupportActionBar().getDisplayOptions());
        main.onSupportNavigateUp();
        later();
        System.out.println("T5 up " + currentFragment(main) + " title=" + title());
        main.onBackPressed();
        later();
        System.out.println("T5 back " + currentFragment(main) + " title=" + title() + " finishing " + main.isFinishing());
    }

    @Test
    public void updateProfilePush() {
        start();
        signIn();
        int before = server.cabinetRequests().size();
        Intent upd = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("push_task_id", "p2").putExtra("atype", "updateProfileData");
        Robolectric.buildService(PushMessagingService.class, upd).create().startCommand(0, 2);
        later();
        waitUntil("x", () -> server.cabinetRequests().size() > before);
        System.out.println("T6 " + server.cabinetRequests().subList(before, server.cabinetRequests().size()) + " " + server.pushEvents());
    }
}
