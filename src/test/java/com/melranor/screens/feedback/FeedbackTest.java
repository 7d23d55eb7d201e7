/*
 * Exercises the feedback form through ScreenTest helpers. The first test opens it from the menu
 * tab, checks the server-provided fields are rebuilt after leaving and returning, that sending
 * with the message empty shows a toast and posts nothing, and that a complete send posts the
 * answer, clears the form and shows a thank-you dialog whose button returns to the menu. The
 * second opens a form id the server does not know and expects an error dialog and no fields.
 */
package com.melranor.screens.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melranor.actions.ActionType;
import com.melranor.screens.ScreenTest;
import com.melranor.screens.menu.MenuFragment;
import com.melranor7589.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class FeedbackTest extends ScreenTest {

    @Test
    public void formFromTheServerChecksRequiredFieldsAndSendsTheAnswer() {
        start();
        tab(MENU_TAB);
        click("Feedback");
        waitFragment(FeedBackFragment.class);
        waitUntil("the form fields", () -> inputs(R.id.fieldsLayout).size() == 4);
        // After leaving and coming back, the same four fields must be rebuilt in the same order.
        leaveAndReturn();
        waitUntil("the form again", () -> currentFragment(main) instanceof FeedBackFragment && inputs(R.id.fieldsLayout).size() == 4);
        List<TextInputLayout> in = inputs(R.id.fieldsLayout);
        assertEquals("[Your name, E-mail, Phone, Message]", in.stream().map(l -> String.valueOf(l.getHint())).collect(Collectors.toList()).toString());

        // Phone and message are left empty, so the first send must be rejected in the app.
        in.get(0).getEditText().setText("Ann");
        in.get(1).getEditText().setText("ann@example.com");
        click("Send");
        assertEquals("Check the entered data", ShadowToast.getTextOfLatestToast());
        // No PostForm request may reach the server after the rejected send.
        assertFalse(server.methods().contains("PostForm"));

        in.get(3).getEditText().setText("Please stock more green tea");
        click("Send");
        waitUntil("the accepted dialog", () -> dialogContent().contains("Thank you! Your message has been sent."));
        assertEquals(1, dialogsShowing("Thank you!"));
        // The answer's fields are keyed by names such as "message" and "email", not by the hints
        // shown.
        JsonObject answer = server.formAnswers().get(0);
        assertEquals("feedback", answer.get("formId").getAsString());
        assertEquals("Please stock more green tea", answer.getAsJsonObject("fields").get("message").getAsString());
        assertEquals("ann@example.com", answer.getAsJsonObject("fields").get("email").getAsString());
        // The name field is cleared after a successful send.
        assertEquals("", in.get(0).getEditText().getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The thank-you dialog's positive button returns to the menu.
        waitFragment(MenuFragment.class);
    }

    @Test
    public void anUnknownFormShowsTheServerError() {
        start();
        // "missing" is a form id the server does not provide.
        action(ActionType.openForm, "missing");
        waitUntil("the error dialog", () -> dialogContent().contains("Form not found"));
        // No inputs are built when the form fails to load.
        assertTrue(inputs(R.id.fieldsLayout).isEmpty());
    }
}
