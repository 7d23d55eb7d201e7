/*
 * Wires NetworkActivity's reload button to its reload method. The constructor finds the required
 * view, keeps it, and attaches a debouncing click listener that calls target.reload. unbind
 * detaches the listener and drops both references.
 */
package com.melranor.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melranor7589.app.R;

public class NetworkActivity_ViewBinding implements Unbinder {
  private NetworkActivity target;

  private View reloadButton;

  @UiThread
  public NetworkActivity_ViewBinding(NetworkActivity target) {
    // The window's decor view is the root, so the lookup searches the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetworkActivity_ViewBinding(final NetworkActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.reload_button, "method 'reload'");
    reloadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    reloadButton.setOnClickListener(null);
    reloadButton = null;
  }
}
