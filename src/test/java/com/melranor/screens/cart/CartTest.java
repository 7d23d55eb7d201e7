/*
 * Covers the shopping flow through the UI. This includes favourites, the cart's stepper, deleting
 * with undo, promo codes and the minimum sum. It also includes the checkout form with delivery,
 * payment and address choices, and orders paid in cash at a shop or online by card. The tests buy
 * from category 11, whose prices give the sums checked here; for example, two 250 g Brazil Santos
 * packs cost RUB900.00. Waits go through await, which adds the screen and dialog text to a timeout
 * message, and rows are found by title only among the rows a list has laid out. Checkout choices
 * live in the CheckoutData singleton, so they are cleared before each test.
 */
package com.melranor.screens.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.actions.ItemActionClickListener;
import com.melranor.activity.MainActivity;
import com.melranor.screens.checkout.CheckoutData;
import com.melranor.screens.checkout.NewProcedureCheckoutFragment;
import com.melranor.screens.checkout.OrderSuccessFragment;
import com.melranor.screens.web.WebStaticFragment;
import com.melranor7589.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * A tall screen lets lists lay out more rows, since row only sees attached rows.
 */
@Config(qualifiers = "w360dp-h1500dp")
public class CartTest extends AppTest {
    /**
     * These serve both as bottom menu item ids and as badge indexes.
     */
    private static final int CART_TAB = 2, FAVOURITES_TAB = 3;
    private MainActivity main;

    @Before
    public void forgetCheckoutChoices() {
        // CheckoutData outlives a test, so a delivery, shop or address chosen earlier would
        // otherwise appear in the next test's checkout.
        CheckoutData.INSTANCE.setDelivery(null);
        CheckoutData.INSTANCE.setOutpostPoint(null);
        CheckoutData.INSTANCE.getAddressData().setAutoComplete(null);
        CheckoutData.INSTANCE.getRegionData().setAutoComplete(null);
    }

    @Test
    public void favouriteIsToggledOnACardAndUndoneInTheList() {
        main = startApp();
        openCategory();
        View heart = row(R.id.listCatalogItems, "Brazil Santos beans 250 g").findViewById(R.id.favourite_btn);
        heart.performClick();
        // The heart switches to the pressed drawable at once, before any idling.
        assertEquals(R.drawable.like_pressed, shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId());
        // The favourites badge counts the one liked product.
        await("the favourites badge", () -> badge(FAVOURITES_TAB) == 1);

        tab(FAVOURITES_TAB);
        View card = waitRow(R.id.products, "Brazil Santos beans 250 g");
        // Unliking in the list removes the card, leaving the empty-list text and an undo snackbar.
        card.findViewById(R.id.favourite_btn).performClick();
        waitFor("No favourites yet");
        assertTrue(screen(), screen().contains("The product is removed"));
        // The snackbar's action undoes the removal and brings the card back.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitRow(R.id.products, "Brazil Santos beans 250 g");
        assertFalse(screen().contains("No favourites yet"));
    }

    @Test
    public void cartRowsChangeWithTheStepperAndComeBackAfterUndo() {
        main = startApp();
        View row = inCart("Brazil Santos beans 250 g");
        // The cart also shows related products, such as this one.
        waitFor("Ground coffee for cezve 250 g");
        assertTrue(screen(), screen().contains("Related products"));
        row.findViewById(R.id.stepper_plus_button).performClick();
        View two = cartRow("Brazil Santos beans 250 g", "2");
        TextView number = two.findViewById(R.id.stepper_number_button);
        // The count view must be wide enough to show "2" in full.
        assertTrue("the count has room", number.isShown() && number.getWidth() >= number.getPaint().measureText("2"));
        // Two packs at RUB450.00 give RUB900.00, and the cart badge counts items, not rows.
        await("two in the cart", () -> barText(R.id.priceTextView).equals("RUB900.00"));
        assertEquals(2, badge(CART_TAB));

        // Deleting the row with count 2 empties the cart and offers undo.
        two.findViewById(R.id.delete_button).performClick();
        waitFor("Your cart is empty");
        assertTrue(screen(), screen().contains("The product is removed"));
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        View back = waitRow(R.id.cartRecyclerView, "Brazil Santos beans 250 g");
        // Undo restores the row with its count, not a single item.
        await("the count restored", () -> "2".contentEquals(count(back)));
        assertFalse(screen().contains("Your cart is empty"));
    }

