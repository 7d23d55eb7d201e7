/*
 * Shows a paged list of catalog items in a RecyclerView grid and picks a card layout for each
 * item. getItemViewType turns each item's type and the app display settings into a view type.
 * onCreateViewHolder inflates the layout and holder for that type, and onBindViewHolder works the
 * type out again to cast the holder and bind it. spanSizeLookup uses the same getItemViewType, so
 * column widths always follow the layout choice. Listeners are handed to holders when they are
 * created, so cartListener must be set before the first product holders are made.
 */
package com.melranor.screens.catalog.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.melranor.configModel.ConfigProvider
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener
import com.melranor.listeners.CartListener
import com.melranor.screens.catalog.adapter.holders.BaseCategoryVH
import com.melranor.screens.catalog.adapter.holders.BaseProductVH
import com.melranor.screens.catalog.adapter.holders.BaseVH
import com.melranor.screens.catalog.adapter.holders.CategoryVH
import com.melranor.screens.catalog.adapter.holders.ImageVH
import com.melranor.screens.catalog.adapter.holders.PlaceholderVH
import com.melranor.screens.catalog.adapter.holders.ProductLargeVH
import com.melranor.screens.catalog.adapter.holders.ProductVH
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.Type
import com.melranor.utils.Logger
import com.melranor7589.app.R

/**
 * The optional navigation listener is passed only to the product holders (compact, large, small
 * and regular). Category, image and placeholder holders never receive it.
 */
