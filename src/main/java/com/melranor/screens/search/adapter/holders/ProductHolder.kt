/*
 * Fills a product row in the search results. It shows a circle-cropped image loaded with Glide,
 * the formatted current price, an optional struck-through old price and the title, and it makes
 * the whole row open the catalog entry for the item's id. Every value is read from the
 * PredictionItem's data, so a null item or null data falls back to a null image, a zero price, a
 * hidden old price and a null title.
 */
package com.melranor.screens.search.adapter.holders

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.melranor.GlideApp
import com.melranor.api.serializable_items.search.PredictionItem
import com.melranor.configModel.ConfigProvider
import com.melranor.custom_views.listeners.OpenCatalogClickListener
import com.melranor.utils.text.CurrencyUtil
import com.melranor.utils.text.SpannableUtils
import com.melranor7589.app.R

class ProductHolder(
        itemView: View) : BaseSearchHolder(itemView) {

    private val imageView: ImageView = itemView.findViewById(R.id.imageView)
    /**
     * The text views are nullable, so the ?. calls below skip any of them the layout lacks.
     */
    private val costTextView: TextView? = itemView.findViewById(R.id.costTextView)
    private val oldCostTextView: TextView? = itemView.findViewById(R.id.oldCostTextView)
    private val titleTextView: TextView? = itemView.findViewById(R.id.titleTextView)

    fun bind(item: PredictionItem?, configProvider: ConfigProvider, handler: Handler) {
        GlideApp.with(itemView)
                .load(item?.data?.image)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .into(this.imageView)

        // A missing price shows as a formatted zero rather than a blank, for example null data
        // gives getFormattedSum(configProvider, 0.0).
        this.costTextView?.text = CurrencyUtil.getFormattedSum(configProvider, item?.data?.price
                ?: 0.0)

        val oldPrice = item?.data?.oldPrice
        // Visibility is set on both branches because rows are recycled, and a row that showed an
        // old price must hide it when the next item has none.
        if (oldPrice == null) {
            this.oldCostTextView?.visibility = View.GONE
        } else {
            this.oldCostTextView?.text = SpannableUtils.strikethroughString(CurrencyUtil.getFormattedSum(configProvider, oldPrice))
            this.oldCostTextView?.visibility = View.VISIBLE
        }

        this.titleTextView?.text = item?.data?.title

        // The item's id, which may be null, and the handler are passed to the listener unchanged.
        itemView.setOnClickListener(OpenCatalogClickListener(item?.data?.id, handler))
    }
}