    @Test
    public void promoCodeIsAppliedAndResetFromTheBottomBarAfterTheMinimumSumCheck() {
        main = startApp();
        View row = inCart("Brazil Santos beans 250 g");
        bar().findViewById(R.id.checkoutButton).performClick();
        idle();
        // One pack at RUB450.00 is below the RUB500.00 minimum, so checkout stops with a dialog
        // and the cart stays.
        assertEquals("Error | The minimum order sum is RUB500.00 | OK", dialogText());
        assertTrue(currentFragment(main) instanceof CartFragment);
        closeDialog();

        row.findViewById(R.id.stepper_plus_button).performClick();
        View two = cartRow("Brazil Santos beans 250 g", "2");
        await("900 in the cart", () -> barText(R.id.priceTextView).equals("RUB900.00"));
        promoField().getEditText().setText("WELCOME10");
        bar().findViewById(R.id.applyButton).performClick();
        // At RUB900.00 the code is refused, since it needs an order from 1000.
        await("the refusal", () -> dialogText().contains("Promo code WELCOME10 works for orders from 1000"));
        closeDialog();

        two.findViewById(R.id.stepper_plus_button).performClick();
        // Three packs come to 3 × 450 = 1,350.
        View three = cartRow("Brazil Santos beans 250 g", "3");
        await("1350 in the cart", () -> barText(R.id.priceTextView).equals("RUB1,350.00"));
        promoField().getEditText().setText("WELCOME10");
        bar().findViewById(R.id.applyButton).performClick();
        // Waits for both the 10% price, 1,350 × 0.9 = 1,215, and the dialog, since they may arrive
        // in either order.
        await("the promo price", () -> barText(R.id.priceTextView).equals("RUB1,215.00") && !dialogText().isEmpty());
        assertEquals("The promo code is applied | OK", dialogText());
        closeDialog();
        // The old price keeps the sum before the promo code, and the button turns into Reset.
        assertEquals("RUB1,350.00", barText(R.id.oldPriceTextView));
        assertEquals("Reset", barText(R.id.applyButton));
        // The row still shows the price per pack.
        assertEquals("RUB450.00", ((TextView) three.findViewById(R.id.costTextView)).getText().toString());

        // The same button now resets the code and hides the old price.
        bar().findViewById(R.id.applyButton).performClick();
        await("the plain price", () -> barText(R.id.priceTextView).equals("RUB1,350.00") && !bar().findViewById(R.id.oldPriceTextView).isShown());
        assertEquals("Apply", barText(R.id.applyButton));
        // Pins exactly two ApplyPromoCode calls to the server over the three button clicks.
        assertEquals(2, server.methods().stream().filter("ApplyPromoCode"::equals).count());
        // At RUB1,350.00 the minimum is met, so checkout opens.
        bar().findViewById(R.id.checkoutButton).performClick();
        await("checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment);
    }

    @Test
    public void promoActionIsAppliedWhenTheCartOpens() {
        main = startApp();
        openCategory();
        buy("Espresso blend beans 1 kg");
        buy("Colombia Supremo beans 1 kg");
        // Fires the action through a click listener; the container view only serves as the clicked
        // view.
        new ItemActionClickListener(new Action(ActionType.applyPromo, "MINUS300", false, null), null).onClick(main.findViewById(R.id.container));
        await("the alert", () -> dialogText().equals("The promo code is applied | OK"));
        closeDialog();
        tab(CART_TAB);
        // The two 1 kg packs come to RUB3,480.00, and taking 300 off gives RUB3,180.00.
        await("the promo price", () -> barText(R.id.priceTextView).equals("RUB3,180.00"));
        assertEquals("RUB3,480.00", barText(R.id.oldPriceTextView));
        // The first ApplyPromoCode request carries the code from the action.
        JsonObject promo = server.requests().stream().filter(r -> r.get("method").getAsString().equals("ApplyPromoCode")).findFirst().get();
        assertEquals("MINUS300", promo.get("param").getAsString());
        bar().findViewById(R.id.checkoutButton).performClick();
        await("the checkout sums", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment && main.findViewById(R.id.items_tv_12).isShown());
        // Checkout shows the discount on its own line and the same total as the cart.
        assertEquals("-RUB300.00", text(R.id.items_tv_12));
        assertEquals("RUB3,180.00", text(R.id.items_tv_10));
    }

    @Test
    public void checkoutShowsMethodsPaymentsAndSumsAndChecksTheFields() {
        main = startApp();
        toCheckout("Espresso blend beans 1 kg");
        // Contact fields are built before any delivery fields.
        assertEquals("[Name, Phone, E-mail]", hints(R.id.static_fields_linear_layout).toString());
        assertEquals("1 item", text(R.id.items_tv_1));
        assertEquals("RUB1,590.00", text(R.id.items_tv_10));
        click(R.id.checkout_button);
        // Ordering without a delivery method stops with a toast.
        assertEquals("Choose a delivery method", ShadowToast.getTextOfLatestToast());

        click(R.id.delivery_card);
        // Each method shows its price under its name; choosing the courier at index 0 adds
        // RUB200.00, so 1,590 + 200 = 1,790.
        assertEquals("Delivery method | Courier\nRUB200.00 | Pickup from a shop\nRUB0.00 | Post\nOn agreement", dialogText());
        choose(0);
        await("the courier fields", () -> hints(R.id.methods_fields_linear_layout).toString().equals("[Address, Flat, Comment]"));
        assertEquals("RUB200.00", text(R.id.items_tv_6));
        assertEquals("RUB1,790.00", text(R.id.items_tv_10));
        click(R.id.payment_card);
        assertEquals("Payment type | Cash on delivery | Bank card online", dialogText());
        // Online card payment at index 1 turns the button into Pay, and cash at index 0 turns it
        // back.
        choose(1);
        await("the pay button", () -> text(R.id.checkout_button).equals("Pay"));
        click(R.id.payment_card);
        choose(0);
        await("the order button", () -> text(R.id.checkout_button).equals("Place order"));

        click(R.id.checkout_button);
        idle();
        // Empty name and address fields both get an error, and no order is sent.
        assertEquals("Check the entered data", String.valueOf(field(R.id.static_fields_linear_layout, 0).getError()));
        assertEquals("Check the entered data", String.valueOf(field(R.id.methods_fields_linear_layout, 0).getError()));
        assertFalse(server.methods().contains("CreateOrder"));

        field(R.id.static_fields_linear_layout, 0).getEditText().setText("Ann");
        // "12345" passes the form's own check, so only the server rejects it below.
        field(R.id.static_fields_linear_layout, 1).getEditText().setText("12345");
        // Tapping the address opens a search screen instead of typing into the field.
        field(R.id.methods_fields_linear_layout, 0).getEditText().performClick();
        await("the address search", () -> main.findViewById(R.id.searchEditText) != null);
        ((EditText) main.findViewById(R.id.searchEditText)).setText("Tverskaya 10");
        await("predictions", () -> ((ViewGroup) main.findViewById(R.id.predictionsLayout)).getChildCount() > 0);
        ((ViewGroup) main.findViewById(R.id.predictionsLayout)).getChildAt(0).performClick();
        // Choosing the first prediction returns to checkout with the address filled and the name
        // kept.
        await("checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment && text(R.id.checkout_button).equals("Place order"));
        assertEquals("Tverskaya 10", field(R.id.methods_fields_linear_layout, 0).getEditText().getText().toString());
        assertEquals("Ann", field(R.id.static_fields_linear_layout, 0).getEditText().getText().toString());

        click(R.id.checkout_button);
        // The server's rejection shows on the phone field, and no order is stored.
        await("the server's field error", () -> field(R.id.static_fields_linear_layout, 1).getError() != null);
        assertEquals("Enter a valid phone number", field(R.id.static_fields_linear_layout, 1).getError().toString());
        assertTrue(server.orders().isEmpty());

        // The agreement link loads a fixed page from the local server.
        click(R.id.agree_text_view);
        await("the agreement page", () -> currentFragment(main) instanceof WebStaticFragment);
        idle();
        assertEquals("http://localhost/personal_info.html", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void cashOrderAtAnOutpostShowsTheSuccessScreenAndEmptiesTheCart() {
        main = startApp();
        toCheckout("Espresso blend beans 1 kg");
        click(R.id.delivery_card);
        // Index 1 is pickup from a shop, whose only field is the shop.
        choose(1);
        await("the outpost field", () -> hints(R.id.methods_fields_linear_layout).toString().equals("[Shop]"));
        click(R.id.payment_card);
        choose(0);
        field(R.id.static_fields_linear_layout, 0).getEditText().setText("Ann");
        field(R.id.static_fields_linear_layout, 1).getEditText().setText("+7 999 000 00 02");
        field(R.id.methods_fields_linear_layout, 0).getEditText().performClick();
        // The shop field opens a list of three shops, and the first is picked.
        await("the outposts", () -> main.findViewById(R.id.itemsLayout) != null && ((ViewGroup) main.findViewById(R.id.itemsLayout)).getChildCount() == 3);
        ((ViewGroup) main.findViewById(R.id.itemsLayout)).getChildAt(0).performClick();
        await("checkout", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment && text(R.id.checkout_button).equals("Place order"));
        assertEquals("Shop on Tverskaya", field(R.id.methods_fields_linear_layout, 0).getEditText().getText().toString());

        click(R.id.checkout_button);
        await("the success screen", () -> currentFragment(main) instanceof OrderSuccessFragment);
        idle();
        // The order date is today's, in dd.MM.yyyy with the default locale.
        String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date());
        assertTrue(screen(), screen().contains("Order No. 1001 | Date: " + date + " | Sum: RUB1,590.00"));
        JsonObject order = server.orders().get(0);
        assertEquals("cash", order.get("paymentType").getAsString());
        // The order pays in cash and names the chosen shop by its id.
        assertEquals("p1", order.getAsJsonObject("deliveryInfo").get("outpost").getAsString());
        // A placed order empties the cart.
        await("the empty cart", () -> badge(CART_TAB) == 0);
        tab(CART_TAB);
        waitFor("Your cart is empty");
    }

    @Test
    public void onlinePaymentReturnIsCaughtAndOpensTheSuccessScreen() throws Exception {
        main = startApp();
        // Signs in first, because the saved card and the bonuses below belong to this user.
        ActionHandler.Companion.openProfile(false);
        await("the login form", () -> main.findViewById(R.id.fieldsLinearLayout) != null && ((ViewGroup) main.findViewById(R.id.fieldsLinearLayout)).getChildCount() == 2);
        field(R.id.fieldsLinearLayout, 0).getEditText().setText("test@example.com");
        ((TextInputLayout) main.findViewById(R.id.password_text_input_layout)).getEditText().setText("secret123");
        main.findViewById(R.id.logInButton).performClick();
        waitFor("Log out");

        toCheckout("Colombia Supremo beans 1 kg");
        click(R.id.delivery_card);
        // Post leaves only online card payment, so it is chosen without a dialog.
        choose(2);
        await("the only payment chosen", () -> text(R.id.payment_text_view).equals("Bank card online") && text(R.id.checkout_button).equals("Pay"));
        click(R.id.card_card);
        // The card dialog lists the user's saved cards by their last digits.
        assertEquals("Saved cards | **** 4242", dialogText());
        choose(0);
        assertEquals("**** 4242", text(R.id.card_text_view));
        ((TextInputLayout) main.findViewById(R.id.code_text_input_layout)).getEditText().setText("123");
        field(R.id.static_fields_linear_layout, 0).getEditText().setText("Ann");
        field(R.id.static_fields_linear_layout, 1).getEditText().setText("+7 999 000 00 02");
        field(R.id.methods_fields_linear_layout, 0).getEditText().setText("Nevsky pr. 1");
        field(R.id.methods_fields_linear_layout, 1).getEditText().setText("190000");
        // With 500 bonuses applied, the total is RUB1,295.50.
        await("the bonuses", () -> text(R.id.items_tv_10).equals("RUB1,295.50"));
        assertEquals("500", bonusField().getEditText().getText().toString());
        ((Switch) main.findViewById(R.id.bonus_toggle)).setChecked(false);
        assertEquals("Use up to 500 bonuses", String.valueOf(bonusField().getHint()));
        assertEquals("RUB1,795.50", text(R.id.items_tv_10));
        ((Switch) main.findViewById(R.id.bonus_toggle)).setChecked(true);
        // Turning them on again refills the field with the full 500.
        assertEquals("500", bonusField().getEditText().getText().toString());

        click(R.id.checkout_button);
        await("the payment page", () -> currentFragment(main) instanceof WebStaticFragment);
        idle();
        WebView web = main.findViewById(R.id.webView);
        // Paying loads the payment page for order 1001.
        assertEquals("http://localhost/pay?order=1001", shadowOf(web).getLastLoadedUrl());
        // false means the app lets the failure page load in the WebView rather than handling it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/pay/fail?order=1001"));
        // The confirmation is requested over real HTTP without following redirects, so the 302's
        // Location can be handed to the WebViewClient as a browser would.
        HttpURLConnection pay = (HttpURLConnection) new URL("http://localhost/pay/confirm?order=1001").openConnection();
        pay.setInstanceFollowRedirects(false);
        assertEquals(302, pay.getResponseCode());
        // true means the app takes the return URL and opens the success screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay.getHeaderField("Location")));
        await("the success screen", () -> currentFragment(main) instanceof OrderSuccessFragment);
        idle();
        assertTrue(screen(), screen().contains("Order No. 1001"));
        assertTrue(screen(), screen().contains("Sum: RUB1,790.00"));
        JsonObject order = server.orders().get(0);
        // The server marks the order paid, with the chosen card and the 500 bonuses used.
        assertEquals("paid", order.get("status").getAsString());
        assertEquals("**** 4242", order.get("card").getAsString());
        assertEquals(500, order.get("bonusesUsed").getAsInt());
    }

    private void openCategory() {
        // Opens category 11 and waits for a product known to be in it.
        ActionHandler.Companion.handleAction(new Action(ActionType.openCategory, "11", false, null), main, false, false);
        waitRow(R.id.listCatalogItems, "Brazil Santos beans 250 g");
    }

    private void buy(String title) {
        // The badge before the click, so the wait can expect one more.
        int count = badge(CART_TAB);
        View stepper = waitRow(R.id.listCatalogItems, title).findViewById(R.id.stepper_main_button);
        stepper.performClick();
        // The stepper's label changes to "In the cart" once the item is added.
        await(title + " in the cart", () -> "In the cart".contentEquals(((TextView) stepper).getText()) && badge(CART_TAB) == count + 1);
    }

    /** Buys the item from its category and opens the cart: its row there. */
    private View inCart(String title) {
        openCategory();
        buy(title);
        tab(CART_TAB);
        // The row as the cart lays it out.
        return waitRow(R.id.cartRecyclerView, title);
    }

    private void toCheckout(String title) {
        inCart(title);
        // An empty sum means the cart is still loading and its button is not ready.
        await("the cart sum", () -> !barText(R.id.priceTextView).isEmpty());
        bar().findViewById(R.id.checkoutButton).performClick();
        // Checkout is ready once the delivery card shows and all three contact fields are built.
        await("the delivery methods", () -> currentFragment(main) instanceof NewProcedureCheckoutFragment
                && main.findViewById(R.id.delivery_card).isShown() && hints(R.id.static_fields_linear_layout).size() == 3);
    }

    private void await(String what, BooleanSupplier condition) {
        try {
            waitUntil(what, condition);
        } catch (AssertionError e) {
            // Keeps the original error as the cause and adds what was on screen and in the dialog.
            throw new AssertionError(e.getMessage() + "; screen: " + screen() + "; dialog: " + dialogText(), e);
        }
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Only idles, without advancing the clock, since the clicks here act at once.
        idle();
    }

    private void tab(int index) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(index);
        idle();
    }

    private int badge(int index) {
        com.google.android.material.badge.BadgeDrawable b = ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).getBadge(index);
        // A missing or hidden badge counts as zero.
        return b == null || !b.isVisible() ? 0 : b.getNumber();
    }

    private View row(int listId, String title) {
        // Searches only the current fragment's view, so a list with the same id elsewhere is not
        // seen.
        View list = currentFragment(main) == null ? null : currentFragment(main).requireView().findViewById(listId);
        // A missing or hidden list reads as no row, so waits keep trying.
        if (!(list instanceof RecyclerView) || !list.isShown()) return null;
        // Only attached children are searched, that is, the rows the list has laid out.
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            View row = ((RecyclerView) list).getChildAt(i);
            TextView t = row.findViewById(R.id.titleTextView);
            if (t != null && title.contentEquals(t.getText())) return row;
        }
        return null;
    }

