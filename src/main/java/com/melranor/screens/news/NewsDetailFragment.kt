/*
 * Shows one news record or article in a WebView. onCreate asks NewsViewModel for the record, so it
 * is requested once per fragment instance. The observers set up in onViewCreated draw the progress
 * bar, the errors and the record's HTML. A RESULT_OK reply with REQ_RECORD repeats the request.
 */
package com.melranor.screens.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.news.components.NewsViewModel
import com.melranor.utils.Logger
import com.melranor7589.app.R
import javax.inject.Inject

/**
 * One news record or article; its text is HTML.
 */
class NewsDetailFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_ID = "id"
        private const val ARG_TITLE = "title"
        private const val ARG_ARTICLES = "is articles"
        private const val REQ_RECORD = 251

        fun fragmentBundle(id: String?, title: String?, isArticles: Boolean): Bundle = Bundle().apply {
            putString(ARG_ID, id)
            putString(ARG_TITLE, title)
            putBoolean(ARG_ARTICLES, isArticles)
        }

        fun newInstance(args: Bundle?) = NewsDetailFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: NewsViewModel

    override fun getLayoutRes(): Int = R.layout.fragment_web_static

    /**
     * Until the record arrives, the title falls back to the one the list passed in the arguments.
     */
    override fun getTitle(): String? = viewModel.record.value?.title ?: arguments?.getString(ARG_TITLE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(NewsViewModel::class.java)
        // The request is made in onCreate rather than onViewCreated, so a new view for the same
        // fragment does not fetch again; the record LiveData hands its last value to the new
        // observer instead.
        loadRecord()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            view.findViewById<View>(R.id.progressBar).visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
        viewModel.record.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            // The text is loaded as data with no base URL, and a null text shows an empty page.
            // The title is changed afterwards because getTitle now reads the record.
            view.findViewById<WebView>(R.id.webView)
                .loadDataWithBaseURL(null, it.text ?: "", "text/html", Charsets.UTF_8.name(), null)
            changeTitle()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_RECORD) loadRecord()
    }

    private fun loadRecord() {
        // Without arguments the record is fetched as an article, since the flag defaults to true.
        viewModel.loadRecord(arguments?.getString(ARG_ID), arguments?.getBoolean(ARG_ARTICLES) ?: true, REQ_RECORD)
    }
}
