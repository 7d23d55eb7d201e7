package com.melranor.screens.cart;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melranor.AppTest;
import com.melranor.actions.Action;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ActionType;
import com.melranor.activity.MainActivity;
import com.melranor7589.app.R;

import org.junit.Test;

@org.robolectric.annotation.Config(qualifiers = "w360dp-h1500dp")
public class CartTest extends AppTest {

    @Test
    public void explore() {
        MainActivity main = startApp();
        ActionHandler.Companion.handleAction(new Action(ActionType.openCategory, "11", false, null), main, false, false);
        waitUntil("catalog list", () -> list(main, R.id.listCatalogItems) != null && list(main, R.id.listCatalogItems).getChildCount() > 0);
        idle();
        System.out.println("CATALOG: " + screenText(main));
        RecyclerView l = list(main, R.id.listCatalogItems);
        View card = l.getChildAt(0);
        card.findViewById(R.id.stepper_main_button).performClick();
        idle();
        card.findViewById(R.id.favourite_btn).performClick();
        idle();
        System.out.println("AFTER ADD: " + screenText(main));
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(2);
        idle();
        waitUntil("cart", () -> list(main, R.id.cartRecyclerView) != null && list(main, R.id.cartRecyclerView).getChildCount() > 0);
        idle();
        System.out.println("CART: " + screenText(main));
        RecyclerView c = list(main, R.id.cartRecyclerView);
        c.getChildAt(0).findViewById(R.id.stepper_plus_button).performClick();
        idle();
        System.out.println("CART+: " + screenText(main));
        com.google.android.material.textfield.TextInputLayout til = main.findViewById(R.id.bottomBar).findViewById(R.id.textInputLayout);
        til.getEditText().setText("WELCOME10");
        main.findViewById(R.id.bottomBar).findViewById(R.id.applyButton).performClick();
        idle();
        System.out.println("PROMO: " + screenText(main) + " dialog " + dialogText());
        main.findViewById(R.id.bottomBar).findViewById(R.id.checkoutButton).performClick();
        idle();
        waitUntil("checkout", () -> currentFragment(main) instanceof com.melranor.screens.checkout.NewProcedureCheckoutFragment);
        idle(); idle();
        System.out.println("CHECKOUT: " + screenText(main) + " dialog " + dialogText());
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(3);
        idle();
        System.out.println("FAV: " + screenText(main));
    }

    static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "none";
        StringBuilder b = new StringBuilder();
        java.util.List<String> out = new java.util.ArrayList<>();
        return String.join(" | ", textsOf(d.getWindow().getDecorView(), out));
    }

    static java.util.List<String> textsOf(View v, java.util.List<String> out) {
        if (!v.isShown()) return out;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textsOf(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static RecyclerView list(MainActivity main, int id) {
        View v = main.findViewById(id);
        return v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
    }
}
