/*
 * Steps shared by the shop, map, region and checkout tests. checkout() and toCheckout() drive the
 * UI from a product to the delivery choice, while field, tap and tapIn wait until the recursive
 * find() locates a view in the live view tree and then act on it. map() and marker() reach the
 * GoogleMap behind the MapView. installApps() registers activities with the shadow package manager
 * so that started() can read back the intents the app fires.
 */
package com.melranor.screens.points;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;
import com.melranor.actions.ActionType;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.checkout.NewProcedureCheckoutFragment;
import com.melranor7589.app.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.Predicate;

/** Helpers of the shops and region tests beside ScreenTest's: map, markers, installed apps, started intents, checkout. */
public abstract class PointsAppTest extends ScreenTest {

    /**
     * The Robolectric application, which the package-manager and started-intent helpers all go
     * through.
     */
    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts product 102 into the cart and presses the cart's checkout button. */
    protected void checkout() {
        action(ActionType.openProduct, "102");
        tap("Add to cart");
        // The back press leaves the product screen so that the Cart tab can be tapped.
        main.onBackPressed();
        tap("Cart");
        // Checkout is pressed only after the cart has shown its sum, so the press acts on the
        // loaded cart.
        waitUntil("the cart sum", () -> text(R.id.priceTextView).length() > 0);
        main.findViewById(R.id.bottomBar).findViewById(R.id.checkoutButton).performClick();
    }

    /**
     * Continues from checkout() to the checkout screen and picks the delivery method whose dialog
     * entry begins with the given title plus a newline. For example, "Courier" matches
     * "Courier\n…" but not "Courier express".
     */
    protected void toCheckout(String delivery) {
        checkout();
        waitUntil("the delivery methods", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && main.findViewById(R.id.delivery_card).isShown());
        // Blocks until the form's E-mail field is shown before the delivery card is opened.
        field("E-mail");
        main.findViewById(R.id.delivery_card).performClick();
        // Runs the main looper so the delivery dialog exists before ShadowDialog is asked for the
        // latest dialog.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Every matching entry is clicked; if no entry matches, nothing is clicked at all.
            if (String.valueOf(dialog.getListView().getItemAtPosition(i)).startsWith(delivery + "\n")) dialog.getListView().performItemClick(null, i, i);
        }
    }

    /** The shown text field with that hint, once there is one. */
    protected TextInputLayout field(String hint) {
        // The hint goes through String.valueOf, so a field without a hint compares as "null"
        // instead of throwing.
        Predicate<View> p = v -> v instanceof TextInputLayout && v.isShown() && hint.equals(String.valueOf(((TextInputLayout) v).getHint()));
        // waitUntil returns nothing, so the tree is searched once more with the same predicate to
        // return the field.
        waitUntil("the field " + hint, () -> find(main.getWindow().getDecorView(), p) != null);
        return find(main.getWindow().getDecorView(), p);
    }

    protected GoogleMap map() {
        // A one-element array serves as the holder because the lambda can assign only through an
        // effectively final variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The getMapAsync callback runs only when the looper is idled. If it has not run, null is
        // returned, which RegionTest checks for with map() != null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    protected Marker marker(double latitude) {
        // Latitudes are compared exactly, so callers must pass the same literal as the shop's
        // coordinate, for example 55.7494. On a miss it throws an AssertionError that names the
        // latitude.
        for (Marker m : map().getMarkers()) if (m.getPosition().latitude == latitude) return m;
        throw new AssertionError("no marker at " + latitude);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits for the view showing exactly this text, then clicks it. */
    protected void tap(String text) {
        // The screen() in the message is evaluated once, before waiting starts, so a timeout
        // reports the screen as it was at the first check.
        waitUntil(text + " in " + screen(), () -> find(main.getWindow().getDecorView(), text) != null);
        click(text);
    }

    /** Taps the row showing the text inside the view of that id. */
    protected void tapIn(int parentId, String text) {
        // The parent is checked for existence first, because it may appear only after navigation.
        waitUntil(text + " in " + screen(), () -> main.findViewById(parentId) != null && find(main.findViewById(parentId), text) != null);
        // The found view itself is clicked, so the same text elsewhere on screen, such as in a
        // search field, is not hit.
        click(find(main.findViewById(parentId), text));
    }

    protected static Intent started() {
        // Each call removes and returns the next started intent, or returns null when there is
        // none, so each assertion after a tap reads that tap's intent.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** A dialer, a share target and a navigator, as a device has. */
    protected static void installApps() throws Exception {
        app("com.example.dialer", Intent.ACTION_DIAL, "tel", null);
        app("com.example.notes", Intent.ACTION_SEND, null, "text/plain");
        app("com.google.android.apps.maps", Intent.ACTION_VIEW, "google.navigation", null);
    }

    /**
     * Registers an activity named pkg + ".Main" with a filter for the action plus
     * CATEGORY_DEFAULT, which implicit intents passed to startActivity need in order to match. The
     * scheme and type are added only when they are given.
     */
    private static void app(String pkg, String action, String scheme, String type) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Calling installApps more than once in a test keeps a single activity per package.
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        pm.addIntentFilterForActivity(c, filter);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Predicate<View> p) {
        // Searches depth-first in pre-order: a matching group is returned before its children, and
        // children are searched in index order. It returns null if nothing matches, and the
        // unchecked cast fails only where the caller uses the result as the wrong type.
        if (p.test(view)) return (T) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }
}
