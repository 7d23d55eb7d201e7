package com.melranor.screens.points;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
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
import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor.screens.checkout.NewProcedureCheckoutFragment;
import com.melranor7589.app.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.Predicate;

/** Helpers of the shops and region tests. */
@Config(qualifiers = "w360dp-h1500dp")
public abstract class PointsAppTest extends AppTest {
    protected MainActivity main;

    protected void start() {
        app().getSharedPreferences("key_value_storage", 0).edit().putString("START_SCREENS", "true").commit();
        main = startApp();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void toCheckout(String delivery) {
        action(ActionType.openProduct, "102");
        tap("Add to cart");
        main.onBackPressed();
        tap("Cart");
        waitUntil("the cart sum", () -> text(R.id.priceTextView).length() > 0);
        main.findViewById(R.id.bottomBar).findViewById(R.id.checkoutButton).performClick();
        waitUntil("the delivery methods", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && main.findViewById(R.id.delivery_card).isShown());
        field("E-mail");
        main.findViewById(R.id.delivery_card).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (String.valueOf(dialog.getListView().getItemAtPosition(i)).startsWith(delivery + "\n")) dialog.getListView().performItemClick(null, i, i);
        }
    }

    /** The shown text field with that hint, once there is one. */
    protected TextInputLayout field(String hint) {
        Predicate<View> p = v -> v instanceof TextInputLayout && v.isShown() && hint.equals(String.valueOf(((TextInputLayout) v).getHint()));
        waitUntil("the field " + hint, () -> find(main.getWindow().getDecorView(), p) != null);
        return find(main.getWindow().getDecorView(), p);
    }

    protected GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    protected Marker marker(double latitude) {
        for (Marker m : map().getMarkers()) if (m.getPosition().latitude == latitude) return m;
        throw new AssertionError("no marker at " + latitude);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected void waitFor(String... texts) {
        for (String t : texts) waitUntil(t + " in " + screenText(main), () -> withText(main.getWindow().getDecorView(), t) != null);
    }

    protected void tap(String text) {
        waitFor(text);
        click(withText(main.getWindow().getDecorView(), text));
    }

    /** Taps the row showing the text inside the view of that id. */
    protected void tapIn(int parentId, String text) {
        waitUntil(text + " in " + screenText(main), () -> main.findViewById(parentId) != null && withText(main.findViewById(parentId), text) != null);
        click(withText(main.findViewById(parentId), text));
    }

    protected static void tapInDialog(String text) {
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** Clicks the view or its first clickable parent and lets the delayed actions (ripple delay) run. */
    private static void click(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    protected void action(ActionType type, String param) {
        ActionHandler.Companion.handleAction(new Action(type, param, false, null), main, false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder b = new StringBuilder();
        find(d.getWindow().getDecorView(), v -> v instanceof TextView && b.append(((TextView) v).getText()).append(" | ") == null);
        return b.toString();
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

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Predicate<View> p) {
        if (p.test(view)) return (T) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }
}
