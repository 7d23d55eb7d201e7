/*
 * Binds a category row or tile. It sets the title and loads the icon with Glide, choosing the
 * image shape from the row type and the app settings, and makes the row open that category.
 */
package com.melranor.screens.catalog.adapter.holders

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.melranor.GlideApp
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.custom_views.listeners.OpenCatalogClickListener
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.Type
import com.melranor7589.app.R

/**
 * Category row or tile: title and image. A tap opens the category.
 */
open class BaseCategoryVH(itemView: View, handler: Handler?, private val appInfo: AppInfo) : BaseVH(itemView) {

    private val imageView: ImageView? = itemView.findViewById(R.id.imageView)
    private val titleTextView: TextView? = itemView.findViewById(R.id.titleTextView)

    /**
     * The type tells round category cells apart from the others.
     */
    open fun bind(item: BaseItem?, type: Int) {
        titleTextView?.text = item?.title
        imageView?.let {
            var request = GlideApp.with(itemView.context).load(item?.iconUrl)
            // Round cells are always circle-cropped, whatever isCropCategoryImage says. Other
            // cells use center crop when that setting is on, and fit center otherwise.
            request = if (type == Type.TYPE_CATEGORY_ROUND) request.apply(RequestOptions.circleCropTransform())
            else if (appInfo.isCropCategoryImage) request.centerCrop() else request.fitCenter()
            request.into(it)
        }
        // A null item sets a null listener, which clears any listener left from an earlier bind of
        // this reused holder.
        itemView.setOnClickListener(item?.let { OpenCatalogClickListener(it.id, it.title, null) })
    }
}
