/*
 * Feeds a paged list with blocking repository calls on the paging thread. await() turns each
 * Single into a value or a thrown cause. loadInitial reads CatalogLoadData to pick a category
 * load, a category chosen among search results, or a text search. It then records shopCategory,
 * searchQuery, isCategories and total, which loadAfter uses to fetch further pages by offset. Side
 * data, such as subcategory chips, the category name, the search text, the filter state and
 * errors, goes out through the LiveData fields with postValue. withFilters() adds the stored
 * sorting, discount and price settings and the filterings to every request.
 */
package com.melranor.screens.catalog.data_source

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.melranor.api.method_parameters.GetFiltersParamExtra
import com.melranor.api.serializable_items.shop_category.ShopCategory
import com.melranor.api.serializable_items.shop_item.SortingType
import com.melranor.api.storage.FilterType
import com.melranor.api.storage.FiltersStorage
import com.melranor.screens.catalog.ResultsType
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.CategoryData
import com.melranor.screens.catalog.item.CategoryItem
import com.melranor.screens.product.items.FilterData
import com.melranor.screens.search.items.SearchRequest
import com.melranor.utils.Logger
import com.melranor.utils.RequestCodes
import io.reactivex.Single

/**
 * Pages one catalog listing: a category (its subcategories or products), a search, or the
 * products of a category chosen among the search results. Keys are item offsets. What is loaded
 * is read from CatalogLoadData at the first load; filters and sorting come from FiltersStorage.
 */
