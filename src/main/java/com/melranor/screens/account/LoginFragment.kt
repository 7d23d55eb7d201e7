/*
 * Runs the sign-in screen: an email and password form with an optional reCAPTCHA check,
 * social-network sign-in buttons built from config, and navigation to registration, password
 * recovery or the screen after login. Arguments written by fragmentBundle are read in onCreate and
 * decide two things: whether a successful login exits back or replaces this screen with the
 * profile screen, and whether the bottom navigation is hidden. Form logins and social logins all
 * end in LoginViewModel.logInCabinet. The view model's LiveData then drive the progress bar, the
 * skip button, error dialogs and, on loginComplete, the navigation. Results from other activities
 * arrive in onActivityResult, which feeds the Facebook callback manager, takes VK and OK tokens,
 * and reruns a login under REQ_INIT or REQ_NETWORK.
 */
package com.melranor.screens.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.api.storage.KeyType
import com.melranor.api.storage.KeyValueStorageImpl
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.cabinet_api.models.response.SignUpField
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.configModel.modelItems.SocialNetworkType
import com.melranor.reference.R
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.account.components.LoginViewModel
import com.melranor.screens.web.WebStaticFragment
import com.melranor.utils.InternetThrowable
import com.melranor.utils.Logger
import com.melranor.utils.RequestCodes
import com.melranor.utils.ValuesUtils
import com.melranor.utils.check_providers.InstagramCheckProvider
import com.melranor.utils.text.KeyboardUtils
import com.vk.sdk.VKSdk

import java.util.ArrayList

import javax.inject.Inject

import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.util.OkAuthType
import ru.terrakok.cicerone.Router

/**
 * viewModel is assigned in onActivityCreated, which runs after onViewCreated has set the click
 * listeners; the listeners only touch viewModel when clicked, by which time it is set.
 */
class LoginFragment : InjectAbstractFragment() {

    private lateinit var viewModel: LoginViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created in onCreate. The Facebook callback registered in bindFacebook only fires because
     * onActivityResult forwards every result to this manager.
     */
    private lateinit var callbackManager: CallbackManager
    @Inject lateinit var configProvider: ConfigProvider
    private lateinit var router: Router

    /**
     * Set only when OK is among the configured network types; otherwise it stays null and the OK
     * click does nothing through the safe call.
     */
    private var odnoklassniki: Odnoklassniki? = null

    /**
     * fields holds the input definitions from makeFields; layoutFields holds the inputs built from
     * them in onViewCreated, which the login code reads by index 0 and 1.
     */
    private val fields = ArrayList<SignUpField>()
    val layoutFields = ArrayList<TextInputLayout>()

    /**
     * Passed to checkSignUpFieldsInput on each login click; nothing else in this class reads it.
     */
    val loginRequestParams = hashMapOf<String, String>()

    /**
     * token, internalId and type keep the last social credentials so a REQ_NETWORK rerun in
     * onActivityResult can send them again.
     */
    private var token: String = ""
    private var internalId: String? = null
    private var recaptchaToken: String? = null
    /**
     * pushToken, savedPhone and savedEmail are filled only by logInRequest; until it runs they
     * stay null, and social logins pass whatever they hold.
     */
    private var pushToken: String? = null
    private var savedPhone: String? = null
    private var savedEmail: String? = null
    private var type: SocialNetworkType? = null
    private lateinit var appInfo: AppInfo

    private var goToPreviousScreen: Boolean = false
    private var isOnStart: Boolean = false

    /**
     * Null when the profile section of appInfo is null, which fillSocialNetworks treats the same
     * as an empty list.
     */
    private val networkTypes: List<SocialNetworkType>?
        get() {
            val config = configProvider.config
            val settings = config.settings
            val profile = settings.appInfo.profile
            return profile?.networkTypes
        }

    override fun getLayoutRes() = R.layout.fragment_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        this.router = ReferenceApplication.getInstance().router
        callbackManager = CallbackManager.Factory.create()

        this.appInfo = configProvider.config.settings.appInfo
        // A missing bundle or key gives false for both flags.
        this.goToPreviousScreen = arguments?.getBoolean(ARG_GO_TO_PREV_SCREEN) ?: false
        this.isOnStart = arguments?.getBoolean(ARG_IS_ON_START) ?: false

        // The field definitions must exist before onViewCreated turns them into inputs.
        makeFields()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Logger.d("BUG", "LoginFragment onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[LoginViewModel::class.java]

        viewModel.isOnStart = isOnStart

        // A null value is treated like false, so the spinner is hidden.
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer { b ->
            if (b != null && b) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        })

