package com.melranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melranor.activity.MainActivity;
import com.melranor.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Runs the app as it is joined, under Robolectric, against the server replacement on port 80 (the app keeps
 * only scheme and host of the configured shop URL).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;
    /** The main activity of the last startApp() of this test: a new start closes it first, as a device would. */
    private static ActivityController<MainActivity> running;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void resetServer() {
        server.reset();
        running = null;
    }

    /** Runs the main looper and lets the io threads work until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity and follows it to the main screen, as a device would. */
    public static MainActivity startApp() {
        return startApp(null);
    }

    /** Starts the launcher activity with the intent a device would give it (a deep link, a push's extras). */
    public static MainActivity startApp(Intent launch) {
        if (running != null) running.pause().stop().destroy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitUntil("the splash to start the main activity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        running = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = running.get();
        idle();
        return main;
    }

    public static void idle() {
        waitUntil("the looper", () -> true);
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The fragment shown in the main container: the last visible fragment of the activity. */
    public static Fragment currentFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) return fragments.get(i);
        }
        return null;
    }

    /** Every text shown on screen, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static String screenText(Activity activity) {
        return String.join(" | ", texts(activity));
    }
}