class CatalogDataSource(
    private val repository: CatalogRepository,
    private val categoryId: String?,
    private val filterings: Map<String, List<String>>?
) : PageKeyedDataSource<Int, BaseItem>() {

    val filterDataLive = MutableLiveData<FilterData>()
    val filterCount = MutableLiveData<Int>()
    val subcategories = MutableLiveData<List<BaseItem>>()
    val error = MutableLiveData<Throwable>()
    val categoryName = MutableLiveData<String?>()
    val requestData = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    /**
     * This source posts only NORMAL, and only when the first page has items.
     */
    val resultsType = MutableLiveData<ResultsType>()

    /**
     * Set at the first load; when the response has no category, it is built from categoryId.
     */
    private var shopCategory: ShopCategory? = null
    /**
     * Non-null only for a plain text search, which makes loadAfter search again instead of calling
     * loadMore.
     */
    private var searchQuery: String? = null
    /**
     * Decided by the first item of the first page. It is passed to loadMore and keeps filters
     * hidden on category lists.
     */
    private var isCategories = false
    /**
     * The item count used to decide when paging stops.
     */
    private var total = 0

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, BaseItem>) {
        loading.postValue(true)
        val isSearch = CatalogLoadData.isSearch
        try {
            val data = loadFirstPage(isSearch, GetFiltersParamExtra(0, params.requestedLoadSize).withFilters())
            val items = data.baseItems.orEmpty()
            shopCategory = data.shopCategory ?: categoryId?.let { ShopCategory(it) }
            isCategories = items.firstOrNull() is CategoryItem
            // A short page is the whole list, whatever total the server reported.
            total = if (items.size < params.requestedLoadSize) items.size else maxOf(data.totalCount, items.size)
            // An empty or missing title leaves the posted name unchanged.
            data.shopCategory?.title?.let { if (it.isNotEmpty()) categoryName.postValue(it) }
            // A search posts its chips from loadSearchCategories instead.
            if (!isSearch) subcategories.postValue(data.subcategoryItems.orEmpty())
            postFilterData(data, items)
            if (items.isNotEmpty()) resultsType.postValue(ResultsType.NORMAL)
            // Leading placeholders are 0 and the previous key is null, so loadBefore is never
            // called. The next key is the item count, for example 20 when 20 of 120 are loaded.
            callback.onResult(items, 0, total, null, if (total > items.size) items.size else null)
        } catch (e: Throwable) {
            // The list is left unloaded; a reload from the error screen makes a new source.
            error.postValue(Logger.logThrowable(TAG, e, RequestCodes.INIT_LOAD))
        }
        // Placed after the try and catch, so loading is cleared on failure too.
        loading.postValue(false)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, BaseItem>) {
        try {
            // Each page is requested with the filters and sorting in FiltersStorage at the moment
            // of the call.
            val extra = GetFiltersParamExtra(params.key, params.requestedLoadSize).withFilters()
            val query = searchQuery
            val data = if (query != null) search(query, extra) else repository.loadMore(shopCategory, true, extra, isCategories).await()
            val items = data.baseItems.orEmpty()
            // For example, key 20 with 20 items gives 40. Paging stops on an empty page or once
            // next reaches total.
            val next = params.key + items.size
            callback.onResult(items, if (items.isEmpty() || next >= total) null else next)
        } catch (e: Throwable) {
            // On failure the callback is not called; only the error is posted.
            error.postValue(Logger.logThrowable(TAG, e, RequestCodes.INIT_LOAD))
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, BaseItem>) {}

    private fun loadFirstPage(isSearch: Boolean, extra: GetFiltersParamExtra): CategoryData {
        val query = CatalogLoadData.searchRequest
        val searchCategoryId = CatalogLoadData.categoryIdSearch
        if (!isSearch) return repository.loadInitial(categoryId, true, extra).await()
        // A search without text returns an empty page, so total is 0.
        if (query.isNullOrEmpty()) return CategoryData()
        requestData.postValue(query)
        // Chips load before the results, using the chosen search category or, when none is chosen,
        // the listing's own category.
        loadSearchCategories(query, searchCategoryId ?: categoryId)
        // With a category chosen among the results, searchQuery stays null, so later pages come
        // from loadMore.
        if (searchCategoryId != null) return repository.loadInitialSearch(searchCategoryId, true, extra).await()
        searchQuery = query
        // Only plain text searches are saved to the history.
        saveRequest(query)
        return search(query, extra)
    }

    private fun search(query: String, extra: GetFiltersParamExtra): CategoryData {
        val response = repository.postSearchRequest(query, extra).await()
        return CategoryData().apply {
            baseItems = repository.makeBaseItemsForShopItems(response.shopItems.orEmpty(), true, false)
            priceRange = response.priceRange
            setHasDiscount(response.hasDiscount)
            totalCount = response.totalCount
            filters = response.filters
        }
    }

    /**
     * A failed chip load posts an empty list instead of failing the page.
     */
    private fun loadSearchCategories(query: String, defaultCategoryId: String?) {
        try {
            subcategories.postValue(repository.loadSearchCategories(query, defaultCategoryId).await())
        } catch (e: Throwable) {
            Logger.e(TAG, e.message)
            subcategories.postValue(emptyList())
        }
    }

    private fun saveRequest(query: String) {
        try {
            // The query is inserted only when no stored request has the same text.
            if (repository.getRequest(query) == null) repository.insertRequest(SearchRequest(query))
        } catch (e: Exception) {
            Logger.e(TAG, e.message, e)
        }
    }

    private fun postFilterData(data: CategoryData, items: List<BaseItem>) {
        val filterData = FilterData(
            filterings = filterings,
            isHasDiscount = FiltersStorage.getPrefBoolean(FilterType.HAS_DISCOUNT),
            sortingTypePosition = FiltersStorage.getPrefInt(FilterType.SORTING_POSITION),
            priceRange = data.priceRange,
            isDiscountAvailable = data.isHasDiscount,
            filters = data.filters
        )
        // User bounds are attached only when the server sent a price range.
        filterData.priceRange?.let {
            it.userMin = FiltersStorage.getPrefString(FilterType.MIN_PRICE)
            it.userMax = FiltersStorage.getPrefString(FilterType.MAX_PRICE)
        }
        // One point for each filter with chosen values, one for the discount, and one for any
        // price bound. For example, color and size, discount on and a minimum of 100 give 4.
        var count = filterings?.size ?: 0
        if (filterData.isHasDiscount == true) count++
        if (!FiltersStorage.getPrefString(FilterType.MIN_PRICE).isNullOrEmpty() ||
            !FiltersStorage.getPrefString(FilterType.MAX_PRICE).isNullOrEmpty()) count++
        filterData.filtersCount = count
        // Filters are offered for product lists, and kept while they empty a list.
        filterData.isShowFilters = (items.isNotEmpty() && !isCategories) || count > 0
        filterDataLive.postValue(filterData)
        filterCount.postValue(count)
    }

    private fun GetFiltersParamExtra.withFilters(): GetFiltersParamExtra = apply {
        // The stored position is mapped to a sorting type, and its name is sent.
        sorting = SortingType.getSortingTypeByPos(FiltersStorage.getPrefInt(FilterType.SORTING_POSITION)).name
        // When the discount is off, null is sent rather than false.
        hasDiscount = if (FiltersStorage.getPrefBoolean(FilterType.HAS_DISCOUNT)) true else null
        // An unparsable stored value, such as "abc", gives a null bound.
        minPrice = FiltersStorage.getPrefString(FilterType.MIN_PRICE)?.toDoubleOrNull()
        maxPrice = FiltersStorage.getPrefString(FilterType.MAX_PRICE)?.toDoubleOrNull()
        filters = filterings
    }

    /**
     * blockingGet wraps checked throwables in a RuntimeException; the original is rethrown so that
     * a connection error still reaches the no-connection screen.
     */
    private fun <T> Single<T>.await(): T = try {
        blockingGet()
    } catch (e: RuntimeException) {
        // Only a plain RuntimeException that has a cause is unwrapped. Subclasses, and wrappers
        // without a cause, are rethrown as they are.
        throw e.cause?.takeIf { e.javaClass == RuntimeException::class.java } ?: e
    }

    companion object {
        private const val TAG = "CatalogDataSource"
    }
}
