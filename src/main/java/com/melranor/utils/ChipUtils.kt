/*
 * Fills a chip group with one chip per category item, either as an image-and-text view or as a
 * plain material chip, and shows or hides the scrollable chip row. updateSubcategories is the
 * entry point: it resets the list's padding, then either hides the row or rebuilds every chip from
 * scratch.
 */
package com.melranor.utils

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.melranor.GlideRequests
import com.melranor.custom_views.listeners.OpenCatalogClickListener
import com.melranor.listeners.ChipClickListener
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.CategoryItem
import com.melranor7589.app.R

object ChipUtils {

    fun updateSubcategories(
        recyclerView: View,
        chipGroup: ChipGroup,
        chipGroupScroll: View,
        items: List<BaseItem>?,
        isImageChip: Boolean,
        chipListener: ChipClickListener? = null,
        clickListener: View.OnClickListener? = null,
        glideRequests: GlideRequests? = null
    ) {
        // Bottom padding is reset on every call, which also clears any top padding that hideChips
        // added on an earlier call.
        recyclerView.setPadding(0, 0, 0, ValuesUtils.dpToPx(64))
        if (items.isNullOrEmpty()) {
            hideChips(recyclerView, chipGroupScroll)
            return
        }
        setChips(
            chipGroup,
            chipGroupScroll,
            items,
            isImageChip,
            chipListener,
            clickListener,
            glideRequests
        )
    }

    private fun setChips(
        groupChip: ChipGroup,
        groupChipContainer: View,
        categories: List<BaseItem>,
        imageTopCategory: Boolean,
        listener: ChipClickListener?,
        onClickListener: View.OnClickListener?,
        requestManager: GlideRequests?
    ) {
        // Old chips are removed first so repeated calls do not stack duplicates.
        groupChip.removeAllViews()
        for (item in categories) {
            // Items of other BaseItem types get no chip; the row is still made visible below even
            // if every item was skipped.
            if (item !is CategoryItem) continue

            val chip = getChip(groupChip, item, requestManager, imageTopCategory)
            // A shared clickListener, when given, replaces the per-category
            // OpenCatalogClickListener for every chip.
            chip.setOnClickListener(
                onClickListener ?: OpenCatalogClickListener(
                    item.id,
                    item.title,
                    listener
                )
            )
            chip.tag = item.id
            groupChip.addView(chip)
        }
        // The value is in pixels and is set only for image chips; otherwise the group's spacing is
        // left unchanged.
        if (imageTopCategory) groupChip.chipSpacingHorizontal = 40
        groupChipContainer.visibility = View.VISIBLE
    }

    private fun getChip(
        root: ChipGroup,
        item: CategoryItem,
        requestManager: GlideRequests?,
        imageTopCategory: Boolean
    ): View {
        val inflater = LayoutInflater.from(root.context)
        return if (imageTopCategory) {
            val view = inflater.inflate(R.layout.view_chip_with_image, root, false)
            view.findViewById<TextView>(com.melranor.reference.R.id.textView).text = item.title
            // Without a GlideRequests the icon is never loaded; when it is loaded it is cropped to
            // a circle.
            requestManager?.load(item.iconUrl)
                ?.apply(RequestOptions.circleCropTransform())
                ?.into(view.findViewById<ImageView>(com.melranor.reference.R.id.imageView))
            view
        } else {
            (inflater.inflate(R.layout.view_chip_characteristic, root, false) as Chip).apply {
                text = item.title
            }
        }
    }


    private fun hideChips(mainContentView: View, groupChipContainer: View) {
        groupChipContainer.visibility = View.GONE
        mainContentView.setPadding(0, ValuesUtils.dpToPx(8), 0, ValuesUtils.dpToPx(64))
    }
}
