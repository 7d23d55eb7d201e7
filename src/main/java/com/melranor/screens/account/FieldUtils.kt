/*
 * Builds sign-up and checkout forms out of lists of field descriptions, then checks them and
 * collects their values into request maps. Each create method clears a parent LinearLayout and a
 * caller-owned list, inflates one TextInputLayout per field, and stores that field in the layout's
 * tag. The check and save methods later cast the tag back, so they must receive the list filled by
 * the matching create method: SignUpField tags for the sign-up checks and Field tags for
 * checkFieldsInput and saveFieldsToMap. The remaining helpers set the promo-code field state and
 * input types.
 */
package com.melranor.screens.account

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.melranor.ReferenceApplication
import com.melranor.activity.MainActivity
import com.melranor.api.serializable_items.Field
import com.melranor.cabinet_api.models.response.SignUpField
import com.melranor.screens.checkout.CheckoutData
import com.melranor.utils.text.CheckOutUtils
import com.melranor.utils.text.ErrorRemoveOnFocusChangeListener
import com.melranor.utils.text.KeyboardUtils
import com.melranor7589.app.R
import androidx.appcompat.app.AlertDialog
import java.util.Calendar
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

object FieldUtils {

    /**
     * Clearing parentLayout and layoutFields first means a repeated call rebuilds the form instead
     * of appending to it. initialParams is keyed by field id and pre-fills the matching fields.
     */
    fun createSingUpFieldForm(parentLayout: LinearLayout, fields: List<SignUpField>, layoutFields: MutableList<TextInputLayout>, context: Context, showMask: Boolean, initialParams: Map<String, String>? = null) {
        parentLayout.removeAllViews()
        layoutFields.clear()
        for (field in fields) {
            val view: View
            val layout: TextInputLayout
            val defaultValue = initialParams?.get(field.id)
            if (field.type == SignUpField.RegFieldType.PASSWORD) {
                view = LayoutInflater.from(context).inflate(R.layout.view_password_input, parentLayout, false)
                layout = view.findViewById(R.id.password_text_input_layout)
            } else if (field.type == SignUpField.RegFieldType.DATE_PICKER) {
                view = LayoutInflater.from(context).inflate(R.layout.view_simple_input, parentLayout, false)
                layout = view.findViewById(R.id.simple_text_input_layout)
                // The edit text is made non-focusable so a tap runs the click listener and opens
                // the picker instead of the keyboard.
                makeClickable(layout)
                // The date is read once, when the form is built, so the picker always opens on
                // that day rather than on the date already in the field.
                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH)
                val day = c.get(Calendar.DAY_OF_MONTH)
                layout.editText?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val datePickerDialog = DatePickerDialog(context, R.style.AppCompatAlertDialogStyle,
                                DatePickerDialog.OnDateSetListener { _, y, m, d -> layout.editText?.setText("${d.toString().padStart(2, '0')}.${(m + 1).toString().padStart(2, '0')}.$y") }, year, month, day)
                        datePickerDialog.show()
                    }
                })
            } else if (field.type == SignUpField.RegFieldType.SELECT_BOX) {
                view = LayoutInflater.from(context).inflate(R.layout.view_simple_input, parentLayout, false)
                layout = view.findViewById(R.id.simple_text_input_layout)
                makeClickable(layout)
                layout.editText?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The cast throws if the form was built with a context that is not a
                        // MainActivity.
                        val activity = context as MainActivity
                        // The variable is lateinit because the item listener captures it before
                        // create() assigns it.
                        lateinit var alert: AlertDialog
                        KeyboardUtils.hideKeyboard(activity)

                        val itemsArray = field.options.map { it.value }.toTypedArray()

                        // When the current text matches no option, index is -1 and the dialog
                        // opens with no item checked.
                        val index = itemsArray.indexOfFirst { it.toString() == layout.editText?.text.toString() }
                        itemsArray.forEach { println("\"" + it + "\"") }
                        println("\"" + layout.editText?.text.toString() + "\"")
                        println("\"" + index)

                        alert = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                                .setSingleChoiceItems(itemsArray, index, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                        // The position i matches field.options because itemsArray
                                        // was mapped from it in the same order. The field stores
                                        // the option's display value, and the overload of
                                        // checkSignUpFieldsInput that takes updatedValues turns it
                                        // back into an id.
                                        layout.editText?.setText(field.options[i].value.toString())
                                        alert.dismiss()
                                    }
                                })
                                .create()
                        alert.show()
                    }
                })
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.view_simple_input, parentLayout, false)
                layout = view.findViewById(R.id.simple_text_input_layout)
            }

            val inputType = when (field.type) {
                SignUpField.RegFieldType.PASSWORD -> null // keeps the input type of the password layout
                SignUpField.RegFieldType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                SignUpField.RegFieldType.NUMBER -> InputType.TYPE_CLASS_NUMBER
                SignUpField.RegFieldType.PHONE -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_CLASS_TEXT
            }

            // Если номер телефона и нужно использовать маску
            if (inputType == InputType.TYPE_CLASS_PHONE && showMask) {
                // The mask is only added when the field resolved to the phone input class and the
                // caller asked for it.
                val watcher = MaskFormatWatcher(MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER))
                layout.editText?.let { watcher.installOn(it) }
            }

            layout.hint = field.title
            if (inputType != null)
                layout.editText?.inputType = inputType
            // One listener object serves both as the focus listener and as the text watcher.
            val errorRemoveListener = ErrorRemoveOnFocusChangeListener(layout)
            layout.editText?.onFocusChangeListener = errorRemoveListener
            layout.editText?.addTextChangedListener(errorRemoveListener)
            // The tag is the only link from a layout back to its field description. The check
            // methods depend on it.
            layout.tag = field
            // A missing or empty default leaves the field blank.
            if (!defaultValue.isNullOrEmpty()) {
                layout.editText?.setText(defaultValue)
            }
            layoutFields.add(layout)
            parentLayout.addView(view)
        }
    }

    /**
     * Checkout variant of the form builder. Every field uses the simple input layout, and the
     * place and outpost fields hand their taps to the caller's listeners.
     */
    fun createFieldForm(parentLayout: LinearLayout, fields: List<Field>, layoutFields: MutableList<TextInputLayout>, context: Context?, showMask: Boolean, initialParams: Map<String, String>? = null,
                        placeListener: View.OnClickListener? = null, outpostListener: View.OnClickListener? = null) {
        parentLayout.removeAllViews()
        layoutFields.clear()
        for (field in fields) {
            val view = LayoutInflater.from(context).inflate(R.layout.view_simple_input, parentLayout, false)
            val layout = view.findViewById<TextInputLayout>(R.id.simple_text_input_layout)

            var defaultValue: String? = initialParams?.get(field.id)

            if (field.type == Field.Type.PLACE_ID) {
                makeClickable(layout)
                layout.editText?.setOnClickListener(placeListener)

                // This replaces any value from initialParams. If no autocomplete result is stored,
                // defaultValue becomes null and the field stays empty.
                defaultValue = CheckoutData.addressData.autoComplete?.getPrimaryText(null)?.toString()
            } else if (field.type == Field.Type.OUTPOST_FIELD) {
                makeClickable(layout)
                layout.editText?.setOnClickListener(outpostListener)

                // Like the place field, this ignores initialParams and falls back to blank when no
                // outpost point is set.
                defaultValue = CheckoutData.outpostPoint?.properties?.title
            }

            // The multi-line flag is OR-ed onto every class, including phone and number.
            val type = when (field.type) {
                Field.Type.PHONE -> InputType.TYPE_CLASS_PHONE
                Field.Type.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                Field.Type.NUMBER -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT
            }.or(InputType.TYPE_TEXT_FLAG_MULTI_LINE)

            if (field.type == Field.Type.PHONE && showMask) {
                val watcher = MaskFormatWatcher(MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER))
                layout.editText?.let { watcher.installOn(it) }
            }
            layout.hint = field.title
            layout.editText?.inputType = type
            val errorRemoveListener = ErrorRemoveOnFocusChangeListener(layout)
            layout.editText?.onFocusChangeListener = errorRemoveListener
            layout.editText?.addTextChangedListener(errorRemoveListener)
            layout.tag = field
            if (!defaultValue.isNullOrEmpty()) {
                layout.editText?.setText(defaultValue)
            }

            // Only the minimum height changes here. The multi-line flag was already set for every
            // field.
            if (field.isMultiline) {
                layout.editText?.minLines = 4
            }

            layoutFields.add(layout)
            parentLayout.addView(view)
        }
    }

    /**
     * requestParams is emptied up front, so it stays empty when any field fails. On success it
     * holds each field id mapped to its raw text. If ids repeat, the later layout wins because of
     * toMap.
     */
    fun checkSignUpFieldsInput(requestParams: MutableMap<String, String>, layoutFields: List<TextInputLayout>, scrollView: ScrollView?): Boolean {
        requestParams.clear()
        // every field is checked so that all errors are shown
        val allMatch: Boolean = layoutFields
                .map { layout -> CheckOutUtils.checkFieldAndShowErrorIfIncorrect(layout, layout.tag as SignUpField, scrollView, getStringOfLayout(layout)) }
                .all { it }
        if (allMatch) {
            requestParams.putAll(layoutFields
                    .map { layout -> (layout.tag as SignUpField).id to getStringOfLayout(layout) }
                    .toMap())
            return true
        }
        return false
    }

    /**
     * Values in updatedValues are written into the matching layouts before validation, so the
     * checks see them and they stay visible in the form. Ids with no layout are ignored.
     */
    fun checkSignUpFieldsInput(requestParams: MutableMap<String, String>, layoutFields: List<TextInputLayout>, scrollView: ScrollView?, updatedValues: Map<String, String>): Boolean {
        requestParams.clear()
        // every field is checked so that all errors are shown
        val allMatch: Boolean = layoutFields
                .map { layout ->
                    val field: SignUpField = layout.tag as SignUpField
                    // containsKey is checked instead of a null lookup, so an id mapped to an empty
                    // string still overwrites the field.
                    if (updatedValues.containsKey(field.id)) {
                        layout.editText?.setText(updatedValues[field.id])
                    }
                    CheckOutUtils.checkFieldAndShowErrorIfIncorrect(layout, field, scrollView, getStringOfLayout(layout))
                }
                .all { it }
        if (allMatch) {
            requestParams.putAll(layoutFields
                    .map { layout ->
                        val field: SignUpField = layout.tag as SignUpField
                        val strValue: String = getStringOfLayout(layout)
                        // Select-box fields show the option's value, but the request needs its id.
                        if (field.type == SignUpField.RegFieldType.SELECT_BOX) {
                            // With options [(id "m", value "Male")] and the text "Male", the
                            // result is "m". Text that matches no option is sent unchanged.
                            return@map field.id to (field.options.firstOrNull { it.value.toString() == strValue }?.id ?: strValue)
                        }
                        field.id to strValue
                    }
                    .toMap())
            return true
        }
        return false
    }

    /**
     * Same collect-all-errors pattern for checkout Field forms. The checker here receives no
     * explicit text.
     */
    fun checkFieldsInput(requestParams: MutableMap<String, String>, layoutFields: List<TextInputLayout>, scrollView: ScrollView?): Boolean {
        requestParams.clear()
        // every field is checked so that all errors are shown
        val allMatch: Boolean = layoutFields
                .map { layout -> CheckOutUtils.checkFieldAndShowErrorIfIncorrect(layout, layout.tag as Field, scrollView) }
                .all { it }
        if (allMatch) {
            // This only runs after every field passed, and requestParams was cleared above, so the
            // map ends up holding just this form's values.
            saveFieldsToMap(requestParams, layoutFields)
            return true
        }
        return false
    }

    /**
     * Unlike the check methods, this does not clear requestParams. It merges into existing entries
     * and overwrites those with the same id.
     */
    fun saveFieldsToMap(requestParams: MutableMap<String, String>, layoutFields: List<TextInputLayout>) {
        requestParams.putAll(layoutFields
                .map { layoutField -> (layoutField.tag as Field).id to getStringOfLayout(layoutField) }
                .toMap())
    }

    fun getStringOfLayout(layout: TextInputLayout): String {
        // A layout without an edit text yields "" instead of null.
        return layout.editText?.text?.toString() ?: ""
    }

    /**
     * Puts the promo input into one of three states. With no promo it is editable, cleared, and
     * the button reads apply. With an applied promo the code is shown locked and the button reads
     * reset. With an unapplied promo it stays editable, keeps the text, and the button reads
     * apply.
     */
    fun updatePromo(promo: String?, textInputLayout: TextInputLayout, button: MaterialButton, isPromoApplied: Boolean) {
        val app = ReferenceApplication.getInstance()
        if (promo == null || promo.isEmpty()) {
            textInputLayout.editText?.isFocusable = true
            textInputLayout.editText?.isFocusableInTouchMode = true
            textInputLayout.hint = app.baseContext.getString(R.string.promo_hint)
            textInputLayout.editText?.setText(null)
            button.text = app.baseContext.getString(R.string.apply)
            return
        }
        if (isPromoApplied) {
            // Only isFocusable is cleared here. The other two branches set both focus flags back
            // to true, which undoes this lock.
            textInputLayout.editText?.isFocusable = false
            textInputLayout.hint = app.baseContext.getString(R.string.promocode_accepted)
            textInputLayout.editText?.setText(promo)
            button.text = app.baseContext.getString(R.string.reset)
        } else {
            textInputLayout.editText?.isFocusable = true
            textInputLayout.editText?.isFocusableInTouchMode = true
            textInputLayout.hint = app.baseContext.getString(R.string.promo_hint)
            textInputLayout.editText?.setText(promo)
            button.text = app.baseContext.getString(R.string.apply)
        }
    }

    /**
     * Any type other than EMAIL or TEXT, including PHONE and PASSWORD, gets the number input
     * class.
     */
    fun setFieldType(type: SignUpField.RegFieldType, layout: TextInputLayout) {
        val inputType = when (type) {
            SignUpField.RegFieldType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            SignUpField.RegFieldType.TEXT -> InputType.TYPE_CLASS_TEXT
            else -> InputType.TYPE_CLASS_NUMBER
        }
        layout.editText?.inputType = inputType
    }

    /**
     * Used for fields whose value comes from a dialog or an external screen instead of typing.
     */
    private fun makeClickable(textInputLayout: TextInputLayout) {
        textInputLayout.editText?.isFocusable = false
        textInputLayout.editText?.isClickable = true
    }
}
