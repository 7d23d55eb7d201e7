/*
 * Binds a catalog product into a large list row. It first runs the base class's shared binding and
 * price binding. It then sets a row click that opens the product by id, loads the icon with Glide,
 * builds one chip per modification line, and wires the delete button. Because the holder is reused
 * for different items, every bind clears the chips and sets each listener again rather than adding
 * to earlier state.
 */
package com.melranor.screens.catalog.adapter.holders

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.melranor.GlideApp
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.custom_views.listeners.DeleteClickListener
import com.melranor.custom_views.listeners.OpenCatalogClickListener
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener
import com.melranor.listeners.CartListener
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor7589.app.R

class ProductLargeVH(itemView: View,
                     private val handler: Handler? = null,
                     private val navigationListener: CatalogBottomNavigationListener? = null,
                     listener: CartListener? = null,
                     private val appInfo: AppInfo, configProvider: ConfigProvider) : BaseProductVH(itemView, handler, navigationListener, listener, appInfo, configProvider) {
    private val chipGroup: ChipGroup = itemView.findViewById(R.id.characteristics_group)
    private val deleteButton: ImageView = itemView.findViewById(R.id.delete_button)

    fun bind(item: BaseItem?) {
        // The item must be a BaseProduct or null, because any other BaseItem subtype fails this
        // cast.
        val data: BaseProduct? = item as BaseProduct?
        baseBind(data)
        bindPrice(data, true)
        itemView.setOnClickListener(OpenCatalogClickListener(data?.id, handler))
        var glideOptions = GlideApp.with(itemView.context)
                .load(data?.iconUrl)
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
        // Circle crop is always applied, and centerCrop is added on top only when the app config
        // asks to crop cart images.
        if (appInfo.isCropCartImage) {
            glideOptions = glideOptions.centerCrop()
        }
        // The icon view comes from the base holder and may be absent, in which case no image
        // request is started.
        icon?.let {
            glideOptions.into(it)
        }
        // Rows are recycled, so the previous product's chips must be removed before new ones are
        // added, or they would pile up.
        chipGroup.removeAllViews()
        if (data?.modifications != null) {
            // Kotlin's split keeps trailing empty parts, so "Red\nXL\n" gives three parts, and
            // dropping the trailing blank leaves the two chips Red and XL.
            data.modifications.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                // Inflating with attachToRoot false gives the chip the group's layout params
                // without attaching it, and addView then attaches it once.
                val chip = LayoutInflater.from(itemView.context).inflate(R.layout.view_chip_characteristic, chipGroup, false) as Chip
                chip.text = it
                chipGroup.addView(chip)
            }
        }

        deleteButton.setOnClickListener(DeleteClickListener(data, navigationListener))
    }
}
