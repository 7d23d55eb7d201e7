package com.melranor.custom_views.listeners

import android.os.Handler
import android.view.View
import com.melranor.ReferenceApplication
import com.melranor.listeners.ChipClickListener
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.catalog.CatalogFragment
import com.melranor.screens.product.ProductsNavigationFragment
import com.melranor.utils.text.RippleAnimationUtils

/**
 * Opens a product (id and handler: after the ripple) or a category (id and title: a chip, whose
 * listener learns of the tap).
 */
class OpenCatalogClickListener private constructor(
    private val id: String?,
    private val title: String?,
    private val handler: Handler?,
    private val listener: ChipClickListener?,
    private val isProduct: Boolean
) : View.OnClickListener {

    constructor(id: String?, handler: Handler?) : this(id, null, handler, null, true)

    constructor(id: String?, title: String?, listener: ChipClickListener?) : this(id, title, null, listener, false)

    override fun onClick(v: View?) {
        val router = ReferenceApplication.getInstance().router
        if (isProduct) {
            RippleAnimationUtils.delayClick(handler, Runnable {
                router.navigateTo(CiceroneScreens.ProductNavigationScreen(ProductsNavigationFragment.fragmentBundle(id)))
            })
        } else {
            listener?.onChipClick()
            router.navigateTo(CiceroneScreens.CatalogScreen(CatalogFragment.fragmentBundle(id, title)))
        }
    }
}
