/*
 * Builds a long-duration Snackbar anchored to the activity's placeholder view, with the
 * bottom-navigation background color and zero margins, so it sits flush with the screen edges.
 */
package com.melranor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.melranor7589.app.R;

public class SnackBarProvider {

    public static Snackbar getSnackBar(Context context, String message) {
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.bottom_navigation_background));
        // The context must be an Activity, or the cast throws ClassCastException. Its layout must
        // contain the snackbarPlaceholder view.
        Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(R.id.snackbarPlaceholder), message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackground(colorDrawable);

        ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
        // Only margin-type layout params are changed; any other type is left as it is.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.rightMargin = 0;
            marginLayoutParams.bottomMargin = 0;
            // The edited params are set back on the view so the zero margins take effect.
            snackbar.getView().setLayoutParams(marginLayoutParams);
        }

        // The snackbar is returned without being shown, so the caller must call show().
        return snackbar;
    }
}
