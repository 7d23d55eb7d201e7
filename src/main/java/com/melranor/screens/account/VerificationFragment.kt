/*
 * Shows the field awaiting confirmation and posts the typed code through the activity-scoped
 * RegistrationViewModel. A registration answer goes to finishSignUp, while a profile answer closes
 * the screen. A main-thread Handler runs tick once a second, counting secondsLeft down from the
 * field's time and enabling resend at zero; each newly sent code restarts it. During registration
 * the change button opens the field check screen. The value chosen there returns through
 * checkedField and is registered again, and the reply's field replaces the shown one through
 * verifyField.
 */
package com.melranor.screens.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.cabinet_api.models.response.SignUpField
import com.melranor.ext.showReleaseToast
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.account.components.RegistrationViewModel
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_verification.*
import ru.terrakok.cicerone.Router
import javax.inject.Inject

/**
 * Confirms a field (phone, e-mail) with the code the server sent to it. After registration the
 * answer's token signs the user in; from the profile it returns there.
 */
class VerificationFragment : InjectAbstractFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: RegistrationViewModel
    private lateinit var router: Router
    private lateinit var field: SignUpField
    private var isRegistration = false
    private var goToPreviousScreen = false
    private var isOnStart = false

    /**
     * Main looper, because tick writes to views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var secondsLeft = 0
    private val tick = object : Runnable {
        override fun run() {
            showResend()
            // Decrement after the test: with time 3 the button shows 3, 2, 1, then is enabled on
            // the fourth run, which posts nothing more.
            if (secondsLeft-- > 0) handler.postDelayed(this, 1000)
        }
    }

    override fun getLayoutRes() = R.layout.fragment_verification

    override fun getTitle(): String = getString(R.string.verification)

    override fun hideBottomNavigationView() = isOnStart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        router = ReferenceApplication.getInstance().router
        val args = requireArguments()
        // fragmentBundle always puts the field; a missing one throws here.
        field = args.getParcelable<SignUpField>(ARG_FIELD)!!
        isRegistration = args.getBoolean(ARG_IS_REG)
        goToPreviousScreen = args.getBoolean(ARG_GO_TO_PREV_SCREEN)
        isOnStart = args.getBoolean(ARG_IS_ON_START)
        // A null time gives 0, so resend is available at once.
        secondsLeft = field.time ?: 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)[RegistrationViewModel::class.java]
        // Needed here too, since onToken reads isOnStart after a code is confirmed.
        viewModel.isOnStart = isOnStart
        val owner = viewLifecycleOwner
        viewModel.loadingStatus.observe(owner, Observer { progressBar.visibility = if (it == true) View.VISIBLE else View.GONE })
        viewModel.error.observe(owner, Observer { e -> showAccountError(e, viewModel.error) })
        viewModel.complete.observe(owner, Observer { signedIn ->
            if (signedIn != null) {
                viewModel.complete.value = null
                finishSignUp(signedIn, goToPreviousScreen, isOnStart)
            }
        })
        viewModel.verified.observe(owner, Observer {
            if (it == true) {
                // Cleared first; exit then returns to the screen that opened this one.
                viewModel.verified.value = null
                router.exit()
            }
        })
        viewModel.codeSent.observe(owner, Observer {
            if (it == true) {
                viewModel.codeSent.value = null
                context?.showReleaseToast(getString(R.string.code_sent))
                restartTimer()
            }
        })
        // The field corrected on the field check screen is registered again and gets a new code.
        viewModel.checkedField.observe(owner, Observer { checked ->
            if (checked != null && checked.id == field.id) {
                viewModel.checkedField.value = null
                // registerAgain resends the last form with the new value; a field that still needs
                // confirmation comes back through verifyField below.
                viewModel.registerAgain(checked, REQ_RESEND)
            }
        })
        viewModel.verifyField.observe(owner, Observer { newField ->
            if (newField != null) {
                viewModel.verifyField.value = null
                // The new field's time drives the restarted countdown.
                field = newField
                showField()
                restartTimer()
            }
        })

        showField()
        FieldUtils.setFieldType(field.codeType, codeInputLayout)
        confirmButton.setOnClickListener { confirm() }
        resendButton.setOnClickListener { viewModel.getNewCode(field, REQ_RESEND) }
        // Changing the value is offered only during registration, where registerAgain can resend
        // the form.
        changeButton.visibility = if (isRegistration) View.VISIBLE else View.GONE
        changeButton.setOnClickListener {
            // navigateTo keeps this screen underneath; on Back its view is recreated, observes
            // again and receives the checkedField set there.
            router.navigateTo(CiceroneScreens.FieldCheckScreen(FieldCheckFragment.fragmentBundle(field, true)))
        }
        // secondsLeft is not reset here, so a recreated view resumes from where the countdown
        // stopped; time spent away is not counted.
        handler.post(tick)
    }

    override fun onDestroyView() {
        // tick writes to resendButton, which goes with this view.
        handler.removeCallbacks(tick)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Retries after the network screen, using the code the failed call used.
            REQ_CODE -> confirm()
            REQ_RESEND -> viewModel.getNewCode(field, REQ_RESEND)
        }
    }

    private fun confirm() {
        val code = FieldUtils.getStringOfLayout(codeInputLayout)
        // An empty code is flagged on the input and nothing is sent.
        if (code.isEmpty()) {
            codeInputLayout.error = getString(R.string.data_input_hint)
        } else {
            viewModel.postCode(field, code, isRegistration, REQ_CODE)
        }
    }

    private fun showField() {
        textView.text = if (field.text.isNullOrEmpty()) getString(R.string.verification_hint) else field.text
        valueTextView.text = field.value
    }

    private fun restartTimer() {
        // Removing first keeps a single chain; two chains would count down twice per second.
        handler.removeCallbacks(tick)
        secondsLeft = field.time ?: 0
        handler.post(tick)
    }

    private fun showResend() {
        resendButton.isEnabled = secondsLeft <= 0
        resendButton.text = if (secondsLeft > 0) getString(R.string.resend_code_in, secondsLeft) else getString(R.string.resend_code)
    }

    companion object {
        private const val REQ_CODE = 330
        private const val REQ_RESEND = 331

        private const val ARG_FIELD = "field"
        private const val ARG_IS_REG = "is registration"
        private const val ARG_GO_TO_PREV_SCREEN = "go to prev screen"
        private const val ARG_IS_ON_START = "is on start"

        /**
         * The field travels in the bundle; its type fields are not parcelled (SignUpField), which
         * only matters after the state is restored.
         */
        fun fragmentBundle(field: SignUpField, isRegistration: Boolean, goToPreviousScreen: Boolean = false,
                           isOnStart: Boolean = false) = Bundle().apply {
            putParcelable(ARG_FIELD, field)
            putBoolean(ARG_IS_REG, isRegistration)
            putBoolean(ARG_GO_TO_PREV_SCREEN, goToPreviousScreen)
            putBoolean(ARG_IS_ON_START, isOnStart)
        }

        fun newInstance(args: Bundle?) = VerificationFragment().apply { arguments = args }
    }
}
