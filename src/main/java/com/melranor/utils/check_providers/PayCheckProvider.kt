package com.melranor.utils.check_providers

import androidx.fragment.app.FragmentActivity
import com.melranor.ReferenceApplication
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.checkout.OrderSuccessFragment
import com.melranor.screens.checkout.items.OrderData
import kotlinx.android.parcel.Parcelize

/**
 * Watches the online payment page: the payment's return address to a success page replaces the
 * page with the order-success screen.
 */
@Parcelize
class PayCheckProvider(private val orderData: OrderData) : CheckProvider {

    override fun check(url: String, activity: FragmentActivity): Boolean {
        if (!url.contains("success")) return false
        ReferenceApplication.getInstance().router.replaceScreen(
            CiceroneScreens.OrderSuccessScreen(OrderSuccessFragment.fragmentBundle(orderData)))
        return true
    }
}
