/*
 * Loads the item's icon into a single image, cropped or fitted as the app's isCropOrderImage
 * setting says.
 */
package com.melranor.screens.catalog.adapter.holders

import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.screens.catalog.item.BaseItem
import com.melranor7589.app.R

/**
 * Product image of the order strip on the checkout screen.
 */
class ImageVH(itemView: View, handler: Handler?) : BaseVH(itemView) {

    private val imageView: ImageView = itemView.findViewById(R.id.imageView)

    fun bind(item: BaseItem?, items: List<BaseItem>?, position: Int) {
        // The setting is read from the global config at every bind.
        val crop = ReferenceApplication.getInstance().configProvider.config.settings.appInfo.isCropOrderImage
        val request = GlideApp.with(itemView.context).load(item?.iconUrl)
        (if (crop) request.centerCrop() else request.fitCenter()).into(imageView)
    }
}
