/*
 * Connects PasswordRecoveryFragment's view fields to views found by id under a root view, and
 * routes send-button clicks to recoveryClick. The constructor fills every field and attaches the
 * listener. unbind nulls them and detaches the listener, and can succeed only once per binding.
 */
package com.melranor.screens.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melranor7589.app.R;

public class PasswordRecoveryFragment_ViewBinding implements Unbinder {
  private PasswordRecoveryFragment target;

  private View sendButtonView;

  @UiThread
  public PasswordRecoveryFragment_ViewBinding(final PasswordRecoveryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'recoveryClick'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", Button.class);
    sendButtonView = view;
    // Clicks pass through ButterKnife's debouncing listener before recoveryClick runs on the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recoveryClick();
      }
    });
    target.recoveryFieldsLayout = Utils.findRequiredViewAsType(source, R.id.recovery_fields_layout, "field 'recoveryFieldsLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.recovery_scroll_view, "field 'scrollView'", ScrollView.class);
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordRecoveryFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.sendButton = null;
    target.recoveryFieldsLayout = null;
    target.scrollView = null;
    target.progressView = null;

    // The button is held separately so its listener can still be removed after the fragment's
    // fields have been nulled.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
