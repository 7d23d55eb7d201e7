/*
 * Binds a standard product cell on top of the shared BaseProductVH binding, which runs first. It
 * then sets the sale badge and the favourite heart from the product's flags and the app config.
 * Both views are looked up as nullable, so layouts without them still bind without error.
 */
package com.melranor.screens.catalog.adapter.holders

import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.custom_views.listeners.FavouriteClickListener
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener
import com.melranor.listeners.CartListener
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.screens.catalog.item.Type
import com.melranor7589.app.R

class ProductVH(itemView: View,
                handler: Handler? = null,
                private val navigationListener: CatalogBottomNavigationListener? = null,
                listener: CartListener? = null,
                private val appInfo: AppInfo, configProvider: ConfigProvider) : BaseProductVH(itemView,  handler,navigationListener,listener,appInfo, configProvider) {

    private val saleLabel: ImageView? = itemView.findViewById(R.id.sale_label)
    private val favouriteButton: ImageView? = itemView.findViewById(R.id.favourite_btn)

    override fun bind(item: BaseItem?,items:List<BaseItem>?,position:Int) {
        val data: BaseProduct? = item as BaseProduct?
        super.bind(item,items,position)
        // The badge shows only for sale products that have no tags. INVISIBLE rather than GONE
        // keeps the badge's space, so the row layout does not shift.
        if (data != null && data.isSale && data.tags == null) {
            saleLabel?.visibility = View.VISIBLE
        } else {
            saleLabel?.visibility = View.INVISIBLE
        }

        // A favourite-list item shows the favourite button even when favourites are disabled
        if ((appInfo.isFavouritesEnabled || item?.type == Type.TYPE_FAVOURITE) && item != null) {
            // Data is null only when item is null, which the outer check excludes, so this branch
            // only chooses between the filled heart for a favourited product and the empty one.
            if (data != null && data.isFavourite) {
                favouriteButton?.setImageDrawable(
                        ContextCompat.getDrawable(itemView.context, R.drawable.like_pressed)
                )
            } else {
                favouriteButton?.setImageDrawable(
                        ContextCompat.getDrawable(itemView.context, R.drawable.like)
                )
            }
            favouriteButton?.visibility = View.VISIBLE
        } else {
            // Unlike the sale badge, GONE releases the button's space.
            favouriteButton?.visibility = View.GONE
        }
        // The listener is replaced on every bind, even when the button is hidden, so after
        // recycling it always refers to the current product.
        favouriteButton?.setOnClickListener(FavouriteClickListener(data, navigationListener))
    }

}