class CatalogAdapter(
    private val configProvider: ConfigProvider,
    private val listener: CatalogBottomNavigationListener? = null
) : PagedListAdapter<BaseItem, BaseVH>(BaseItemDiff.DIFF_CALLBACK) {

    /**
     * This value is copied into each product holder's constructor. Holders created earlier keep
     * the listener that was set when they were made, even if this field changes later.
     */
    var cartListener: CartListener? = null

    /**
     * Handler() with no argument uses the Looper of the thread that builds the adapter. This one
     * instance is shared by every holder except PlaceholderVH.
     */
    private val handler = Handler()
    private val relatedItems = ArrayList<BaseItem>()

    /**
     * The settings are read once, when the adapter is built. Config changes made later do not
     * reach this adapter, and a stable appInfo keeps onBindViewHolder's casts matching the holders
     * that were created.
     */
    private val appInfo = configProvider.config.settings.appInfo

    /**
     * Attach this to the grid's GridLayoutManager. It returns span sizes of 1 or 2, which fit a
     * two-column span count.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
        SpanLookup()

    override fun getItemViewType(position: Int): Int {
        // A null item, meaning a slot that is not loaded yet, is laid out as a product card. For
        // example, with showLargeCardsInCatalog true it becomes TYPE_PRODUCT.
        val item = getItem(position) ?: return getCardType()
        // Order matters: with category images hidden, a category becomes TYPE_CATEGORY_LIST even
        // when description and count are also hidden, so TYPE_CATEGORY_ROUND is reached only when
        // images are shown.
        return when {
            (!appInfo.isShowCategoryImage && item.type == Type.TYPE_CATEGORY) -> Type.TYPE_CATEGORY_LIST
            // Favourites do not keep their own view type. They take the product card type that
            // getCardType chooses.
            item.type == Type.TYPE_FAVOURITE -> getCardType()
            (!appInfo.isShowCategoryDescription && !appInfo.isShowCategoryItemsCount) && item.type == Type.TYPE_CATEGORY -> Type.TYPE_CATEGORY_ROUND
            else -> item.type
        }
    }

    /**
     * Converts the item's id with toLong. It returns -1 when the item or its id is null. Any
     * exception while reading or converting the id is logged and also gives -1.
     */
    override fun getItemId(position: Int): Long {
        try {
            val id = getItem(position)?.id
            if (id != null) {
                return id.toLong()
            }
        } catch (e: Exception) {
            Logger.d(TAG, e.message)
        }
        return -1L
    }

    /**
     * Some holder classes serve two layouts. CategoryVH handles the single-line and list category
     * layouts, and BaseCategoryVH handles the small and round ones. An unknown view type throws
     * IllegalArgumentException with no message.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): BaseVH {
        val inflater: LayoutInflater = LayoutInflater.from(viewGroup.context)
        val holder: View
        when (type) {
            Type.TYPE_CATEGORY -> {
                holder = inflater.inflate(R.layout.holder_category_singe_line, viewGroup, false)
                return CategoryVH(holder, handler, appInfo)
            }
            Type.TYPE_PRODUCT_COMPACT, Type.TYPE_FAVOURITE -> {
                holder = inflater.inflate(R.layout.holder_product_compact, viewGroup, false)
                return ProductVH(
                    holder,
                    handler,
                    listener,
                    cartListener,
                    appInfo,
                    configProvider
                )
            }
            Type.TYPE_PRODUCT_LARGE -> {
                holder = inflater.inflate(R.layout.holder_product_large, viewGroup, false)
                return ProductLargeVH(
                    holder,
                    handler,
                    listener,
                    cartListener,
                    appInfo,
                    configProvider
                )
            }
            Type.TYPE_PLACEHOLDER -> {
                holder = inflater.inflate(R.layout.holder_placeholder, viewGroup, false)
                return PlaceholderVH(holder, configProvider)
            }
            Type.TYPE_CATEGORY_SMALL -> {
                holder = inflater.inflate(R.layout.holder_category_small, viewGroup, false)
                return BaseCategoryVH(
                    holder,
                    handler,
                    appInfo
                )
            }
            Type.TYPE_PRODUCT_SMALL -> {
                holder = inflater.inflate(R.layout.holder_product_small, viewGroup, false)
                return BaseProductVH(
                    holder,
                    handler,
                    listener,
                    cartListener,
                    appInfo,
                    configProvider
                )
            }
            Type.TYPE_IMAGE -> {
                holder = inflater.inflate(R.layout.view_image_checkout, viewGroup, false)
                return ImageVH(holder, handler)
            }
            Type.TYPE_CATEGORY_LIST -> {
                holder = inflater.inflate(R.layout.holder_category_list, viewGroup, false)
                return CategoryVH(holder, handler, appInfo)
            }
            Type.TYPE_CATEGORY_ROUND -> {
                holder =
                    inflater.inflate(R.layout.holder_categoty_item_round, viewGroup, false)
                return BaseCategoryVH(
                    holder,
                    handler,
                    appInfo
                )
            }
            Type.TYPE_PRODUCT -> {
                holder = inflater.inflate(R.layout.holder_product, viewGroup, false)
                return ProductVH(
                    holder,
                    handler,
                    listener,
                    cartListener,
                    appInfo,
                    configProvider
                )
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(vh: BaseVH, position: Int) {
        // The type comes from getItemViewType, not from vh.itemViewType. Each cast below is valid
        // only while this mapping matches the holder classes chosen in onCreateViewHolder;
        // otherwise it fails with ClassCastException.
        val type = getItemViewType(position)
        val item = getItem(position)
        when (type) {
            Type.TYPE_CATEGORY -> (vh as CategoryVH).bind(item, type)
            Type.TYPE_CATEGORY_LIST -> (vh as CategoryVH).bind(item, type)
            Type.TYPE_CATEGORY_ROUND -> (vh as BaseCategoryVH).bind(item, type)
            // The holder gets the whole list as loaded at bind time, together with the position. A
            // new snapshot is built on every bind, and it is null when no list has been submitted.
            Type.TYPE_PRODUCT_COMPACT, Type.TYPE_FAVOURITE -> (vh as ProductVH).bind(
                item,
                currentList?.snapshot()?.toList(),
                position
            )
            Type.TYPE_PRODUCT -> (vh as ProductVH).bind(
                item,
                currentList?.snapshot()?.toList(),
                position
            )
            // The large card receives only its own item, with no list or position.
            Type.TYPE_PRODUCT_LARGE -> (vh as ProductLargeVH).bind(item)
            // The placeholder ignores the item at this position and binds the adapter's
            // relatedItems list.
            Type.TYPE_PLACEHOLDER -> (vh as PlaceholderVH).bind(relatedItems)
            Type.TYPE_CATEGORY_SMALL -> (vh as BaseCategoryVH).bind(item, type)
            Type.TYPE_PRODUCT_SMALL -> (vh as BaseProductVH).bind(
                item,
                currentList?.snapshot()?.toList(),
                position
            )
            // The image holder receives the same list snapshot and position as the product
            // holders.
            Type.TYPE_IMAGE -> {
                (vh as ImageVH).bind(
                    item,
                    currentList?.snapshot()?.toList(),
                    position
                )
            }
        }
    }

    /**
     * Example: showLargeCardsInCatalog false gives TYPE_PRODUCT_COMPACT, which takes one column in
     * SpanLookup.
     */
    private fun getCardType() =
        if (appInfo.showLargeCardsInCatalog) Type.TYPE_PRODUCT else Type.TYPE_PRODUCT_COMPACT

    // Compact product cards take one column, everything else spans the full row.
    private inner class SpanLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * An unloaded slot goes through getItemViewType too. With compact cards it gets 1 column,
         * and with large cards it gets 2. The explicit second branch returns the same value as
         * else.
         */
        override fun getSpanSize(position: Int): Int {
            return when (getItemViewType(position)) {
                Type.TYPE_PRODUCT_COMPACT, Type.TYPE_FAVOURITE -> 1
                Type.TYPE_PLACEHOLDER, Type.TYPE_PRODUCT_SMALL, Type.TYPE_IMAGE -> 2
                else -> 2
            }
        }
    }

    companion object {
        /**
         * Log tag used when getItemId catches an exception.
         */
        private const val TAG: String = "CatalogAdapter"
    }
}
