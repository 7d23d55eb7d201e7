/*
 * Connects MenuFragment's seven view fields to views looked up by id, and wires the account and
 * region rows to the fragment's click and clickRegion methods. The two row views are also kept in
 * fields of their own so that unbind can detach their listeners. unbind nulls the fragment's
 * fields, removes both listeners, and throws if called a second time.
 */
package com.melranor.screens.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melranor7589.app.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  /**
   * Kept only so that unbind can remove this row's click listener.
   */
  private View accountLayoutView;

  private View regionLayoutView;

  @UiThread
  public MenuFragment_ViewBinding(final MenuFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressBar'", ProgressBar.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.items_layout, "field 'layout'", LinearLayout.class);
    View view;
    // The view is found untyped first and then cast, because it serves both as the field value and
    // as the click target.
    view = Utils.findRequiredView(source, R.id.account_layout, "field 'accountLayout' and method 'click'");
    target.accountLayout = Utils.castView(view, R.id.account_layout, "field 'accountLayout'", ViewGroup.class);
    accountLayoutView = view;
    // The debouncing listener filters out rapid repeated taps before calling the fragment; click
    // receives the tapped view, while clickRegion takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'nameTextView'", TextView.class);
    target.signInTextView = Utils.findRequiredViewAsType(source, R.id.signin_text_view, "field 'signInTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.region_layout, "field 'regionLayout' and method 'clickRegion'");
    target.regionLayout = Utils.castView(view, R.id.region_layout, "field 'regionLayout'", ViewGroup.class);
    regionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRegion();
      }
    });
    target.regionTextView = Utils.findRequiredViewAsType(source, R.id.region_text_view, "field 'regionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuFragment target = this.target;
    // target is nulled before anything else, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.layout = null;
    target.accountLayout = null;
    target.nameTextView = null;
    target.signInTextView = null;
    target.regionLayout = null;
    target.regionTextView = null;

    // Both listeners are anonymous classes holding the final target. Removing them stops the row
    // views from keeping the fragment reachable after unbind.
    accountLayoutView.setOnClickListener(null);
    accountLayoutView = null;
    regionLayoutView.setOnClickListener(null);
    regionLayoutView = null;
  }
}
