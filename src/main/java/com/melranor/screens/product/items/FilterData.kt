package com.melranor.screens.product.items

import com.melranor.api.serializable_items.shop_category.Filter
import com.melranor.api.serializable_items.shop_category.PriceRange
import java.io.Serializable

/**
 * Filter state of one catalog listing. The filter screen edits this same instance and sets
 * isApplyFilters; the catalog then stores it and reloads.
 */
class FilterData(
    var isShowFilters: Boolean = false,
    var isApplyFilters: Boolean = false,
    var filterings: Map<String, List<String>>? = null,
    var filtersCount: Int? = null,
    var isHasDiscount: Boolean? = null,
    var sortingTypePosition: Int? = null,
    var priceRange: PriceRange? = null,
    /** Whether the listing has discounted products, so the discount switch is offered. */
    var isDiscountAvailable: Boolean = false,
    /** The attribute filters offered for the listing; the chosen values go to filterings. */
    var filters: List<Filter>? = null
) : Serializable
