/*
 * Fills the success layout from the OrderData in the arguments, which callers build with
 * fragmentBundle and pass to newInstance under ARG_ORDER. onCreate injects before asking for
 * OrderSuccessViewModel, because the factory is a lateinit field. The injected ConfigProvider
 * supplies the order-number switch, the date pattern and the sum format.
 */
package com.melranor.screens.checkout

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.actions.CatalogClickListener
import com.melranor.configModel.ConfigProvider
import com.melranor.listeners.CatalogListener
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.checkout.components.OrderSuccessViewModel
import com.melranor.screens.checkout.items.OrderData
import com.melranor.utils.text.CurrencyUtil
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_order_success.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Thank-you screen after an order: number (if the config shows it), date, sum and delivery price.
 * Its view model empties the cart.
 */
class OrderSuccessFragment : InjectAbstractFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var configProvider: ConfigProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        // The model is not kept. Asking for it creates it, and that creation empties the cart.
        // Later requests, for example after a rotation, get the stored model back, so the cart is
        // not emptied again.
        ViewModelProviders.of(this, viewModelFactory).get(OrderSuccessViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no order argument the view keeps the texts it was inflated with.
        val order = arguments?.getParcelable<OrderData>(ARG_ORDER) ?: return
        val appInfo = configProvider.config.settings.appInfo
        // The number needs both the config switch and a non-empty id; otherwise its row is
        // removed.
        if (appInfo.showOrderId && !order.id.isNullOrEmpty()) {
            view.orderNumberTextView.text = getString(R.string.order_number, order.id)
        } else {
            view.orderNumberTextView.visibility = View.GONE
        }
        // Date(Long) takes epoch milliseconds, so order.time must be in milliseconds.
        val date = SimpleDateFormat(appInfo.datePattern, Locale.getDefault()).format(Date(order.time))
        view.orderDateTextView.text = getString(R.string.order_date, date)
        view.orderSumTextView.text = getString(R.string.order_sum,
                CurrencyUtil.getFormattedSum(configProvider, order.price, false, true))
        // A delivery price of zero or less hides the row instead of showing a zero sum.
        if (order.deliveryPrice > 0) {
            view.orderDeliveryTextView.text = getString(R.string.order_delivery,
                    CurrencyUtil.getFormattedSum(configProvider, order.deliveryPrice, false, true))
        } else {
            view.orderDeliveryTextView.visibility = View.GONE
        }
        (activity as? CatalogListener)?.let {
            // Only a host activity that implements CatalogListener gets a working continue button.
            view.continueButton.setOnClickListener(CatalogClickListener(it))
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_order_success

    override fun getTitle(): String? = getString(R.string.order_success_title)

    companion object {
        private const val ARG_ORDER = "order"

        fun fragmentBundle(orderData: OrderData): Bundle {
            return Bundle().apply { putParcelable(ARG_ORDER, orderData) }
        }

        fun newInstance(args: Bundle?) = OrderSuccessFragment().apply { arguments = args }
    }
}
