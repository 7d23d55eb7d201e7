/*
 * Binds the checkout fragment's view fields to views in an inflated layout and later releases
 * them. The constructor looks up each view in source by resource id and assigns it directly into
 * the matching field of target, so those fields cannot be private. unbind reverses this: it drops
 * the stored target, then sets each bound field back to null. Construction and unbind come in
 * pairs, and an instance can be unbound only once; the constructor runs on the UI thread, as its
 * annotation marks.
 */
package com.melranor.screens.checkout;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.melranor7589.app.R;

public class NewProcedureCheckoutFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields were bound; unbind sets this to null, which is how a repeated unbind
   * is detected.
   */
  private NewProcedureCheckoutFragment target;

  /**
   * Each lookup throws if source has no view with that id and names the field in the message, so a
   * layout missing any of these views fails here rather than on first use.
   */
  @UiThread
  public NewProcedureCheckoutFragment_ViewBinding(NewProcedureCheckoutFragment target, View source) {
    this.target = target;

    // Card views and the big view are bound as plain View, with no cast.
    target.regionCard = Utils.findRequiredView(source, R.id.region_card, "field 'regionCard'");
    // The AsType variant also casts the found view to the given class and throws if the view is of
    // another type.
    target.cityTextView = Utils.findRequiredViewAsType(source, R.id.city_text_view, "field 'cityTextView'", TextView.class);
    target.deliveryCard = Utils.findRequiredView(source, R.id.delivery_card, "field 'deliveryCard'");
    target.staticFieldsLayout = Utils.findRequiredViewAsType(source, R.id.static_fields_linear_layout, "field 'staticFieldsLayout'", LinearLayout.class);
    target.deliveryTextView = Utils.findRequiredViewAsType(source, R.id.delivery_text_view, "field 'deliveryTextView'", TextView.class);
    target.paymentCard = Utils.findRequiredView(source, R.id.payment_card, "field 'paymentCard'");
    target.paymentTextView = Utils.findRequiredViewAsType(source, R.id.payment_text_view, "field 'paymentTextView'", TextView.class);
    target.checkoutButton = Utils.findRequiredViewAsType(source, R.id.checkout_button, "field 'checkoutButton'", Button.class);
    // Field and id names need not match; this field takes the view whose id is scrollView2.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView2, "field 'scrollView'", ScrollView.class);
    target.agreeTextView = Utils.findRequiredViewAsType(source, R.id.agree_text_view, "field 'agreeTextView'", TextView.class);
    target.view = Utils.findRequiredView(source, R.id.big_view, "field 'view'");
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
    target.methodFieldsLayout = Utils.findRequiredViewAsType(source, R.id.methods_fields_linear_layout, "field 'methodFieldsLayout'", LinearLayout.class);
    target.cardCard = Utils.findRequiredView(source, R.id.card_card, "field 'cardCard'");
    target.cardTextView = Utils.findRequiredViewAsType(source, R.id.card_text_view, "field 'cardTextView'", TextView.class);
    target.codeTextInputLayout = Utils.findRequiredViewAsType(source, R.id.code_text_input_layout, "field 'codeTextInputLayout'", TextInputLayout.class);
    target.bonusCard = Utils.findRequiredView(source, R.id.bonus_card, "field 'bonusCard'");
    target.bonusTextInputLayout = Utils.findRequiredViewAsType(source, R.id.bonus_tv_2, "field 'bonusTextInputLayout'", TextInputLayout.class);
    target.bonusSwitch = Utils.findRequiredViewAsType(source, R.id.bonus_toggle, "field 'bonusSwitch'", Switch.class);
    // The summary fields below come from ids numbered items_tv_N, so the field name, not the id,
    // tells which total each view shows.
    target.itemsCountTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_1, "field 'itemsCountTextView'", TextView.class);
    target.interSumTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_4, "field 'interSumTextView'", TextView.class);
    target.delivSumTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_6, "field 'delivSumTextView'", TextView.class);
    target.bonusTitleTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_7, "field 'bonusTitleTextView'", TextView.class);
    target.bonusSumTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_8, "field 'bonusSumTextView'", TextView.class);
    target.promoTitleTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_11, "field 'promoTitleTextView'", TextView.class);
    target.promoSumTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_12, "field 'promoSumTextView'", TextView.class);
    target.promoTextInputLayout = Utils.findRequiredViewAsType(source, R.id.textInputLayout, "field 'promoTextInputLayout'", TextInputLayout.class);
    target.totalSumTextView = Utils.findRequiredViewAsType(source, R.id.items_tv_10, "field 'totalSumTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.items_scroll, "field 'recyclerView'", RecyclerView.class);
    target.deliveryHintTextView = Utils.findRequiredViewAsType(source, R.id.delivery_hint_text_view, "field 'deliveryHintTextView'", TextView.class);
    target.paymentHintTextView = Utils.findRequiredViewAsType(source, R.id.payment_hint_text_view, "field 'paymentHintTextView'", TextView.class);
    target.cardHintTextView = Utils.findRequiredViewAsType(source, R.id.card_hint_text_view, "field 'cardHintTextView'", TextView.class);
    // This is the last binding; every field set in this constructor must also be nulled in unbind.
    target.applyButton = Utils.findRequiredViewAsType(source, R.id.applyButton, "field 'applyButton'", MaterialButton.class);
  }

  /**
   * Releases the bound views; the annotation requires any override to call through to this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewProcedureCheckoutFragment target = this.target;
    // A second call, or any call after the target was cleared, fails at once instead of quietly
    // nulling nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer references the fragment once unbind
    // returns.
    this.target = null;

    // Nulls the same fields the constructor set, so the fragment stops holding references to the
    // old view hierarchy after unbind.
    target.regionCard = null;
    target.cityTextView = null;
    target.deliveryCard = null;
    target.staticFieldsLayout = null;
    target.deliveryTextView = null;
    target.paymentCard = null;
    target.paymentTextView = null;
    target.checkoutButton = null;
    target.scrollView = null;
    target.agreeTextView = null;
    target.view = null;
    target.progressView = null;
    target.methodFieldsLayout = null;
    target.cardCard = null;
    target.cardTextView = null;
    target.codeTextInputLayout = null;
    target.bonusCard = null;
    target.bonusTextInputLayout = null;
    target.bonusSwitch = null;
    target.itemsCountTextView = null;
    target.interSumTextView = null;
    target.delivSumTextView = null;
    target.bonusTitleTextView = null;
    target.bonusSumTextView = null;
    target.promoTitleTextView = null;
    target.promoSumTextView = null;
    target.promoTextInputLayout = null;
    target.totalSumTextView = null;
    target.recyclerView = null;
    target.deliveryHintTextView = null;
    target.paymentHintTextView = null;
    target.cardHintTextView = null;
    target.applyButton = null;
  }
}
