/*
 * Tests the shop screens. They cover the list and map of the four shops, a marker that opens a
 * shop card, and the shop detail with its share, call, route and show-on-map actions. They also
 * cover finding the nearest shop from a simulated location once permission is granted, choosing a
 * pickup shop at checkout from the list or the map, and opening a shop by id, including an unknown
 * id.
 */
package com.melranor.screens.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.melranor.actions.ActionType;
import com.melranor.screens.checkout.NewProcedureCheckoutFragment;
import com.melranor7589.app.R;

import org.junit.Test;

public class PointsTest extends PointsAppTest {

    @Test
    public void shopsShowAsListAndMapAndAMarkerOpensTheShop() throws Exception {
        start();
        tap("Our shops");
        waitFor("Shop on Tverskaya", "Shop on Arbat", "Shop on Nevsky", "Shop on Bauman st.");
        tap("Map");
        // map() is fetched again on every poll; four markers match the four shops listed above.
        waitUntil("the markers", () -> map().getMarkers().size() == 4);
        // The marker at this latitude is the one whose card then shows "Shop on Arbat".
        map().clickMarker(marker(55.7494));
        waitFor("Mon-Fri 10:00-20:00");
        assertEquals("Shop on Arbat", text(R.id.titleTextView));
        main.findViewById(R.id.cardView).performClick();
        waitFor("+7 495 555-20-20", "http://localhost/page/shops");
        // The activities are registered before the first tap that hands an intent to another app.
        installApps();
        tap("Share");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text joins the name, address, phone and page link with newlines.
        assertEquals("Shop on Arbat\nMoscow, Arbat st. 25\n+7 495 555-20-20\nhttp://localhost/page/shops",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap("Call");
        // The phone number goes into the tel URI with its spaces as shown on screen.
        assertEquals("tel:+7 495 555-20-20", started().getDataString());
        tap("Route");
        // The route URI carries the shop's latitude and longitude, the same coordinates as its
        // marker.
        assertEquals("google.navigation:q=55.7494,37.5912", started().getDataString());
        tap("Show on map");
        // "Show on map" opens a map with just this shop: one marker, and a camera centred on its
        // latitude.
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
        tap("Nearest shop");
        // Without permission, the first tap only requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Both location permissions are granted, so the next tap goes past the permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap("Nearest shop");
        // Permission is granted but there is no fix yet, so no shop card is shown.
        assertFalse("no location yet", main.findViewById(R.id.cardView).isShown());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.80);
        here.setLongitude(49.10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        tap("Nearest shop");
        // From 55.80, 49.10 the Kazan shop at 55.7887, 49.1221 differs by about 0.01 and 0.02
        // degrees. The Moscow shops, near longitude 37.59, lie more than 11 degrees away, so
        // Bauman st. is the nearest.
        waitFor("Shop on Bauman st.", "Kazan, Bauman st. 5");
        assertEquals(55.7887, map().getCameraPosition().target.latitude, 1e-9);
        installApps();
        tap("Route");
        assertEquals("google.navigation:q=55.7887,49.1221", started().getDataString());
        tap("Call");
        assertEquals("tel:+7 843 555-40-40", started().getDataString());
    }

    @Test
    public void aPickUpShopIsChosenForCheckoutFromTheListOrTheMap() {
        start();
        toCheckout("Pickup from a shop");
        field("Shop").getEditText().performClick();
        waitFor("Shop on Tverskaya", "Shop on Nevsky", "Shop on Bauman st.");
        // The pickup list holds three shops without Arbat, the same three that appear as markers
        // below.
        assertFalse(screenText(main).contains("Shop on Arbat"));
        tap("Shop on Nevsky");
        waitUntil("the outpost in checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && "Shop on Nevsky".equals(field("Shop").getEditText().getText().toString()));

        field("Shop").getEditText().performClick();
        tap("Map");
        waitUntil("the outpost markers", () -> map().getMarkers().size() == 3);
        // 55.7887 is the Bauman st. shop, as the field text awaited below confirms.
        map().clickMarker(marker(55.7887));
        tap("Pick up here");
        waitUntil("the other outpost in checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && "Shop on Bauman st.".equals(field("Shop").getEditText().getText().toString()));
    }

    @Test
    public void aShopOpensByItsIdAndAnUnknownIdShowsTheServerError() {
        start();
        action(ActionType.openPoint, "p3");
        waitFor("Shop on Nevsky", "Mon-Sun 10:00-22:00", "+7 812 555-30-30");
        action(ActionType.openPoint, "p9");
        // p9 is unknown to the server, and the server's own error text must appear in a dialog.
        waitUntil("the error", () -> dialogContent().contains("Shop not found"));
    }
}
