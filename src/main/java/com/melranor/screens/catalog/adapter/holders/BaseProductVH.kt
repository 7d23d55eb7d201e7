/*
 * Binds a product card from a BaseProduct. bind() calls baseBind() for the title, image, tags and
 * stepper listeners. It then calls bindPrice() without the cart flag and sets a click that opens
 * the product pager. Subclasses can reuse the two protected steps, passing isCart to bindPrice().
 * Visibility follows the AppInfo settings: prices need isShowPrices, and the stepper needs the
 * cart flag or isShowStepper. bindTags() is a static helper that fills any container with coloured
 * tag labels.
 */
package com.melranor.screens.catalog.adapter.holders

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.shop_item.Tag
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.custom_views.Stepper
import com.melranor.custom_views.listeners.StepperCountListener
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener
import com.melranor.listeners.CartListener
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.screens.product.ProductsNavigationFragment
import com.melranor.utils.text.CurrencyUtil
import com.melranor.utils.text.RippleAnimationUtils
import com.melranor.utils.text.SpannableUtils
import com.melranor7589.app.R

/**
 * Product card: image, title, tags, price and cart stepper. A null item (a row not loaded yet)
 * shows an empty card.
 */
open class BaseProductVH(
    itemView: View,
    private val handler: Handler? = null,
    private val navigationListener: CatalogBottomNavigationListener? = null,
    private val listener: CartListener? = null,
    private val appInfo: AppInfo,
    private val configProvider: ConfigProvider
) : BaseVH(itemView) {

    /**
     * Protected so subclasses can reach the product image.
     */
    protected val icon: ImageView? = itemView.findViewById(R.id.imageView)
    private val titleTextView: TextView? = itemView.findViewById(R.id.titleTextView)
    private val costTextView: TextView? = itemView.findViewById(R.id.costTextView)
    private val oldCostTextView: TextView? = itemView.findViewById(R.id.oldCostTextView)
    private val tagsLayout: ViewGroup? = itemView.findViewById(R.id.tagsLayout)
    private val stepper: Stepper? = itemView.findViewById(R.id.stepper)

    /**
     * Items is the whole list the adapter shows; it is used to build the pager's product list when
     * the card is tapped.
     */
    open fun bind(item: BaseItem?, items: List<BaseItem>?, position: Int) {
        val data = item as? BaseProduct
        baseBind(data)
        bindPrice(data, false)
        // No click for an empty placeholder card.
        itemView.setOnClickListener(if (data == null) null else View.OnClickListener {
            // The pager gets only the products of the list, so its positions match.
            val products = ArrayList(items.orEmpty().filterIsInstance<BaseProduct>())
            // When the product is not found in the list, the index is -1 and the pager opens this
            // product by id alone.
            val index = products.indexOf(data)
            // For example, with items [category, A, B], tapping B gives products [A, B] and index
            // 1.
            val bundle = if (index < 0) ProductsNavigationFragment.fragmentBundle(data.id)
            else ProductsNavigationFragment.fragmentBundle(ArrayList<BaseItem>(products), index)
            // Navigation runs through delayClick with the handler given to this holder.
            RippleAnimationUtils.delayClick(handler, Runnable {
                ReferenceApplication.getInstance().router.navigateTo(CiceroneScreens.ProductNavigationScreen(bundle))
            })
        })
    }

    /**
     * A null product clears the title and loads a null image. Stepper listeners are attached only
     * for a real product.
     */
    protected fun baseBind(data: BaseProduct?) {
        titleTextView?.text = data?.title
        icon?.let {
            GlideApp.with(itemView.context).load(data?.iconUrl).into(it)
        }
        bindTags(tagsLayout, data?.tags)
        if (data != null) {
            stepper?.setOnValueChangeListener(StepperCountListener(data, navigationListener))
            stepper?.setCartListener(listener)
        }
    }

    /**
     * isCart is passed on to the price formatting and forces the stepper visible.
     */
    protected fun bindPrice(data: BaseProduct?, isCart: Boolean) {
        val showPrices = data != null && appInfo.isShowPrices
        costTextView?.visibility = if (showPrices) View.VISIBLE else View.GONE
        // showPrices is true only when data is non-null, so the !! here always holds.
        oldCostTextView?.visibility = if (showPrices && data!!.hasOldPrice()) View.VISIBLE else View.GONE
        // Cart rows always have the stepper, other cards only when the settings ask for it.
        stepper?.visibility = if (data != null && (isCart || appInfo.isShowStepper)) View.VISIBLE else View.GONE
        // Visibility is set before this return, so a placeholder card hides its price views and
        // stepper.
        if (data == null) return
        // CurrencyUtil.getPrice(data) is formatted with the flags false and isCart.
        val price = CurrencyUtil.getFormattedSum(configProvider, CurrencyUtil.getPrice(data), false, isCart)
        costTextView?.text = price
        // Without an old price, the old text is left as it was, but the view was already hidden
        // above.
        if (data.hasOldPrice())
            oldCostTextView?.text = SpannableUtils.strikethroughString(CurrencyUtil.getFormattedSum(configProvider, data.getOldPriceD(), false, isCart))
        // The cost goes first: setting the count then picks the caption the count calls for.
        stepper?.cost = price
        stepper?.setStepperParams(data.count)
    }

    companion object {
        /**
         * One label per tag, coloured by the tag. An empty or null list hides the container.
         */
        fun bindTags(container: ViewGroup?, tags: List<Tag>?) {
            // A card without a tags container does nothing.
            container ?: return
            // Labels from an earlier bind are removed, since holders are reused.
            container.removeAllViews()
            container.visibility = if (tags.isNullOrEmpty()) View.GONE else View.VISIBLE
            tags?.forEach { tag ->
                val view = TextView(container.context)
                // The label is used when present, with content as the fallback.
                view.text = tag.label ?: tag.content
                // The padding is in pixels: 12 left and right, 4 top and bottom.
                view.setPadding(12, 4, 12, 4)
                // A missing or unparsable background colour leaves the label without a background.
                parseColor(tag.backgroundColor)?.let { view.setBackgroundColor(it) }
                // Text falls back to white when the colour is missing or invalid.
                view.setTextColor(parseColor(tag.textColor) ?: Color.WHITE)
                container.addView(view)
            }
        }

        /**
         * Color.parseColor throws IllegalArgumentException for unknown strings such as "#12"; that
         * case and null both give null.
         */
        private fun parseColor(color: String?): Int? = try {
            color?.let { Color.parseColor(it) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
