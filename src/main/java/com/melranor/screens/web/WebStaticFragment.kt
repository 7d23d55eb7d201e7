/*
 * Shows one web page and checks each navigation before it loads. The arguments come from one of
 * the bundle builders. onCreate injects the factory and builds the provider list. onViewCreated
 * gets a WebViewModel, which settles the URL once. It then enables JavaScript, installs a client
 * that sends each navigation through checkUrl and hides the progress bar when a page finishes, and
 * loads the URL.
 */
package com.melranor.screens.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.web.components.WebViewModel
import com.melranor.utils.check_providers.AuthenticationCheckProvider
import com.melranor.utils.check_providers.CheckProvider
import com.melranor.utils.check_providers.RegistrationCheckProvider
import com.melranor7589.app.R
import javax.inject.Inject

/**
 * Shows a page by its address. Every link the page opens is offered to the check providers first
 * (sign-in and sign-up links always, plus the ones the caller gives); a provider that handles the
 * link stops it from loading.
 */
class WebStaticFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "title"
        private const val ARG_ADD_PARAMETERS = "add parameters"
        private const val ARG_HIDE_BOTTOM = "hide bottom navigation"
        private const val ARG_PROVIDERS = "check providers"

        /**
         * Plain page; the title and URL may be null, and no extra check providers are added.
         */
        @JvmStatic
        fun getBundleToUrl(url: String?, title: String?, addParameters: Boolean,
                           hideBottomNavigation: Boolean): Bundle = Bundle().apply {
            putString(ARG_URL, url)
            putString(ARG_TITLE, title)
            putBoolean(ARG_ADD_PARAMETERS, addParameters)
            putBoolean(ARG_HIDE_BOTTOM, hideBottomNavigation)
        }

        /**
         * A login page: no title, no added parameters, bottom navigation hidden, plus the given
         * provider.
         */
        @JvmStatic
        fun getBundleToInstaLogin(url: String, checkProvider: CheckProvider): Bundle =
            getBundleToUrl(url, null, false, true).apply {
                putParcelableArrayList(ARG_PROVIDERS, arrayListOf(checkProvider))
            }

        /**
         * Same as the login bundle but with a title.
         */
        @JvmStatic
        fun getBundleToPay(url: String?, title: String, checkProvider: CheckProvider): Bundle =
            getBundleToUrl(url, title, false, true).apply {
                putParcelableArrayList(ARG_PROVIDERS, arrayListOf(checkProvider))
            }

        @JvmStatic
        fun newInstance(args: Bundle?) = WebStaticFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Caller providers come first, so they see each address before the sign-in and sign-up
     * providers.
     */
    private val checkProviders = ArrayList<CheckProvider>()

    override fun getLayoutRes(): Int = R.layout.fragment_web_static

    override fun getTitle(): String? = arguments?.getString(ARG_TITLE)

    override fun hideBottomNavigationView(): Boolean = arguments?.getBoolean(ARG_HIDE_BOTTOM) ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        // The providers come back from the arguments as parcelled copies; only what they write
        // into the parcel survives.
        arguments?.getParcelableArrayList<CheckProvider>(ARG_PROVIDERS)?.let { checkProviders.addAll(it) }
        // Added in each onCreate of a new fragment instance, whose list starts empty, so they are
        // not duplicated.
        checkProviders.add(AuthenticationCheckProvider())
        checkProviders.add(RegistrationCheckProvider())
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model outlives the view, so on re-creation init leaves the first URL in place.
        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(WebViewModel::class.java)
        // Parameters are added only when the argument is true; a missing argument counts as false.
        viewModel.init(arguments?.getString(ARG_URL), arguments?.getBoolean(ARG_ADD_PARAMETERS) ?: false,
            requireContext())
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val webView = view.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // true cancels the WebView's own loading of the address; false lets it load.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = checkUrl(url)

            override fun onPageFinished(view: WebView, url: String?) {
                // Hidden after the first finished page and never shown again for later pages.
                progressBar.visibility = View.GONE
            }
        }
        // A missing URL loads an empty page rather than failing.
        webView.loadUrl(viewModel.url ?: "about:blank")
    }

    private fun checkUrl(url: String): Boolean {
        // When the fragment is detached, no provider is asked and the page loads normally.
        val activity = activity ?: return false
        // any stops at the first provider that returns true; for example, a matching caller
        // provider means the sign-in provider is never asked.
        return checkProviders.any { it.check(url, activity) }
    }
}
