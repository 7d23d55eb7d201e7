/*
 * Turns a list of catalog items into RecyclerView rows, picking a category, product, image or
 * placeholder layout from each item's type and the app's display settings. getItemViewType makes
 * that choice, and the same result drives holder creation, binding and the grid span lookup, so
 * all three always agree. submitList hands the list to ListAdapter's diffing and also keeps a
 * plain copy, which product and image holders receive along with their position. Related items
 * arrive separately through setRelatedItems and are only ever given to the placeholder holder.
 */
package com.melranor.screens.catalog.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter

import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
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

class CatalogListAdapter(private val configProvider: ConfigProvider, private val listener: CatalogBottomNavigationListener? = null) : ListAdapter<BaseItem, BaseVH>(BaseItemDiff.DIFF_CALLBACK) {

    /**
     * A single handler is created on the thread that builds the adapter, and every holder that
     * takes a handler shares it.
     */
    private val handler: Handler = Handler()
    /**
     * Plain copy of the last submitted list. It changes as soon as submitList is called, while
     * ListAdapter's own list changes only when its background diff finishes.
     */
    private val items: MutableList<BaseItem> = mutableListOf()
    /**
     * Read once when the adapter is built. The view-type choice and every holder use this same
     * instance.
     */
    private val appInfo = configProvider.config.settings.appInfo

    /**
     * Holders get this value when they are created. It must be set before product rows are made,
     * because holders built earlier keep whatever they were given, possibly null.
     */
    var cartListener: CartListener? = null

    private val relatedItems: MutableList<BaseItem> = mutableListOf()

    // Categories switch to the list or round layout and vertical products to large or compact cards, depending on app settings.
    override fun getItemViewType(position: Int): Int {
        // A null item yields TYPE_NULL, which onCreateViewHolder rejects by throwing. For example,
        // a favourite with showLargeCardsInCatalog on becomes TYPE_PRODUCT, and with it off
        // becomes TYPE_PRODUCT_COMPACT.
        return getItem(position)?.run {
            when {
                // The image check comes first, so a category with images hidden always gets the
                // list layout, even when description and count are also hidden.
                !appInfo.isShowCategoryImage && type == Type.TYPE_CATEGORY -> Type.TYPE_CATEGORY_LIST
                type == Type.TYPE_FAVOURITE -> {
                    if (appInfo.showLargeCardsInCatalog) Type.TYPE_PRODUCT
                    else Type.TYPE_PRODUCT_COMPACT
                }
                (!appInfo.isShowCategoryDescription && !appInfo.isShowCategoryItemsCount && type == Type.TYPE_CATEGORY) -> Type.TYPE_CATEGORY_ROUND
                else -> type
            }
        } ?: Type.TYPE_NULL
    }

    /**
     * Any exception while reading or converting the id is logged and turned into -1.
     */
    override fun getItemId(position: Int): Long {
        return try {
            getItem(position).id.toLong()
        } catch (e: Exception) {
            Logger.d(TAG, e.message)
            -1
        }
    }

    /**
     * The parent call comes first, then the copy is cleared before refilling. A null list
     * therefore leaves the copy empty rather than stale.
     */
    override fun submitList(list: MutableList<BaseItem>?) {
        super.submitList(list)
        items.clear()
        list?.let { items.addAll(it) }
    }

