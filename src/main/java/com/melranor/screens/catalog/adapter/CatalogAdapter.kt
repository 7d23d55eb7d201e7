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
import com.melranor.utils.Logger
import com.melranor7589.app.R

class CatalogAdapter(
    private val configProvider: ConfigProvider,
    private val listener: CatalogBottomNavigationListener? = null
) : PagedListAdapter<BaseItem, BaseVH>(BaseItemDiff.DIFF_CALLBACK) {

    /**
     * Holders receive this value when they are created, so setting it later does not reach holders
     * that already exist.
     */
    var cartListener: CartListener? = null

    /**
     * A Handler with no arguments binds to the constructing thread's Looper, so the adapter must
     * be created on a thread that has one; all holders share it.
     */
    private val handler = Handler()
    private val relatedItems = ArrayList<BaseItem>()

    /**
     * Read once here, so later config changes are not seen by this adapter.
     */
    private val appInfo = configProvider.config.settings.appInfo

    val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
        SpanLookup()

    override fun getItemViewType(position: Int): Int {
        // A null item is a paging placeholder for a row not loaded yet, so it gets the product
        // card type and is laid out like the rows around it.
        val item = getItem(position) ?: return getCardType()
        // Order matters: with category images hidden, type 1 becomes 10 even when description and
        // count are also hidden, so 12 is reached only when images are shown.
        return when {
            (!appInfo.isShowCategoryImage && item.type == 1) -> 10
            item.type == 7 -> getCardType()
            (!appInfo.isShowCategoryDescription && !appInfo.isShowCategoryItemsCount) && item.type == 1 -> 12
            else -> item.type
        }
    }

    override fun getItemId(position: Int): Long {
        try {
            val id = getItem(position)?.id
            if (id != null) {
                return id.toLong()
            }
        } catch (e: Exception) {
            Logger.d(TAG, e.message)
        }
        // Unloaded rows and ids that fail to convert all report -1.
        return -1L
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): BaseVH {
        val inflater: LayoutInflater = LayoutInflater.from(viewGroup.context)
        val holder: View
        when (type) {
            1 -> {
                holder = inflater.inflate(R.layout.holder_category_singe_line, viewGroup, false)
                return CategoryVH(holder, handler, appInfo)
            }
            4, 7 -> {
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
            2 -> {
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
            6 -> {
                holder = inflater.inflate(R.layout.holder_placeholder, viewGroup, false)
                return PlaceholderVH(holder, configProvider)
            }
            8 -> {
                holder = inflater.inflate(R.layout.holder_category_small, viewGroup, false)
                return BaseCategoryVH(
                    holder,
                    handler,
                    appInfo
                )
            }
            5 -> {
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
            9 -> {
                holder = inflater.inflate(R.layout.view_image_checkout, viewGroup, false)
                return ImageVH(holder, handler)
            }
            10 -> {
                holder = inflater.inflate(R.layout.holder_category_list, viewGroup, false)
                return CategoryVH(holder, handler, appInfo)
            }
            12 -> {
                holder =
                    inflater.inflate(R.layout.holder_categoty_item_round, viewGroup, false)
                return BaseCategoryVH(
                    holder,
                    handler,
                    appInfo
                )
            }
            11 -> {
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
        val type = getItemViewType(position)
        val item = getItem(position)
        // The type is recomputed with the same rules as in getItemViewType, so each cast matches
        // the holder built for that type; item may still be null here.
        when (type) {
            1 -> (vh as CategoryVH).bind(item, type)
            10 -> (vh as CategoryVH).bind(item, type)
            12 -> (vh as BaseCategoryVH).bind(item, type)
            4, 7 -> (vh as ProductVH).bind(
                item,
                currentList?.snapshot()?.toList(),
                position
            )
            11 -> (vh as ProductVH).bind(
                item,
                currentList?.snapshot()?.toList(),
                position
            )
            2 -> (vh as ProductLargeVH).bind(item)
            6 -> (vh as PlaceholderVH).bind(relatedItems)
            8 -> (vh as BaseCategoryVH).bind(item, type)
            5 -> (vh as BaseProductVH).bind(
                item,
                currentList?.snapshot()?.toList(),
                position
            )
            9 -> {
                (vh as ImageVH).bind(
                    item,
                    currentList?.snapshot()?.toList(),
                    position
                )
            }
        }
    }

    private fun getCardType() =
        if (appInfo.showLargeCardsInCatalog) 11 else 4

    // Compact product cards take one column, everything else spans the full row.
    private inner class SpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when (getItemViewType(position)) {
                4, 7 -> 1
                // A span of 2 fills the row only when the grid has two spans.
                6, 5, 9 -> 2
                else -> 2
            }
        }
    }

    companion object {
        private const val TAG: String = "CatalogAdapter"
    }
}
