/*
 * Exercises the account screens end to end against the server replacement. It covers sign-in by
 * password and by social networks, sign-in and registration offered on start, and registration
 * with e-mail confirmation by code. It also covers password recovery and the profile with its
 * card, field edits, photo and log-out. Each test drives the UI with ScreenTest's helpers and then
 * checks the server's records: cabinet requests by endpoint, sessions, users, mail and codes.
 * Confirmation codes are read from the server, and the start-page tests launch without start() so
 * the app shows its first-run pages.
 */
package com.melranor.screens.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.main.LaunchFragment;
import com.melranor.screens.product.PhotoGalleryFragment;
import com.melranor.screens.web.WebStaticFragment;
import com.melranor7589.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class AccountTest extends ScreenTest {

    @Test
    public void myAccountOpensTheLoginScreenAndAfterSignInTheProfile() {
        start();
        // Without a session, the account row opens the login screen.
        openAccount();
        assertTrue(currentFragment(main) instanceof LoginFragment);
        // The login fields take the login and the password, in this order.
        type(R.id.fieldsLinearLayout, "test@example.com", "secret123");
        main.findViewById(R.id.logInButton).performClick();
        waitFor("Test User");
        assertTrue(currentFragment(main) instanceof ProfileFragment);
        tab(MENU_TAB);
        // After sign-in, the account row changes its label.
        waitFor("Go to my account");
        openAccount();
        // With a session, the same row leads straight to the profile.
        assertTrue(currentFragment(main) instanceof ProfileFragment);
    }

    @Test
    public void signInCatchesAnEmptyFieldAndShowsTheServerError() {
        start();
        openAccount();
        // With nothing typed, the form's own check stops the request.
        main.findViewById(R.id.logInButton).performClick();
        idle();
        assertNotNull(inputs(R.id.fieldsLinearLayout).get(0).getError());
        // No "login" request means the check ran before any network call.
        assertFalse(endpoints().contains("login"));
        type(R.id.fieldsLinearLayout, "test@example.com", "wrong");
        main.findViewById(R.id.logInButton).performClick();
        // The server's refusal text and the dialog's title show in one dialog.
        waitUntil("the error dialog", () -> dialogContent().contains("Wrong login or password"));
        assertTrue(dialogContent(), dialogContent().contains("Sign-in failed"));
        assertTrue(currentFragment(main) instanceof LoginFragment);
    }

    @Test
    public void socialNetworksSignInThroughTheirPagesAndTheWebPage() {
        start();
        openAccount();
        // The first three children of netLayout are these networks in this order; the fourth opens
        // a web page.
        String[] networks = {"FB", "VK", "OK"};
        for (int i = 0; i < networks.length; i++) {
            ((ViewGroup) main.findViewById(R.id.netLayout)).getChildAt(i).performClick();
            waitFor(networks[i] + " user");
            assertTrue(currentFragment(main) instanceof ProfileFragment);
            // The login body names the network in its type field.
            assertEquals(networks[i], lastBody("login").get("type").getAsString());
            // Logging out returns to the login screen, so the next network starts from the same
            // state.
            main.findViewById(R.id.logOutButton).performClick();
            waitUntil("the login screen", () -> currentFragment(main) instanceof LoginFragment);
            idle();
        }
        ((ViewGroup) main.findViewById(R.id.netLayout)).getChildAt(3).performClick();
        waitUntil("the web page", () -> currentFragment(main) instanceof WebStaticFragment);
        idle();
        WebView web = main.findViewById(R.id.webView);
        // On failure, the message is the URL actually loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize/"));
        // Handing the redirect to the WebViewClient stands in for the page finishing; true means
        // the app took the URL, and the token is read from its fragment.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/instagram#access_token=insta-1"));
        waitFor("INSTAGRAM user");
        assertTrue(currentFragment(main) instanceof ProfileFragment);
        // The token from the fragment is what the login request sends.
        assertEquals("insta-1", lastBody("login").get("accessToken").getAsString());
    }

    @Test
    public void signInOnStartCanBeSkipped() {
        startThroughTheStartPages();
        // On start, the sign-in screen offers skipping.
        assertTrue(main.findViewById(R.id.skipButton).isShown());
        main.findViewById(R.id.skipButton).performClick();
        idle();
        waitUntil("the main screen", () -> currentFragment(main) instanceof LaunchFragment);
        assertTrue(main.findViewById(R.id.bottomNavigation).isShown());
        // Skipping sends no login and leaves no session.
        assertFalse(endpoints().contains("login"));
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void registrationOnStartMasksThePhoneAndConfirmsTheEmailByCode() {
        startThroughTheStartPages();
        main.findViewById(R.id.registrationButton).performClick();
        idle();
        waitUntil("the registration fields", () -> inputs(R.id.fieldsLayout).size() == 4);
        // The phone is typed as bare digits, and the mask formats it as it is entered.
        type(R.id.fieldsLayout, "Anna", "anna@example.com", "9991234567", "pass12");
        assertEquals("+7 (999) 123-45-67", inputs(R.id.fieldsLayout).get(2).getEditText().getText().toString());
        main.findViewById(R.id.registerButton).performClick();
        waitUntil("the verification screen", () -> currentFragment(main) instanceof VerificationFragment);
        idle();
        // The masked text, not the digits, is what reaches the server.
        assertEquals("+7 (999) 123-45-67", lastBody("registration").get("phone").getAsString());
        type(R.id.codeInputLayout, server.codeFor("anna@example.com"));
        main.findViewById(R.id.confirmButton).performClick();
        waitUntil("the main screen", () -> currentFragment(main) instanceof LaunchFragment);
        assertTrue(main.findViewById(R.id.bottomNavigation).isShown());
        // Confirming the code signs the new user in with exactly one session.
        assertEquals(1, server.sessions().size());
    }

    @Test
    public void registrationChecksTheFormShowsTheTermsAndConfirmsACorrectedEmail() {
        start();
        openAccount();
        main.findViewById(R.id.registrationButton).performClick();
        idle();
        waitUntil("the registration fields", () -> inputs(R.id.fieldsLayout).size() == 4);
        List<String> hints = new ArrayList<>();
        for (TextInputLayout l : inputs(R.id.fieldsLayout)) hints.add(String.valueOf(l.getHint()));
        // Hints follow the server's field order: name, e-mail, phone, password.
        assertEquals("[Name, E-mail, Phone, Password]", hints.toString());
        // A null leaves the name empty, so the form's own check fails.
        type(R.id.fieldsLayout, null, "anna@example.com", null, "pass12");
        main.findViewById(R.id.registerButton).performClick();
        idle();
        assertNotNull(inputs(R.id.fieldsLayout).get(0).getError());
        // The empty name stops the request before it is sent.
        assertFalse(endpoints().contains("registration"));

        main.findViewById(R.id.termsTextView).performClick();
        waitUntil("the terms page", () -> currentFragment(main) instanceof WebStaticFragment);
        idle();
        // The terms link loads a fixed page from the local server.
        assertEquals("http://localhost/personal_info.html", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        main.onBackPressed();
        waitUntil("the registration screen", () -> currentFragment(main) instanceof RegistrationFragment);
        idle();
        // Coming back keeps what was typed.
        assertEquals("anna@example.com", inputs(R.id.fieldsLayout).get(1).getEditText().getText().toString());

        // A single value fills only the first input, the name.
        type(R.id.fieldsLayout, "Anna");
        main.findViewById(R.id.registerButton).performClick();
        waitUntil("the verification screen", () -> currentFragment(main) instanceof VerificationFragment);
        idle();
        // The verification screen names the address the code went to.
        assertTrue(screen(), screen().contains("anna@example.com"));
        // Changing the address goes through the field check screen.
        main.findViewById(R.id.changeButton).performClick();
        waitUntil("the field check screen", () -> currentFragment(main) instanceof FieldCheckFragment);
        idle();
        type(R.id.textInputLayout, "anna.k@example.com");
        main.findViewById(R.id.proceedButton).performClick();
        // A new code for the corrected address shows that the registration was sent again.
        waitUntil("a code for the new e-mail", () -> server.codeFor("anna.k@example.com") != null);
        idle();
        assertTrue(currentFragment(main) instanceof VerificationFragment);
        assertEquals("Enter the code sent to anna.k@example.com", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        // The resent registration still carries the name from the form.
        assertEquals("Anna", lastBody("registration").get("name").getAsString());
        // Picks a code certain to differ from the real one: "1111" if the real one is "0000",
        // otherwise "0000".
        type(R.id.codeInputLayout, "0000".equals(server.codeFor("anna.k@example.com")) ? "1111" : "0000");
        main.findViewById(R.id.confirmButton).performClick();
        waitUntil("the wrong code error", () -> dialogContent().contains("Wrong code"));
        // The error dialog is closed before the right code is typed.
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.codeInputLayout, server.codeFor("anna.k@example.com"));
        main.findViewById(R.id.confirmButton).performClick();
        // Success lands on the profile with the corrected address.
        waitUntil("the profile", () -> currentFragment(main) instanceof ProfileFragment && screen().contains("anna.k@example.com"));
        assertTrue(screen(), screen().contains("Anna"));
    }

    @Test
    public void passwordRecoveryShowsAFieldErrorThenSendsANewPassword() {
        start();
        openAccount();
        main.findViewById(R.id.recoveryButton).performClick();
        waitUntil("the recovery form", () -> inputs(R.id.recovery_fields_layout).size() == 1);
        // The form must rebuild its single field when its view is made anew.
        leaveAndReturn();
        waitUntil("the recovery form again", () -> currentFragment(main) instanceof PasswordRecoveryFragment && inputs(R.id.recovery_fields_layout).size() == 1);
        type(R.id.recovery_fields_layout, "nobody@example.com");
        main.findViewById(R.id.send_button).performClick();
        // An unknown address shows as the field's error, not in a dialog.
        waitUntil("the field error", () -> "No account with this e-mail".contentEquals(String.valueOf(inputs(R.id.recovery_fields_layout).get(0).getError())));
        type(R.id.recovery_fields_layout, "test@example.com");
        main.findViewById(R.id.send_button).performClick();
        waitUntil("the message", () -> dialogContent().contains("A new password was sent to test@example.com"));
        // Exactly one dialog holds the message, so it is not shown twice.
        assertEquals(1, dialogsShowing("A new password was sent"));
        // OK on the message returns to the login screen.
        tapInDialog("OK");
        waitUntil("the login screen", () -> currentFragment(main) instanceof LoginFragment);
        idle();
        // The newest mail holds the new password as its last word; for a text ending "password is
        // abc", the substring after the last space gives "abc".
        String text = server.outbox().get(server.outbox().size() - 1).get("text").getAsString();
        type(R.id.fieldsLinearLayout, "test@example.com", text.substring(text.lastIndexOf(' ') + 1));
        main.findViewById(R.id.logInButton).performClick();
        waitFor("Test User");
        assertTrue(currentFragment(main) instanceof ProfileFragment);
    }

    @Test
    public void profileShowsTheCardAndChangesTheNameAndTheEmailByCode() {
        start();
        signIn();
        waitFor("Bonuses: 500");
        String s = screen();
        // The profile shows each label and its value joined by " | " in the screen text.
        for (String t : new String[]{"Bonuses: 500", "Personal discount: 5%", "Name | Test User", "E-mail | test@example.com",
                "Phone | +79990000001", "Birthday | 01.02.1990", "Gender | Female", "Loyalty card | 2000000000011"}) {
            assertTrue(t + " in " + s, s.contains(t));
        }
        assertTrue(main.findViewById(R.id.barcodeImageView).isShown());
        // The barcode opens in the photo gallery, and back returns to the profile.
        main.findViewById(R.id.barcodeImageView).performClick();
        waitUntil("the barcode", () -> currentFragment(main) instanceof PhotoGalleryFragment);
        main.onBackPressed();
        waitUntil("the profile", () -> currentFragment(main) instanceof ProfileFragment);
        idle();

        field("Name").performClick();
        waitUntil("the field check screen", () -> currentFragment(main) instanceof FieldCheckFragment);
        idle();
        // An empty value is refused with a toast, and the screen stays.
        type(R.id.textInputLayout, "");
        main.findViewById(R.id.proceedButton).performClick();
        idle();
        assertEquals("Enter a value", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment(main) instanceof FieldCheckFragment);
        type(R.id.textInputLayout, "Anna");
        main.findViewById(R.id.proceedButton).performClick();
        waitUntil("the new name", () -> currentFragment(main) instanceof ProfileFragment && screen().contains("Name | Anna"));
        // The signed-in user is the first in the server's list, so its name changed there.
        assertEquals("Anna", server.users().get(0).get("name").getAsString());

        // Unlike the name, a new e-mail is confirmed first by a code sent to it.
        field("E-mail").performClick();
        waitUntil("the field check screen", () -> currentFragment(main) instanceof FieldCheckFragment);
        idle();
        type(R.id.textInputLayout, "anna@example.com");
        main.findViewById(R.id.proceedButton).performClick();
        waitUntil("the verification screen", () -> currentFragment(main) instanceof VerificationFragment);
        idle();
        type(R.id.codeInputLayout, server.codeFor("anna@example.com"));
        main.findViewById(R.id.confirmButton).performClick();
        waitUntil("the new e-mail", () -> currentFragment(main) instanceof ProfileFragment && screen().contains("E-mail | anna@example.com"));
        assertEquals("anna@example.com", server.users().get(0).get("email").getAsString());
    }

    @Test
    public void profilePhotoIsUploadedAndRemovedAndLogOutSignsOut() {
        start();
        signIn();
        // Without a photo there is nothing to delete.
        assertFalse(main.findViewById(R.id.deletePhotoButton).isShown());
        main.findViewById(R.id.changePhotoButton).performClick();
        idle();
        // The app asks for a photo with a GET_CONTENT intent; the test answers that intent with a
        // content URI whose stream it registers.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitUntil("the delete button", () -> main.findViewById(R.id.deletePhotoButton).isShown());
        // The server stored the three bytes for user "1".
        assertEquals(3, server.photo("1").length);
        main.findViewById(R.id.deletePhotoButton).performClick();
        waitUntil("the photo removed", () -> !main.findViewById(R.id.deletePhotoButton).isShown());
        // Deleting removes the stored photo.
        assertNull(server.photo("1"));

        main.findViewById(R.id.logOutButton).performClick();
        waitUntil("the login screen", () -> currentFragment(main) instanceof LoginFragment);
        // Logging out ends the session on the server too.
        assertTrue(server.sessions().isEmpty());
        tab(MENU_TAB);
        waitFor("My account");
        // The menu row goes back to its signed-out label.
        assertTrue(screen(), screen().contains("My account | Sign in"));
    }

    /** Kazan's server config asks for sign-in on start and masks phones (stubs/server/data.json). */
    private void startThroughTheStartPages() {
        main = startApp();
        // Steps through the start pages by the texts on their buttons.
        click("Next");
        click("Choose the city");
        waitUntil("the region list", () -> dialogContent().contains("Kazan"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Searches the region list for Kazan by position; the entry must be there, or the loop
        // runs past the adapter's end.
        int kazan = 0;
        while (!"Kazan".equals(String.valueOf(d.getListView().getAdapter().getItem(kazan)))) kazan++;
        shadowOf(d.getListView()).performItemClick(kazan);
        idle();
        // The last start page shows Ready before its Start button.
        waitFor("Ready");
        click("Start");
        waitUntil("the sign-in on start", () -> currentFragment(main) instanceof LoginFragment);
        idle();
        // Sign-in on start hides the bottom navigation.
        assertFalse(main.findViewById(R.id.bottomNavigation).isShown());
    }

    private View field(String title) {
        // Finds the label among the profile fields and climbs to the clickable row that holds it;
        // the label must be shown.
        View v = find(main.findViewById(R.id.fieldsLayout), title);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    private List<String> endpoints() {
        List<String> out = new ArrayList<>();
        // Endpoints come in the order the requests were made.
        for (JsonObject r : server.cabinetRequests()) out.add(r.get("endpoint").getAsString());
        return out;
    }

    private JsonObject lastBody(String endpoint) {
        JsonObject last = null;
        // Each match overwrites the last, so the body of the last matching request wins; the
        // result is null if none matched.
        for (JsonObject r : server.cabinetRequests()) if (endpoint.equals(r.get("endpoint").getAsString())) last = r.get("body").getAsJsonObject();
        return last;
    }

    private void openAccount() {
        tab(MENU_TAB);
        View row = main.findViewById(R.id.account_layout);
        // The row appears only after the menu loads.
        waitUntil("the account row", row::isShown);
        row.performClick();
        // The row's click runs after a delay, so later lets it through.
        later();
    }

    private void type(int parentId, String... values) {
        List<TextInputLayout> in = inputs(parentId);
        // Values fill the inputs by position; a null skips one, and more values than inputs throw.
        for (int i = 0; i < values.length; i++) if (values[i] != null) in.get(i).getEditText().setText(values[i]);
    }
}
