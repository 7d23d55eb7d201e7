package com.melranor.screens.catalog

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.screens.catalog.components.CatalogViewModel
import com.melranor.screens.catalog.data_source.CatalogLoadData
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.utils.ChipUtils
import kotlinx.android.synthetic.main.fragment_catalog.*

/**
 * Shows the subcategories as chips above the list. In a search the chips are the categories of the
 * results, and a tap narrows the results to that category.
 */
class SubcategoriesObserver(private val fragment: CatalogFragment) : Observer<List<BaseItem>> {

    override fun onChanged(items: List<BaseItem>?) {
        if (fragment.view == null) return
        val appInfo = ReferenceApplication.getInstance().configProvider.config.settings.appInfo
        val isSearch = CatalogLoadData.isSearch
        val clickListener = if (isSearch) View.OnClickListener {
            ViewModelProviders.of(fragment).get(CatalogViewModel::class.java).updateCategory(it.tag as String)
        } else null
        ChipUtils.updateSubcategories(
            fragment.listCatalogItems, fragment.chipGroup, fragment.chipGroupScroll, items,
            if (isSearch) appInfo.chipsWithImagesSearch else appInfo.chipsWithImages,
            fragment, clickListener, GlideApp.with(fragment)
        )
    }
}