        viewModel.error.observe(viewLifecycleOwner, Observer { e ->
            if (e != null) {
                if (e is InternetThrowable) {
                    // The throwable's code becomes the request code for the network settings
                    // screen, so onActivityResult can rerun the matching login when that screen
                    // returns RESULT_OK.
                    startActivityForResult(ValuesUtils.networkIntent(context), e.code)
                } else {
                    // showError shows nothing for a null or empty message.
                    showError(e.message)
                }
            }
        })

        viewModel.loginComplete.observe(viewLifecycleOwner, Observer { b ->
            if (b == true) {
                proceedWithoutVerification()
            }
        })

        viewModel.showSkip.observe(viewLifecycleOwner, Observer { b ->
            if (b == true) {
                requireView().findViewById<MaterialButton>(R.id.skipButton).visibility = View.VISIBLE
            } else {
                requireView().findViewById<MaterialButton>(R.id.skipButton).visibility = View.GONE
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds one input per entry of fields inside fieldsLinearLayout and collects the inputs
        // into layoutFields.
        FieldUtils.createSingUpFieldForm(requireView().findViewById<LinearLayout>(R.id.fieldsLinearLayout), fields, layoutFields, requireContext(), appInfo.showPhoneMask, null)
        if (CabinetApiClient.getInstance().isShowPasswordRecovery) {
            requireView().findViewById<MaterialButton>(R.id.recoveryButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<MaterialButton>(R.id.recoveryButton).visibility = View.GONE
        }
        // Hides both the registration button and its hint together.
        if (configProvider.config.settings.appInfo.showRegisterProfileButton) {
            requireView().findViewById<MaterialButton>(R.id.registrationButton).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.registration_hint).visibility = View.VISIBLE
        } else {
            requireView().findViewById<MaterialButton>(R.id.registrationButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.registration_hint).visibility = View.GONE
        }
        fillSocialNetworks()

        setClickListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded before the result code is checked, so Facebook also sees cancelled results and
        // can call onCancel.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Reruns a form login with the current input texts and stored values. It needs at
                // least two entries in layoutFields, or the index throws.
                REQ_INIT -> viewModel.logInCabinet(
                        FieldUtils.getStringOfLayout(layoutFields[0]),
                        FieldUtils.getStringOfLayout(layoutFields[1]),
                        pushToken,
                        savedPhone,
                        savedEmail,
                        recaptchaToken,
                        REQ_INIT
                )
                // Reruns a social login with the credentials kept from the previous attempt.
                REQ_NETWORK -> viewModel.logInCabinet(token, type, internalId, pushToken, savedPhone, savedEmail, REQ_NETWORK)
                // VK authorization result
                RequestCodes.VK_CODE -> if (data != null) {
                    token = data.getStringExtra(RequestCodes.ACCESS_TAG)
                    internalId = data.getStringExtra(RequestCodes.ID_TAG)
                    type = SocialNetworkType.VK
                    viewModel.logInCabinet(token, type, internalId, pushToken, savedPhone, savedEmail, REQ_NETWORK)
                }
                // OK authorization result
                RequestCodes.OK_CODE -> if (data != null) {
                    token = data.getStringExtra(RequestCodes.ACCESS_TAG)
                    type = SocialNetworkType.OK
                    // Cleared so that an id left over from a VK or Facebook login is not sent with
                    // the OK token.
                    internalId = null
                    viewModel.logInCabinet(token, type, internalId, pushToken, savedPhone, savedEmail, REQ_NETWORK)
                }
                else -> {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Clears the spinner that social buttons show on click when the screen comes back from an
        // external login or the web screen; a later loading status can show it again.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun onDestroyView() {
        Logger.d("BUG", "LoginFragment onDestroyView")
        super.onDestroyView()
    }

    override fun onDestroy() {
        Logger.d("BUG", "LoginFragment onDestroy")
        super.onDestroy()
    }

    override fun getTitle(): String {
        return getString(R.string.sing_in)
    }

    override fun hideBottomNavigationView(): Boolean {
        // Hides the bottom navigation only when the screen was opened with isOnStart true.
        return isOnStart
    }

    private fun setClickListeners() {
        requireView().findViewById<MaterialButton>(R.id.registrationButton)
                .setOnClickListener {
                    // replaceScreen removes login from the stack, so back from registration does
                    // not return here; isOnStart is passed on.
                    router.replaceScreen(
                            CiceroneScreens.RegistrationScreen(
                                    RegistrationFragment.fragmentBundle(
                                            false,
                                            this.isOnStart
                                    )
                            )
                    )
                }
        requireView().findViewById<Button>(R.id.logInButton).setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            // A false result stops the login, with no captcha request and no network call.
            if (FieldUtils.checkSignUpFieldsInput(loginRequestParams, layoutFields, null)) {
                if (configProvider.config.settings.appInfo.enable_recaptcha) {
                    // The check runs asynchronously; logInRequest is called only from the success
                    // listener and only when the returned token is non-empty.
                    SafetyNet.getClient(requireContext()).verifyWithRecaptcha(
                            configProvider.config.settings.appInfo.recaptcha_public
                    ).addOnSuccessListener { response ->
                        val tokenResult = response.tokenResult
                        if (tokenResult != null && tokenResult.isNotEmpty()) {
                            recaptchaToken = tokenResult
                            logInRequest()
                        } else {
                            showError("Invalid captcha")
                        }
                    }
                            .addOnFailureListener { e ->
                                if (e is ApiException) {
                                    // For an ApiException the numeric status is turned into its
                                    // name through CommonStatusCodes.
                                    showError("Error: " + CommonStatusCodes.getStatusCodeString(e.statusCode))
                                } else {
                                    showError("Error: " + e.message)
                                }
                            }
                } else {
                    logInRequest()
                }
            }
        }
        requireView().findViewById<MaterialButton>(R.id.recoveryButton).setOnClickListener {
            // navigateTo keeps login on the stack, unlike registration, so back returns here.
            router.navigateTo(CiceroneScreens.PasswordRecoveryScreen(
                    PasswordRecoveryFragment.fragmentBundle(this.isOnStart))
            )
        }

        requireView().findViewById<MaterialButton>(R.id.skipButton).setOnClickListener {
            viewModel.skipAuth()
        }

    }

    private fun makeFields() {
        // Clearing first means a second call does not add the two fields again.
        fields.clear()
        fields.add(SignUpField("", SignUpField.RegFieldType.EMAIL, this.getString(R.string.form_field_email), true))
        fields.add(SignUpField("", SignUpField.RegFieldType.PASSWORD, this.getString(R.string.password_input_hint), true))
    }

    private fun fillSocialNetworks() {
        val networkTypes = networkTypes
        if (networkTypes != null && !networkTypes.isEmpty()) {
            // Starts from an empty container so that only the configured networks appear, in
            // config order.
            requireView().findViewById<LinearLayout>(R.id.netLayout).removeAllViews()
            for (networkType in networkTypes) {
                // Inflated without attaching (false); the view is added at the end of each loop
                // pass.
                val imageView = LayoutInflater.from(context).inflate(R.layout.view_social_net_button, requireView().findViewById<LinearLayout>(R.id.netLayout), false) as ImageView
                when (networkType) {
                    SocialNetworkType.FB -> {
                        bindImage(imageView, R.drawable.logo_fb)
                        bindFacebook(imageView)
                    }
                    SocialNetworkType.VK -> {
                        bindImage(imageView, R.drawable.logo_vk)
                        bindVkontakte(imageView)
                    }
                    SocialNetworkType.OK -> {
                        // The SDK instance is stored so that the click handler in
                        // bindOdnoklassniki can request authorization.
                        this.odnoklassniki = Odnoklassniki.getInstance()
                        bindImage(imageView, R.drawable.logo_ok)
                        bindOdnoklassniki(imageView)
                    }
                    SocialNetworkType.INSTAGRAM -> {
                        bindImage(imageView, R.drawable.logo_isnt)
                        bindInstagram(imageView)
                    }
                    else -> {
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.netLayout).addView(imageView)
            }
            // The label and the button row are shown or hidden together, depending on whether any
            // network is configured.
            requireView().findViewById<TextView>(R.id.netTextView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.netLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.netTextView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.netLayout).visibility = View.GONE
        }
    }

    private fun bindImage(imageView: ImageView, @DrawableRes draw: Int) {
        val context = this.context
        if (context != null) {
            // Skipped when the fragment is detached and context is null; otherwise Glide puts the
            // drawable into the view with a cross-fade.
            GlideApp.with(context)
                    .load(ContextCompat.getDrawable(context, draw))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)
        }
    }

    private fun bindFacebook(imageView: ImageView) {

        // onSuccess stores the token, user id and type, then starts the cabinet login under
        // REQ_NETWORK.
        LoginManager.getInstance().registerCallback(this.callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                token = loginResult.accessToken.token
                internalId = loginResult.accessToken.userId
                type = SocialNetworkType.FB
                viewModel.logInCabinet(token, type, internalId, pushToken, savedPhone, savedEmail, REQ_NETWORK)
            }

            override fun onCancel() {
                Logger.d(TAG, "Facebook authorization is canceled")
            }

            override fun onError(exception: FacebookException) {
                Logger.e(TAG, exception.message)
            }
        })
        imageView.setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Asks only for the email permission. The result returns through onActivityResult and
            // the callback manager to the callback above.
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
        }
    }

    private fun bindVkontakte(imageView: ImageView) {
        imageView.setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // The result is expected back in onActivityResult under RequestCodes.VK_CODE, with the
            // token and id in the intent extras.
            VKSdk.login(requireActivity(), "email")
        }
    }

    private fun bindInstagram(imageView: ImageView) {
        imageView.setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            val clientIdInst = getString(R.string.client_id_inst)
            // The client id and redirect URI are put in. The token comes back in the redirect,
            // which InstagramCheckProvider checks inside the web screen.
            val requestLogin = "https://api.instagram.com/oauth/authorize/?client_id=CLIENT-ID&redirect_uri=REDIRECT-URI&response_type=token"
                    .replace("CLIENT-ID", clientIdInst)
                    .replace("REDIRECT-URI", getString(R.string.redirect_uri_inst))

            // Opens the authorize URL in the in-app web screen, with no result handling in this
            // class.
            router.navigateTo(
                    CiceroneScreens.WebScreen(
                            WebStaticFragment.getBundleToInstaLogin(
                                    requestLogin,
                                    InstagramCheckProvider()
                            )
                    )
            )
        }
    }

    private fun bindOdnoklassniki(imageView: ImageView) {
        imageView.setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // The result is expected back in onActivityResult under RequestCodes.OK_CODE, carrying
            // only a token.
            odnoklassniki?.requestAuthorization(requireActivity(), getString(R.string.ok_redirect_uri), OkAuthType.ANY, "VALUABLE_ACCESS")
        }
    }

    private fun logInRequest() {
        // Read from default shared preferences under the key pushToken; it is null when the key
        // was never stored.
        pushToken = PreferenceManager.getDefaultSharedPreferences(context).getString("pushToken", null)
        val deliveryInfo = KeyValueStorageImpl.getInstance(context).getMap(KeyType.deliveryInfo)
        // When no delivery info is stored, savedPhone and savedEmail keep the values they already
        // had.
        if (deliveryInfo.isPresent) {
            savedPhone = deliveryInfo.get()["phone"]
            savedEmail = deliveryInfo.get()["email"]
        }
        // recaptchaToken is still null here when reCAPTCHA is turned off in config.
        viewModel.logInCabinet(
                FieldUtils.getStringOfLayout(layoutFields[0]),
                FieldUtils.getStringOfLayout(layoutFields[1]),
                pushToken,
                savedPhone,
                savedEmail,
                recaptchaToken,
                REQ_INIT
        )
    }

    private fun proceedWithoutVerification() {
        // Reached from loginComplete. With goToPreviousScreen true the router exits to the
        // previous screen; otherwise login is replaced by the profile screen.
        if (goToPreviousScreen) {
            router.exit()
        } else {
            router.replaceScreen(CiceroneScreens.ProfileScreen())
        }
    }

    internal fun showError(err: String?) {
        // Null or empty messages are dropped silently, so a throwable without a message shows no
        // dialog.
        if (err != null && err.isNotEmpty()) {
            AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.login_failed))
                    .setMessage(err)
                    .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                    .show()
        }
    }

    companion object {

        /**
         * Request codes handed to logInCabinet and checked in onActivityResult: 310 reruns a form
         * login, 311 a social login.
         */
        private const val REQ_INIT = 310
        private const val REQ_NETWORK = 311

        private const val ARG_GO_TO_PREV_SCREEN = "go to prev screen"
        private const val ARG_IS_ON_START = "is on start"

        /**
         * For example, fragmentBundle(true) stores go to prev screen as true and is on start as
         * false, so onCreate sets goToPreviousScreen and a successful login calls router.exit().
         */
        fun fragmentBundle(goToPreviousScreen: Boolean = false, isOnStart: Boolean = false): Bundle {
            return Bundle().apply {
                putBoolean(ARG_GO_TO_PREV_SCREEN, goToPreviousScreen)
                putBoolean(ARG_IS_ON_START, isOnStart)
            }
        }

        /**
         * The given bundle becomes the arguments as it is; a null bundle leaves both flags false
         * in onCreate.
         */
        fun newInstance(args: Bundle?): LoginFragment = LoginFragment().apply { arguments = args }

        private const val TAG = "LoginFragment"
    }
}
