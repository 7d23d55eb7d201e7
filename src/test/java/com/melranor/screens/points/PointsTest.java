package com.melranor.screens.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;
import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor.screens.checkout.NewProcedureCheckoutFragment;
import com.melranor7589.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@Config(qualifiers = "w360dp-h1500dp")
public class PointsTest extends AppTest {
    protected MainActivity main;

    @Test
    public void shopsShowAsListAndMapAndAMarkerOpensTheShop() throws Exception {
        start();
        tap("Our shops");
        waitFor("Shop on Tverskaya", "Shop on Arbat", "Shop on Nevsky", "Shop on Bauman st.");
        tap("Map");
        waitUntil("the markers", () -> map().getMarkers().size() == 4);
        map().clickMarker(marker(55.7494));
        waitFor("Mon-Fri 10:00-20:00");
        assertEquals("Shop on Arbat", text(R.id.titleTextView));
        main.findViewById(R.id.cardView).performClick();
        waitFor("+7 495 555-20-20", "http://localhost/page/shops");
        installApps();
        tap("Share");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Shop on Arbat\nMoscow, Arbat st. 25\n+7 495 555-20-20\nhttp://localhost/page/shops",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap("Call");
        assertEquals("tel:+7 495 555-20-20", started().getDataString());
        tap("Route");
        assertEquals("google.navigation:q=55.7494,37.5912", started().getDataString());
        tap("Show on map");
        waitUntil("the shop's own map", () -> main.findViewById(R.id.map) != null && map().getMarkers().size() == 1);
        waitFor("Mon-Fri 10:00-20:00");
        assertEquals(55.7494, map().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void nearestShopIsFoundFromTheDeviceLocationAndItsCardRoutesAndCalls() throws Exception {
        start();
        tap("Our shops");
        tap("Map");
        waitUntil("the markers", () -> map().getMarkers().size() == 4);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.80);
        here.setLongitude(49.10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        tap("Nearest shop");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(main.findViewById(R.id.cardView).isShown());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap("Nearest shop");
        waitFor("Shop on Bauman st.", "Kazan, Bauman st. 5");
        assertEquals(55.7887, map().getCameraPosition().target.latitude, 1e-9);
        installApps();
        tap("Route");
        assertEquals("google.navigation:q=55.7887,49.1221", started().getDataString());
        tap("Call");
        assertEquals("tel:+7 843 555-40-40", started().getDataString());
    }

    @Test
    public void aPickUpShopIsChosenForCheckout() {
        start();
        toCheckout("Pickup from a shop");
        field("Shop").getEditText().performClick();
        waitFor("Shop on Tverskaya", "Shop on Nevsky", "Shop on Bauman st.");
        assertFalse(screenText(main).contains("Shop on Arbat"));
        tap("Shop on Nevsky");
        waitUntil("checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment);
        waitUntil("the outpost field", () -> "Shop on Nevsky".equals(field("Shop").getEditText().getText().toString()));
    }

    // ---- helpers ----

    protected void start() {
        app().getSharedPreferences("key_value_storage", 0).edit().putString("START_SCREENS", "true").commit();
        main = startApp();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void toCheckout(String delivery) {
        ActionHandler.Companion.handleAction(new Action(ActionType.openProduct, "101", false, null), main, false, false);
        tap("Add to cart");
        main.onBackPressed();
        tap("Cart");
        tap("Checkout");
        idle(); System.out.println("DBG " + currentFragment(main) + " " + screenText(main));
        waitUntil("the delivery methods", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && main.findViewById(R.id.delivery_card).isShown());
        main.findViewById(R.id.delivery_card).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (delivery.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) shadowOf(dialog.getListView()).performItemClick(i);
        }
        waitUntil("the delivery fields", () -> field(null) != null);
    }

    /** The shown text field with that hint (any one for null). */
    protected TextInputLayout field(String hint) {
        return find(main.getWindow().getDecorView(), v -> v instanceof TextInputLayout
                && (hint == null || hint.contentEquals(((TextInputLayout) v).getHint())));
    }

    protected GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private Marker marker(double latitude) {
        for (Marker m : map().getMarkers()) if (m.getPosition().latitude == latitude) return m;
        throw new AssertionError("no marker at " + latitude);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected void waitFor(String... texts) {
        for (String t : texts) waitUntil(t + " in " + screenText(main), () -> shown(t) != null);
    }

    protected void tap(String text) {
        waitFor(text);
        View v = shown(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    protected static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** A dialer, a share target and a navigator, as a device has. */
    protected static void installApps() throws Exception {
        app("com.example.dialer", Intent.ACTION_DIAL, "tel", null);
        app("com.example.notes", Intent.ACTION_SEND, null, "text/plain");
        app("com.google.android.apps.maps", Intent.ACTION_VIEW, "google.navigation", null);
    }

    private static void app(String pkg, String action, String scheme, String type) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        pm.addIntentFilterForActivity(c, filter);
    }

    private View shown(String text) {
        return find(main.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, java.util.function.Predicate<View> p) {
        if (p.test(view)) return (T) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }
}
