/*
 * Shared base for the screen tests: it starts MainActivity through AppTest, drives it by bottom
 * tabs, app actions and clicks, and reads its state back as text. Views are found by walking the
 * view tree and skipping any subtree that is not shown. Clicks in the app run after a delay, so
 * click and action advance the main looper clock by a second through later before the test checks
 * anything. The dialog helpers read only dialogs that are still showing and join their texts with
 * " | ".
 */
package com.melranor.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor7589.app.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the menu, web, feedback, start, main, news and history tests. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class ScreenTest extends AppTest {
    /**
     * These are passed as item ids to setSelectedItemId, so they must match the bottom menu's item
     * ids.
     */
    protected static final int MAIN_TAB = 0, MENU_TAB = 4;
    protected MainActivity main;

    /** Starts the app with the start pages already seen. */
    protected void start() {
        // Committed synchronously before launch, so the app finds the flag on start and skips the
        // start pages.
        RuntimeEnvironment.getApplication().getSharedPreferences("key_value_storage", 0).edit().putString("START_SCREENS", "true").commit();
        main = startApp();
    }

    protected void tab(int index) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(index);
        // Lets the fragment switch triggered by the tab run before the caller looks at the screen.
        idle();
    }

    protected void action(ActionType type, String param) {
        // Runs the action through the app's action handler with main as its activity, then lets
        // its delayed work run.
        ActionHandler.Companion.handleAction(new Action(type, param, false, null), main, false, false);
        later();
    }

    /** Lets the delayed clicks (ripple delay) run. */
    protected static void later() {
        // Moves the paused main looper's clock forward a second so that delayed tasks run; idle
        // then runs whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    /** Opens another screen over this one and comes back, so this screen's view is made anew. */
    protected void leaveAndReturn() {
        // Opening a content screen over this one and pressing back makes this screen rebuild its
        // view.
        action(ActionType.openContent, "<p>Elsewhere</p>");
        main.onBackPressed();
        later();
    }

    protected String screen() {
        return screenText(main);
    }

    protected String title() {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    protected void waitFor(String... texts) {
        // Each text is awaited in turn; the failure message holds the screen text as it was when
        // the wait began.
        for (String text : texts) waitUntil(text + " in " + screen(), () -> screen().contains(text));
    }

    protected <T> T waitFragment(Class<T> type) {
        waitUntil(type.getSimpleName() + ", not " + currentFragment(main), () -> type.isInstance(currentFragment(main)));
        // Idling after the fragment appears lets its view be created before the caller uses it.
        idle();
        return type.cast(currentFragment(main));
    }

    /** The shown view with exactly this text, or null. */
    public static View find(View v, String text) {
        // A hidden view hides its whole subtree, so nothing under it is matched.
        if (!v.isShown()) return null;
        // contentEquals compares the characters of any CharSequence, so styled text still matches,
        // but a partial match does not count.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Children are searched depth first in order, so the first match in that order wins.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the view showing the text, or its first clickable parent, and lets the delayed action run. */
    protected void click(String text) {
        View v = find(main.getWindow().getDecorView(), text);
        // The message holds the whole screen text, to show what was there instead.
        if (v == null) throw new AssertionError("no " + text + " in " + screen());
        click(v);
    }

    /** Clicks the view or its first clickable parent and lets the delayed actions run. */
    protected static void click(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        later();
    }

    protected static void tapInDialog(String text) {
        // Precondition: a dialog is showing; otherwise dialog() is null.
        click(find(dialog().getWindow().getDecorView(), text));
    }

    protected List<TextInputLayout> inputs(int parentId) {
        List<TextInputLayout> out = new ArrayList<>();
        collectInputs(main.findViewById(parentId), out);
        return out;
    }

    private static void collectInputs(View v, List<TextInputLayout> out) {
        // A TextInputLayout is not searched further, so inputs come out one per field in layout
        // order, and callers index them by position.
        if (v instanceof TextInputLayout) out.add((TextInputLayout) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectInputs(((ViewGroup) v).getChildAt(i), out);
    }

    protected void signIn() {
        ActionHandler.Companion.openProfile(false);
        // Two inputs mean the login form has been built from the server's fields.
        waitUntil("the login form", () -> main.findViewById(R.id.fieldsLinearLayout) != null && inputs(R.id.fieldsLinearLayout).size() >= 2);
        // The first field takes the login; the password has its own layout id.
        inputs(R.id.fieldsLinearLayout).get(0).getEditText().setText("test@example.com");
        ((TextInputLayout) main.findViewById(R.id.password_text_input_layout)).getEditText().setText("secret123");
        main.findViewById(R.id.logInButton).performClick();
        // The profile's log-out label shows that sign-in succeeded.
        waitFor("Log out");
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered; if it was dismissed the result is null, even while
        // an older dialog still shows.
        return d != null && d.isShowing() ? d : null;
    }

    protected static String dialogContent() {
        return content(dialog());
    }

    /** How many dialogs now showing hold the text. */
    protected static long dialogsShowing(String text) {
        // Counting lets a test catch the same message shown in more than one dialog.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && content(d).contains(text)).count();
    }

    private static String content(Dialog d) {
        // No dialog reads as empty text, so contains checks simply fail while waiting.
        if (d == null) return "";
        List<String> out = new ArrayList<>();
        collectTexts(d.getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }

    private static void collectTexts(View v, List<String> out) {
        // Only shown, non-empty texts are kept, parent before children.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v.isShown() && v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
