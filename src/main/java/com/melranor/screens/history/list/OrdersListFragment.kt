/*
 * Lists the order history held by OrdersListViewModel in a plain LinearLayout, rebuilding every
 * row each time the orders LiveData changes. onCreate injects, gets the view model and starts a
 * load. onViewCreated then observes progress, errors and orders with the view's lifecycle. An
 * order row opens OrderFragment with that order as JSON, and a trailing row loads the next page
 * while hasMore is set. formatDate is shared with OrderFragment.
 */
package com.melranor.screens.history.list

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
import com.melranor.api.responses.OrderResponse
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.history.common.OrderFragment
import com.melranor.screens.history.list.components.OrdersListViewModel
import com.melranor.utils.Logger
import com.melranor.utils.text.CurrencyUtil
import com.melranor7589.app.R
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/**
 * Past orders, newest first: number (when show_order_id), date (application.date_pattern) and
 * sum; a tap opens the order. "Show more" loads the next page.
 */
class OrdersListFragment : InjectAbstractFragment() {

    companion object {
        /**
         * Passed with each load, so errors come back tagged with it. onActivityResult reloads only
         * on RESULT_OK with this code.
         */
        private const val REQ_LOAD = 260

        /** The server sends "yyyy-MM-dd'T'HH:mm:ss"; anything else is shown as sent. */
        fun formatDate(date: String?, pattern: String): String? = try {
            // A null date fails the !! and lands in the catch, so the result is null, which
            // callers drop with listOfNotNull. Parsing uses Locale.US so it does not depend on the
            // device locale; the output uses the device locale.
            SimpleDateFormat(pattern, Locale.getDefault())
                .format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date!!)!!)
        } catch (e: Exception) {
            date
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var configProvider: ConfigProvider

    private lateinit var viewModel: OrdersListViewModel

    override fun getLayoutRes(): Int = R.layout.fragment_list

    override fun getTitle(): String? = getString(R.string.order_history)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrdersListViewModel::class.java)
        viewModel.load(REQ_LOAD)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            view.findViewById<View>(R.id.progressBar).visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
        viewModel.orders.observe(viewLifecycleOwner, Observer { showOrders(view, it ?: emptyList()) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // load appends the next page after the orders already held; it does not start over.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_LOAD) viewModel.load(REQ_LOAD)
    }

    private fun showOrders(view: View, orders: List<OrderResponse.Order>) {
        val layout = view.findViewById<LinearLayout>(R.id.itemsLayout)
        // Old rows are removed first, because each emission carries the whole list so far, not
        // just the new page.
        layout.removeAllViews()
        // The empty text shows only when no orders at all are held.
        view.findViewById<View>(R.id.emptyTextView).visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        val appInfo = configProvider.config.settings.appInfo
        for (order in orders) {
            val title = if (appInfo.showOrderId) getString(R.string.order_number, order.id) else getString(R.string.history_order)
            // Date and sum share one line, joined with a middle dot; a null date is left out.
            val text = listOfNotNull(formatDate(order.date, appInfo.datePattern),
                CurrencyUtil.getFormattedSum(configProvider, order.price)).joinToString(" · ")
            // The listener captures the order from this loop pass, so each row opens its own
            // order.
            addRow(layout, title, text).setOnClickListener {
                ReferenceApplication.getInstance().router.navigateTo(
                    CiceroneScreens.OrderScreen(OrderFragment.fragmentBundle(order)))
            }
        }
        // The view model sets hasMore before orders, so here it matches the list being drawn.
        if (viewModel.hasMore) addRow(layout, getString(R.string.history_show_more), null).setOnClickListener {
            viewModel.load(REQ_LOAD)
        }
    }

    /**
     * Returns the row so the caller can attach a click listener. A null text leaves itemText
     * empty.
     */
    private fun addRow(layout: LinearLayout, title: String, text: String?): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.holder_list_item, layout, false)
        itemView.findViewById<TextView>(R.id.itemTitle).text = title
        itemView.findViewById<TextView>(R.id.itemText).text = text
        layout.addView(itemView)
        return itemView
    }
}