    /**
     * Compact and standard products share ProductVH but use different layouts. Any type not listed
     * here, TYPE_NULL included, throws.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): BaseVH {
        val inflater = LayoutInflater.from(viewGroup.context)
        return when (type) {
            Type.TYPE_CATEGORY -> CategoryVH(inflater.inflate(R.layout.holder_category_singe_line, viewGroup, false), handler, appInfo)
            Type.TYPE_CATEGORY_SMALL -> BaseCategoryVH(inflater.inflate(R.layout.holder_category_small, viewGroup, false), handler, appInfo)
            Type.TYPE_CATEGORY_LIST -> CategoryVH(inflater.inflate(R.layout.holder_category_list, viewGroup, false), handler, appInfo)
            Type.TYPE_CATEGORY_ROUND -> BaseCategoryVH(inflater.inflate(R.layout.holder_categoty_item_round, viewGroup, false), handler, appInfo)
            Type.TYPE_PRODUCT_SMALL -> BaseProductVH(inflater.inflate(R.layout.holder_product_small, viewGroup, false), handler, listener, cartListener, appInfo, configProvider)
            Type.TYPE_IMAGE -> ImageVH(inflater.inflate(R.layout.view_image_checkout, viewGroup, false), handler)
            Type.TYPE_PLACEHOLDER -> PlaceholderVH(inflater.inflate(R.layout.holder_placeholder, viewGroup, false), configProvider)
            Type.TYPE_PRODUCT_COMPACT, Type.TYPE_FAVOURITE -> ProductVH(inflater.inflate(R.layout.holder_product_compact, viewGroup, false), handler, listener, cartListener, appInfo, configProvider)
            Type.TYPE_PRODUCT -> ProductVH(inflater.inflate(R.layout.holder_product, viewGroup, false), handler, listener, cartListener, appInfo, configProvider)
            Type.TYPE_PRODUCT_LARGE -> ProductLargeVH(inflater.inflate(R.layout.holder_product_large, viewGroup, false), handler, listener, cartListener, appInfo, configProvider)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * The type is recomputed here so each cast matches the holder class that onCreateViewHolder
     * made for the same type. Category holders receive the type so one holder class can serve two
     * layouts.
     */
    override fun onBindViewHolder(vh: BaseVH, position: Int) {
        val viewType = getItemViewType(position)
        val baseItem: BaseItem? = getItem(position)

        when (viewType) {
            Type.TYPE_CATEGORY, Type.TYPE_CATEGORY_LIST -> (vh as CategoryVH).bind(baseItem, viewType)
            Type.TYPE_PRODUCT_COMPACT, Type.TYPE_FAVOURITE, Type.TYPE_PRODUCT -> (vh as ProductVH).bind(baseItem, items, position)
            Type.TYPE_PRODUCT_SMALL -> (vh as BaseProductVH).bind(baseItem, items, position)
            Type.TYPE_IMAGE -> (vh as ImageVH).bind(baseItem, items, position)
            Type.TYPE_PLACEHOLDER ->(vh as PlaceholderVH).bind(relatedItems)
            Type.TYPE_CATEGORY_SMALL, Type.TYPE_CATEGORY_ROUND -> (vh as BaseCategoryVH).bind(baseItem, viewType)
            Type.TYPE_PRODUCT_LARGE -> (vh as ProductLargeVH).bind(baseItem)
        }
    }

    /**
     * The related items are copied into this adapter's own list, so later changes to the caller's
     * list do not show up until this method is called again.
     */
    fun setRelatedItems(relatedItems: List<BaseItem>) {
        this.relatedItems.clear()
        this.relatedItems.addAll(relatedItems)
        // Only the last row is redrawn, which assumes the placeholder, the only holder
        // bound to relatedItems, sits at the end.
        notifyItemChanged(this.itemCount - 1)
    }

    /**
     * The caller must attach this lookup to the GridLayoutManager for compact cards to take a
     * single column.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup = SpanLookup()

    // Compact product cards take one column; everything else spans the full row.
    private inner class SpanLookup : GridLayoutManager.SpanSizeLookup() {
        // Compact cards return 1 and all other rows return 2. With a span count of 2, two compact
        // cards sit side by side and every other row fills the width.
        override fun getSpanSize(position: Int): Int {
            return when (getItemViewType(position)) {
                Type.TYPE_PRODUCT -> 2
                Type.TYPE_PRODUCT_COMPACT, Type.TYPE_FAVOURITE -> 1
                else -> 2
            }
        }

    }

    companion object {
        /**
         * Tag passed to Logger when getItemId fails.
         */
        private const val TAG = "CatalogListAdapter"
    }
}
