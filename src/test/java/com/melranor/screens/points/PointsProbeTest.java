package com.melranor.screens.points;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melranor.AppTest;
import com.melranor.activity.MainActivity;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.ReferenceApplication;
import com.melranor.screens.CiceroneScreens;

import org.junit.Test;

public class PointsProbeTest extends AppTest {

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void click(MainActivity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in " + screenText(a));
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    @Test
    public void probe() {
        androidx.test.core.app.ApplicationProvider.getApplicationContext().getSharedPreferences("key_value_storage", 0).edit().putString("START_SCREENS", "true").commit();
        MainActivity main = startApp();
        System.out.println("MAIN: " + screenText(main));
        click(main, "Our shops");
        idle();
        System.out.println("SHOPS: " + currentFragment(main) + " " + screenText(main));
        ReferenceApplication.getInstance().getRouter().navigateTo(new CiceroneScreens.CheckoutScreen());
        idle(); idle();
        System.out.println("CHECKOUT: " + currentFragment(main) + " " + screenText(main));
        System.out.println("METHODS: " + server.methods());
    }
}
