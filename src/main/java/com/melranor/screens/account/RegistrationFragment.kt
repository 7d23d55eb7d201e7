/*
 * Runs the sign-up form on the activity-scoped RegistrationViewModel: the field list is loaded
 * once, FieldUtils rebuilds the form each time the list is delivered, and the register button
 * sends the checked input. Results return through LiveData: a field needing a code opens
 * verification, a finished sign-up goes to finishSignUp, and errors go to showAccountError, whose
 * network screen returns the request code to onActivityResult for a retry. Typed text is saved
 * when the view is destroyed and restored when the form is rebuilt.
 */
package com.melranor.screens.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.melranor.ReferenceApplication
import com.melranor.cabinet_api.models.response.SignUpField
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.account.components.RegistrationViewModel
import com.melranor.utils.InternetThrowable
import com.melranor.utils.ValuesUtils
import com.melranor.utils.text.ConditionsOnClickListener
import com.melranor.utils.text.KeyboardUtils
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_registration.*
import ru.terrakok.cicerone.Router
import javax.inject.Inject

/**
 * Sign-up form built from the fields the server sends. Success signs in (or opens the
 * verification of a field), like the login screen.
 */
class RegistrationFragment : InjectAbstractFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var configProvider: ConfigProvider

    private lateinit var viewModel: RegistrationViewModel
    private lateinit var router: Router

    /**
     * onDestroyView casts each layout's tag to SignUpField, so every entry must carry its field.
     */
    private val layoutFields = ArrayList<TextInputLayout>()
    /**
     * The REQ_REGISTER retry sends this same map again.
     */
    private val params = HashMap<String, String>()
    /** Typed values kept while the view is away (e.g. the terms page is open). */
    private val typedValues = HashMap<String, String>()
    /**
     * Lives on the fragment, not the view, so a rebuilt view does not load again; the LiveData
     * hands the last list to the new observer instead.
     */
    private var fieldsLoaded = false
    private var goToPreviousScreen = false
    private var isOnStart = false

    override fun getLayoutRes() = R.layout.fragment_registration

    override fun getTitle(): String = getString(R.string.registration)

    override fun hideBottomNavigationView() = isOnStart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before onViewCreated, which reads both lateinit injected fields.
        ReferenceApplication.getInstance().injector.inject(this)
        router = ReferenceApplication.getInstance().router
        goToPreviousScreen = arguments?.getBoolean(ARG_GO_TO_PREV_SCREEN) ?: false
        isOnStart = arguments?.getBoolean(ARG_IS_ON_START) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity scope: the verification and field check screens see this same instance and its
        // updatedValues.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)[RegistrationViewModel::class.java]
        viewModel.isOnStart = isOnStart
        val owner = viewLifecycleOwner
        viewModel.loadingStatus.observe(owner, Observer { progressBar.visibility = if (it == true) View.VISIBLE else View.GONE })
        viewModel.error.observe(owner, Observer { e -> showAccountError(e, viewModel.error) })
        viewModel.fields.observe(owner, Observer { fields ->
            if (fields != null) {
                // On a key in both maps the right one wins: typed 111 and 222 from the field check
                // screen give 222.
                FieldUtils.createSingUpFieldForm(fieldsLayout, fields, layoutFields, requireContext(),
                        configProvider.config.settings.appInfo.showPhoneMask, typedValues + viewModel.updatedValues)
            }
        })
        viewModel.verifyField.observe(owner, Observer { field ->
            if (field != null) {
                // Cleared before navigating: VerificationFragment observes the same verifyField
                // and would otherwise take this field as a replacement for its own.
                viewModel.verifyField.value = null
                router.replaceScreen(CiceroneScreens.VerificationScreen(
                        VerificationFragment.fragmentBundle(field, true, goToPreviousScreen, isOnStart)))
            }
        })
        viewModel.complete.observe(owner, Observer { signedIn ->
            if (signedIn != null) {
                // Cleared so the result is handled once, not again by a later observer.
                viewModel.complete.value = null
                finishSignUp(signedIn, goToPreviousScreen, isOnStart)
            }
        })
        registerButton.setOnClickListener { register() }
        val url = configProvider.config.settings.appInfo.urlPersonalInfo
        // Hidden, not disabled, when no personal-info address is configured.
        termsTextView.visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
        termsTextView.setOnClickListener(ConditionsOnClickListener(configProvider, isOnStart))
        if (!fieldsLoaded) {
            fieldsLoaded = true
            // Values and a field list left by an earlier sign-up in this activity are dropped; the
            // observer skips null, so no old form is drawn before the new list arrives.
            viewModel.updatedValues.clear()
            viewModel.fields.value = null
            viewModel.loadFields(REQ_INIT)
        }
    }

    override fun onDestroyView() {
        // Saved by field id before the layouts go with the view; the rebuilt form reads them back.
        layoutFields.forEach { typedValues[(it.tag as SignUpField).id] = FieldUtils.getStringOfLayout(it) }
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Each branch repeats the call made with that request code; cancelling the network
            // screen retries nothing.
            REQ_INIT -> viewModel.loadFields(REQ_INIT)
            REQ_REGISTER -> viewModel.register(params, pushToken(), REQ_REGISTER)
        }
    }

    private fun register() {
        KeyboardUtils.hideKeyboard(activity)
        // Nothing is sent unless the check passes; the ViewModel copies params before sending.
        if (FieldUtils.checkSignUpFieldsInput(params, layoutFields, scrollView, viewModel.updatedValues)) {
            viewModel.register(params, pushToken(), REQ_REGISTER)
        }
    }

    private fun pushToken() = PreferenceManager.getDefaultSharedPreferences(context).getString("pushToken", null)

    companion object {
        private const val REQ_INIT = 320
        private const val REQ_REGISTER = 321

        private const val ARG_GO_TO_PREV_SCREEN = "go to prev screen"
        private const val ARG_IS_ON_START = "is on start"

        /** The flags mean the same as in LoginFragment.fragmentBundle. */
        fun fragmentBundle(goToPreviousScreen: Boolean, isOnStart: Boolean) = Bundle().apply {
            putBoolean(ARG_GO_TO_PREV_SCREEN, goToPreviousScreen)
            putBoolean(ARG_IS_ON_START, isOnStart)
        }

        fun newInstance(args: Bundle?) = RegistrationFragment().apply { arguments = args }
    }
}

