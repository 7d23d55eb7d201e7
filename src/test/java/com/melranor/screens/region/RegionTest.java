/*
 * Tests region switching and address entry with Geocoder replaced by StreetGeocoder. Choosing a
 * region, by deep link or by an action that names one, reloads the config; shops and markers are
 * then limited to that region, and a region may have none. The cart checks the chosen region's
 * minimum sum. At checkout a delivery address comes from places search or from a map pick that is
 * geocoded.
 */
package com.melranor.screens.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.melranor.ReferenceApplication;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.screens.checkout.NewProcedureCheckoutFragment;
import com.melranor.screens.points.PointsAppTest;
import com.melranor7589.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadow applies to every test in the class, so each Geocoder.getFromLocation call gets
 * StreetGeocoder's answer.
 */
@Config(shadows = RegionTest.StreetGeocoder.class)
public class RegionTest extends PointsAppTest {

    @Test
    public void theRegionIsChosenByActionAndTheAppReloadsForIt() {
        start();
        // The link carries only the action type and names no region, so the choice is made by
        // tapping "Saint Petersburg".
        ActionHandler.Companion.handleDeepLink("http://localhost/link?atype=changeRegion", main);
        idle();
        tap("Saint Petersburg");
        // The config reload is detected by the shop phone changing to the new region's number.
        waitUntil("the region's config", () -> "+7 812 555-02-00".equals(appInfoPhone()));
        assertEquals("spb", ReferenceApplication.getInstance().getRegion().get().id);
        tap("Our shops");
        waitFor("Shop on Nevsky");
        assertFalse(screenText(main).contains("Shop on Tverskaya"));
        tap("Map");
        waitUntil("the marker", () -> map().getMarkers().size() == 1);
        // With only one shop on the map, the find button is hidden.
        assertFalse("one shop: nothing to find", main.findViewById(R.id.findImageButton).isShown());
    }

    @Test
    public void aRegionGivenByTheActionIsAskedForFirstAndMayHaveNoShops() {
        start();
        // This action names the region, so a dialog mentioning Novosibirsk asks for confirmation
        // instead of showing a list.
        ActionHandler.Companion.handleAction(new Action(ActionType.changeRegion, "nsk", false, "Novosibirsk"), main, false, false);
        idle();
        assertTrue(dialogContent(), dialogContent().contains("Novosibirsk"));
        tapInDialog("OK");
        // getRegion gives an Optional, and orElse(false) keeps polling while no region is set.
        waitUntil("the region", () -> ReferenceApplication.getInstance().getRegion().map(r -> "nsk".equals(r.id)).orElse(false));
        tap("Our shops");
        waitUntil("the empty list", () -> main.findViewById(R.id.emptyTextView) != null && main.findViewById(R.id.emptyTextView).isShown());
        tap("Map");
        idle();
        assertEquals(0, map().getMarkers().size());
        assertFalse(main.findViewById(R.id.cardView).isShown());
    }

    @Test
    public void theCartChecksTheMinimumSumOfTheRegionChosen() {
        start();
        ActionHandler.Companion.handleAction(new Action(ActionType.changeRegion, "nsk", false, "Novosibirsk"), main, false, false);
        idle();
        tapInDialog("OK");
        // Waits for a GetShopInfo request that mentions nsk, so the cart's minimum-sum check runs
        // after the new region's info was requested. Checking out product 102 must then be refused
        // with that region's minimum.
        waitUntil("the region's shop info", () -> server.requests().stream().anyMatch(r -> "GetShopInfo".equals(r.get("method").getAsString()) && r.toString().contains("nsk")));
        checkout();
        waitUntil("the refusal", () -> dialogContent().contains("The minimum order sum is RUB1,000.00"));
    }

    @Test
    public void theDeliveryAddressIsFoundByPlacesSearchOrPickedOnTheMap() {
        start();
        toCheckout("Courier");
        field("Address").getEditText().performClick();
        waitUntil("the search", () -> main.findViewById(R.id.searchEditText) != null);
        ((EditText) main.findViewById(R.id.searchEditText)).setText("Tverskaya st. 10");
        // The tap is limited to predictionsLayout, so the search field, which shows the same typed
        // text, is not clicked.
        tapIn(R.id.predictionsLayout, "Tverskaya st. 10");
        waitUntil("the address in checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && "Tverskaya st. 10".equals(field("Address").getEditText().getText().toString()));

        field("Address").getEditText().performClick();
        tap("Pick on the map");
        waitUntil("the map", () -> main.findViewById(R.id.chooseButton) != null && map() != null);
        // A latitude below zero takes the shadow's empty branch: no address is shown and the
        // choose button is disabled.
        map().clickMap(new LatLng(-40, 0));
        waitFor("No address here, move the map");
        assertFalse(main.findViewById(R.id.chooseButton).isEnabled());
        // Any latitude of 0 or more gives the same canned address, so these coordinates do not
        // decide the text.
        map().clickMap(new LatLng(55.7494, 37.5912));
        waitFor("Moscow, Arbat st. 25");
        tap("Use this address");
        // After "Use this address", the picked address shows as a prediction row and must be
        // chosen there to fill the field.
        tapIn(R.id.predictionsLayout, "Moscow, Arbat st. 25");
        waitUntil("the picked address in checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && "Moscow, Arbat st. 25".equals(field("Address").getEditText().getText().toString()));
    }

    private static String appInfoPhone() {
        // The region's shop phone from the loaded config, which the first test compares against
        // the new region's number.
        return ReferenceApplication.getInstance().getConfigProvider().getConfig().getSettings().getAppInfo().getShopPhone();
    }

    /** The device's geocoder: a street on land, nothing at sea. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // A negative latitude gives no address. Otherwise exactly one canned address is
            // returned, whatever the longitude or maxResults.
            if (latitude < 0) return Collections.emptyList();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Moscow, Arbat st. 25");
            return Collections.singletonList(address);
        }
    }
}
