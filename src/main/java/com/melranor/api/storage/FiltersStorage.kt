/*
 * Reads and writes the catalog's sorting and filter choices in SharedPreferences, keyed by
 * FilterType names. While preferences is unset, every write does nothing and every read returns
 * its default of 0, false or null.
 */
package com.melranor.api.storage

import android.content.SharedPreferences
import com.melranor.screens.product.items.FilterData

/**
 * The catalog's stored sorting and filters; preferences is set by the application at start.
 */
object FiltersStorage {
    var preferences: SharedPreferences? = null

    fun putPrefInt(key: FilterType, value: Int) {
        preferences?.edit()?.putInt(key.name, value)?.apply()
    }

    fun getPrefInt(key: FilterType): Int = preferences?.getInt(key.name, 0) ?: 0

    fun getPrefBoolean(key: FilterType): Boolean = preferences?.getBoolean(key.name, false) ?: false

    fun getPrefString(key: FilterType): String? = preferences?.getString(key.name, null)

    /**
     * Saves a whole FilterData at once. A null or false discount flag stores false, a missing
     * sorting position stores 0, and a missing price bound stores null, which removes that key.
     */
    fun updateFilterStorage(filterData: FilterData?) {
        filterData ?: return
        preferences?.edit()
            ?.putBoolean(FilterType.HAS_DISCOUNT.name, filterData.isHasDiscount == true)
            ?.putInt(FilterType.SORTING_POSITION.name, filterData.sortingTypePosition ?: 0)
            ?.putString(FilterType.MIN_PRICE.name, filterData.priceRange?.userMin)
            ?.putString(FilterType.MAX_PRICE.name, filterData.priceRange?.userMax)
            ?.apply()
    }
}
