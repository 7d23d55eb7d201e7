/*
 * Lists news or articles as tappable rows showing title and date. onCreate asks NewsViewModel for
 * the list once, and the observers in onViewCreated rebuild the rows from each result. A tap opens
 * NewsDetailFragment with the record's id, its title and the same articles flag. A RESULT_OK reply
 * with REQ_LIST loads the list again.
 */
package com.melranor.screens.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.api.responses.NewsRecordResponse
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.news.components.NewsViewModel
import com.melranor.utils.Logger
import com.melranor7589.app.R
import javax.inject.Inject

/**
 * The list of articles, or of news when the action's parameter is "news"; a tap opens the record.
 */
class NewsFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_PARAM = "param"
        private const val NEWS = "news"
        private const val REQ_LIST = 250

        fun fragmentBundle(param: String?): Bundle = Bundle().apply { putString(ARG_PARAM, param) }

        fun newInstance(args: Bundle?) = NewsFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: NewsViewModel

    /**
     * Only the exact parameter "news" selects news. A missing parameter, null arguments or any
     * other value means articles.
     */
    private val isArticles: Boolean get() = arguments?.getString(ARG_PARAM) != NEWS

    override fun getLayoutRes(): Int = R.layout.fragment_list

    override fun getTitle(): String? = getString(if (isArticles) R.string.articles_title else R.string.news_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(NewsViewModel::class.java)
        // The list is requested in onCreate, so a new view after going back reuses the list held
        // in the ViewModel instead of fetching it again.
        viewModel.loadList(isArticles, REQ_LIST)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            view.findViewById<View>(R.id.progressBar).visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
        // A null list is drawn as empty, which shows the empty text.
        viewModel.news.observe(viewLifecycleOwner, Observer { showNews(view, it ?: emptyList()) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_LIST) viewModel.loadList(isArticles, REQ_LIST)
    }

    private fun showNews(view: View, news: List<NewsRecordResponse.Record>) {
        val layout = view.findViewById<LinearLayout>(R.id.itemsLayout)
        // Rows are rebuilt from scratch on every result, so a reload does not append to the old
        // rows.
        layout.removeAllViews()
        view.findViewById<View>(R.id.emptyTextView).visibility = if (news.isEmpty()) View.VISIBLE else View.GONE
        for (record in news) {
            // The row is inflated with the layout as parent to get its layout params but is not
            // attached; addView attaches it below.
            val itemView = LayoutInflater.from(context).inflate(R.layout.holder_list_item, layout, false)
            itemView.findViewById<TextView>(R.id.itemTitle).text = record.title
            itemView.findViewById<TextView>(R.id.itemText).text = record.date
            itemView.setOnClickListener {
                // The articles flag goes with the record, so the detail screen fetches it as news
                // or as an article to match this list.
                ReferenceApplication.getInstance().router.navigateTo(CiceroneScreens.NewsDetailScreen(
                    NewsDetailFragment.fragmentBundle(record.id, record.title, isArticles)))
            }
            layout.addView(itemView)
        }
    }
}