    private View waitRow(int listId, String title) {
        View[] found = new View[1];
        // A one-element array lets the lambda hand the row it found back out.
        await(title, () -> (found[0] = row(listId, title)) != null);
        return found[0];
    }

    /** A stepper click in the cart opens the cart anew (stepper mode is off): the row of the new one, with its count. */
    private View cartRow(String title, String count) {
        View[] found = new View[1];
        // The fragment must be the cart and its row must already show the count, for example "2"
        // after one plus click on a single item.
        await(title + " x" + count, () -> currentFragment(main) instanceof CartFragment
                && (found[0] = row(R.id.cartRecyclerView, title)) != null && count.contentEquals(count(found[0])));
        return found[0];
    }

    private static CharSequence count(View row) {
        // The number shown between the stepper's buttons.
        return ((TextView) row.findViewById(R.id.stepper_number_button)).getText();
    }

    private TextInputLayout bonusField() {
        return main.findViewById(R.id.bonus_tv_2);
    }

    private View bar() {
        return main.findViewById(R.id.bottomBar);
    }

    private TextInputLayout promoField() {
        return bar().findViewById(R.id.textInputLayout);
    }

    private String barText(int id) {
        return ((TextView) bar().findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String screen() {
        return screenText(main);
    }

    private void waitFor(String text) {
        await(text, () -> screen().contains(text));
    }

    private TextInputLayout field(int parentId, int index) {
        // Each child is a field row, with its input layout inside under a fixed id.
        return ((ViewGroup) main.findViewById(parentId)).getChildAt(index).findViewById(R.id.simple_text_input_layout);
    }

    private List<String> hints(int parentId) {
        List<String> hints = new ArrayList<>();
        ViewGroup parent = main.findViewById(parentId);
        // A hidden parent gives an empty list, and a missing hint reads "null".
        for (int i = 0; parent.isShown() && i < parent.getChildCount(); i++) hints.add(String.valueOf(field(parentId, i).getHint()));
        return hints;
    }

    /** The texts of the newest dialog still showing, or "". */
    private static String dialogText() {
        Dialog d = showingDialog();
        return d == null ? "" : String.join(" | ", texts(d.getWindow().getDecorView()));
    }

    private static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest, so an older dialog still showing is found once a newer one
        // closes.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private static void closeDialog() {
        // Precondition: a dialog is showing.
        showingDialog().dismiss();
        idle();
    }

    private static void choose(int position) {
        // The latest dialog must be a list AlertDialog; position is the list index, as in the
        // dialog texts asserted above.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
        idle();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown, non-empty texts count, parent before children.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
