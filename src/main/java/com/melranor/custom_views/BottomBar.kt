/*
 * Bottom bar view that inflates view_bottom_bar and exposes setters for the price, the old price,
 * the promo code and the checkout click. One isPromoApplied flag ties the promo parts together.
 * setPromo writes the text through FieldUtils and then sets the flag, any edit to the promo text
 * clears it, and the apply button reads it on each click to choose between the reset and apply
 * callbacks. The host passes both callbacks once through setApplyClickListener and reports each
 * outcome back through setPromo.
 */
package com.melranor.custom_views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.melranor.screens.account.FieldUtils
import com.melranor.utils.Logger
import com.melranor7589.app.R

import kotlinx.android.synthetic.main.view_bottom_bar.view.*

class BottomBar : ConstraintLayout {

    // Picks which callback the apply button runs; only setPromo sets it, and a promo text edit
    // resets it to false.
    private var isPromoApplied: Boolean = false

    // Each constructor inflates the same layout into this view and attaches the same watcher, so
    // the bar behaves the same whichever constructor the inflater uses.
    constructor(context: Context) : super(context) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.view_bottom_bar, this, true)

        // Editing the promo code drops the applied state
        textInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isPromoApplied = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.view_bottom_bar, this, true)

        // Editing the promo code drops the applied state
        textInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isPromoApplied = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.view_bottom_bar, this, true)

        // Editing the promo code drops the applied state
        textInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isPromoApplied = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setPrice(text: CharSequence) {
        priceTextView.text = text
    }

    fun setOldPrice(text: CharSequence) {
        oldPriceTextView.text = text
    }

    // GONE rather than INVISIBLE, so a hidden old price takes no space in the layout.
    fun showOldPrice(isShow: Boolean) {
        oldPriceTextView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setButtonOnClickListener(listener: View.OnClickListener?) {
        checkoutButton.setOnClickListener(listener)
    }

    // Exactly one callback runs per click, chosen from the flag at click time: if applied, reset
    // runs, otherwise apply runs. This listener never changes the flag itself, so after a click it
    // keeps its value until setPromo or a text edit changes it.
    fun setApplyClickListener(apply: () -> Unit, reset: () -> Unit) {
        applyButton.setOnClickListener {
            if (isPromoApplied) {
                reset()
            } else {
                apply()
            }
        }
    }

    // Gives null when the layout has no edit text, otherwise the current text, which may be empty;
    // the value is also logged at warning level.
    fun getPromo(): String? {
        Logger.w("PROMO", "Bottom bar getPromo = ${textInputLayout.editText?.editableText?.toString()}")
        return textInputLayout.editText?.editableText?.toString()
    }

    // FieldUtils updates both the input and the apply button from the given promo and flag; the
    // stored flag then decides the next apply click.
    fun setPromo(promo: String?, isPromoApplied: Boolean) {
        FieldUtils.updatePromo(promo, textInputLayout, applyButton, isPromoApplied)
        // After the text is set: setting it runs the watcher, which clears the flag.
        this.isPromoApplied = isPromoApplied
    }

    // The input and the apply button are always shown or hidden together, and GONE frees their
    // space.
    fun showPromo(isShow: Boolean) {
        if(isShow) {
            textInputLayout.visibility = View.VISIBLE
            applyButton.visibility = View.VISIBLE
        } else {
            textInputLayout.visibility = View.GONE
            applyButton.visibility = View.GONE
        }

    }
}