/**
 * Ends a sign-up: signed in goes back or to the profile (as after login); registered without a
 * token goes to the login screen.
 */
internal fun finishSignUp(signedIn: Boolean, goToPreviousScreen: Boolean, isOnStart: Boolean) {
    // A false signedIn goes to login before goToPreviousScreen is checked: false, true, false
    // opens login with goToPreviousScreen still true.
    val router = ReferenceApplication.getInstance().router
    when {
        !signedIn -> router.replaceScreen(CiceroneScreens.LoginScreen(LoginFragment.fragmentBundle(goToPreviousScreen, isOnStart)))
        goToPreviousScreen -> router.exit()
        else -> router.replaceScreen(CiceroneScreens.ProfileScreen())
    }
}

/**
 * The account screens' error handling: no connection opens the network screen (the request code
 * comes back in onActivityResult for a retry), other errors show their message.
 */
internal fun Fragment.showAccountError(e: Throwable?, source: MutableLiveData<Throwable>) {
    if (e == null) return
    // Reset before acting so a later observer of the same LiveData does not handle this error
    // again.
    source.value = null
    if (e is InternetThrowable) {
        startActivityForResult(ValuesUtils.networkIntent(context), e.code)
    } else if (!e.message.isNullOrEmpty()) {
        // An error with no message is dropped without a dialog.
        AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setMessage(e.message)
                .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                .show()
    }
}
