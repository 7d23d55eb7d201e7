/*
 * Clears a TextInputLayout error through CheckOutUtils.removeError. It works as both a focus
 * listener and a text watcher, so register it in both roles to cover both events. Losing focus
 * does nothing.
 */
package com.melranor.utils.text

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.android.material.textfield.TextInputLayout

/**
 * Clears the field's error as soon as the user focuses or edits it.
 */
class ErrorRemoveOnFocusChangeListener(private val layout: TextInputLayout) : View.OnFocusChangeListener, TextWatcher {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) CheckOutUtils.removeError(layout)
    }

    override fun afterTextChanged(s: Editable?) {
        CheckOutUtils.removeError(layout)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
