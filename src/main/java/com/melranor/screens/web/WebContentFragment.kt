/*
 * Shows an HTML string in a WebView: callers build the arguments with fragmentBundle and pass them
 * to newInstance, onCreate reads the string back, and onViewCreated renders it.
 */
package com.melranor.screens.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.melranor.reference.R
import com.melranor.screens.InjectAbstractFragment
import kotlin.text.Charsets

class WebContentFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_CONTENT = "content"

        fun fragmentBundle(content: String?): Bundle {
            return Bundle().apply {
                putString(ARG_CONTENT, content)
            }
        }

        fun newInstance(bundle: Bundle?) = WebContentFragment().apply {
            arguments = bundle
        }
    }

    override fun getLayoutRes(): Int = com.melranor7589.app.R.layout.fragment_web_static
    override fun getTitle(): String? = null

    /**
     * Content read from the arguments in onCreate; it is null when no bundle or no content was
     * given.
     */
    private var text: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text = arguments?.getString(ARG_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The HTML is loaded with no base URL and no history URL, declared as UTF-8 text/html.
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            text,
            "text/html",
            Charsets.UTF_8.name(),
            null
        )
        // The spinner is hidden and the WebView shown right after the load call, without waiting
        // for the page to finish rendering.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
    }
}
