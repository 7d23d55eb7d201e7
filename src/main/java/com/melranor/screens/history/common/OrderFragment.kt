/*
 * Shows a history order passed as Gson JSON: fragmentBundle serializes it and onCreate parses it
 * back. onCreate injects first, because getTitle and onViewCreated read the lateinit
 * configProvider. onViewCreated writes the date and sum into orderInfo, adds one holder_list_item
 * row per order line, and wires the repeat button to OrderViewModel.repeatOrder. The cart opens
 * once the Completable completes.
 */
package com.melranor.screens.history.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.melranor.ReferenceApplication
import com.melranor.api.responses.OrderResponse
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.history.common.components.OrderViewModel
import com.melranor.screens.history.list.OrdersListFragment
import com.melranor.utils.Logger
import com.melranor.utils.text.CurrencyUtil
import com.melranor7589.app.R
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * One past order: date, sum and its lines; "Repeat order" puts the lines into the cart and opens
 * the cart.
 */
class OrderFragment : InjectAbstractFragment() {

    companion object {
        private const val TAG = "OrderFragment"
        private const val ARG_ORDER = "order"

        /** The order travels as JSON: its shop items are not Serializable. */
        fun fragmentBundle(order: OrderResponse.Order): Bundle = Bundle().apply {
            putString(ARG_ORDER, Gson().toJson(order))
        }

        fun newInstance(args: Bundle?) = OrderFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var configProvider: ConfigProvider

    private var order: OrderResponse.Order? = null

    override fun getLayoutRes(): Int = R.layout.fragment_order

    /**
     * Needs onCreate to have run, because it reads configProvider and the parsed order.
     */
    override fun getTitle(): String? =
        if (configProvider.config.settings.appInfo.showOrderId) getString(R.string.order_number, order?.id)
        else getString(R.string.history_order)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        // Without the argument, Gson.fromJson returns null, so order stays null and onViewCreated
        // draws nothing.
        order = Gson().fromJson(arguments?.getString(ARG_ORDER), OrderResponse.Order::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val order = order ?: return
        val appInfo = configProvider.config.settings.appInfo
        // listOfNotNull drops a null date or sum and joins the rest one per line. formatDate gives
        // null only for a null date.
        view.findViewById<TextView>(R.id.orderInfo).text = listOfNotNull(
            OrdersListFragment.formatDate(order.date, appInfo.datePattern),
            CurrencyUtil.getFormattedSum(configProvider, order.price)).joinToString("\n")
        val layout = view.findViewById<LinearLayout>(R.id.itemsLayout)
        // A null items list adds no rows. A line with a null shopItem still gets a row, with an
        // empty title and its count.
        order.items?.forEach {
            val itemView = LayoutInflater.from(context).inflate(R.layout.holder_list_item, layout, false)
            itemView.findViewById<TextView>(R.id.itemTitle).text = it.shopItem?.getTitle()
            itemView.findViewById<TextView>(R.id.itemText).text = getString(R.string.order_item_count, it.count)
            layout.addView(itemView)
        }
        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderViewModel::class.java)
        view.findViewById<View>(R.id.repeatButton).setOnClickListener {
            // Each tap starts another repeatOrder. The work runs on io inside it, and the result
            // is observed on the main thread, where navigation happens. A failure is only logged
            // and the screen stays.
            compositeDisposable.add(viewModel.repeatOrder(order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ReferenceApplication.getInstance().router.navigateTo(CiceroneScreens.CartScreen()) },
                    { Logger.e(TAG, it.message, it) }))
        }
    }
}
