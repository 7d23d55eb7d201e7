/*
 * Shows one sign-up field taken from the arguments, lets the user edit it, and hands the result to
 * a view model shared with the host activity before leaving the screen. onCreate reads the field
 * and a registration flag from a bundle made by fragmentBundle. onActivityCreated then sets the
 * keyboard type from the field type, prefills any existing value and wires the button. The proceed
 * button and the proceed menu item both lead to onClick, which either warns about empty input or
 * stores the value, reports it and exits through the router.
 */
package com.melranor.screens.account

import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.melranor.ReferenceApplication
import com.melranor.cabinet_api.models.response.SignUpField
import com.melranor.ext.showReleaseToast
import com.melranor.reference.R
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.account.components.RegistrationViewModel
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class FieldCheckFragment : InjectAbstractFragment() {
    private var field: SignUpField? = null
    /**
     * Stays false when no arguments were supplied and is passed unchanged to setCheckedField.
     */
    private var isRegistrationCheck = false

    private lateinit var viewModel: RegistrationViewModel
    private lateinit var router: Router

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun getLayoutRes(): Int = com.melranor7589.app.R.layout.fragment_field_check

    override fun getTitle(): String? {
        return field?.title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen here, before onActivityCreated reads viewModelFactory, or that
        // lateinit access would throw.
        ReferenceApplication.getInstance().injector.inject(this)
        setHasOptionsMenu(true)
        router = ReferenceApplication.getInstance().router
        field = arguments?.getParcelable(ARG_FIELD)
        isRegistrationCheck = arguments?.getBoolean(ARG_IS_REG) ?: false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity gives every fragment of that activity the same
        // RegistrationViewModel, which is how the checked field reaches other screens; activity!!
        // throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!, viewModelFactory).get(RegistrationViewModel::class.java)
        // A null field, or a type not listed below, falls through to plain text input.
        when (field?.type) {
            SignUpField.RegFieldType.EMAIL -> requireView().findViewById<TextInputLayout>(R.id.textInputLayout).editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            SignUpField.RegFieldType.NUMBER -> requireView().findViewById<TextInputLayout>(R.id.textInputLayout).editText?.inputType = InputType.TYPE_CLASS_NUMBER
            SignUpField.RegFieldType.PHONE -> requireView().findViewById<TextInputLayout>(R.id.textInputLayout).editText?.inputType = InputType.TYPE_CLASS_PHONE
            else -> requireView().findViewById<TextInputLayout>(R.id.textInputLayout).editText?.inputType = InputType.TYPE_CLASS_TEXT
        }

        // isNullOrEmpty also treats a null field as empty, so that case shows the empty-field hint
        // with no prefill.
        if (!field?.value.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.hintTextView).text = getString(com.melranor7589.app.R.string.content_reg_field)
            requireView().findViewById<TextInputLayout>(R.id.textInputLayout).editText?.setText(field?.value)
        } else {
            requireView().findViewById<TextView>(R.id.hintTextView).text = getString(com.melranor7589.app.R.string.empty_reg_field)
        }
        requireView().findViewById<Button>(R.id.proceedButton).setOnClickListener { onClick() }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(com.melranor7589.app.R.menu.menu_field, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            com.melranor7589.app.R.id.action_proceed -> {
                onClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onClick() {
        val string = FieldUtils.getStringOfLayout(requireView().findViewById(R.id.textInputLayout))
        // For example, an empty entry shows a toast and keeps the screen open, leaving the field
        // unchanged.
        if (string.isEmpty()) {
            context?.let {
                it.showReleaseToast(getString(com.melranor7589.app.R.string.data_input_hint))
            }
        } else {
            // The value is written before the call below, so the view model receives the edited
            // value rather than the old one.
            field?.value = string
            field?.let {
                viewModel.setCheckedField(it, isRegistrationCheck)
            }
            // Runs even when field is null, so the screen closes without reporting anything.
            router.exit()
        }
    }

    companion object {
        private const val ARG_FIELD = "field"
        private const val ARG_IS_REG = "is registration"

        /**
         * These keys have to match the ones onCreate reads, or the field and the flag come back as
         * null and false.
         */
        fun fragmentBundle(signUpField: SignUpField?, isRegistrationCheck: Boolean) = Bundle().apply {
            putParcelable(ARG_FIELD, signUpField)
            putBoolean(ARG_IS_REG, isRegistrationCheck)
        }

        fun newInstance(args: Bundle?) = FieldCheckFragment().apply {
            arguments = args
        }
    }
}
