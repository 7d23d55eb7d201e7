/*
 * Drives a paged catalog or search list and a search-suggestion list for one screen. A single
 * CatalogDataSourceFactory is the hub: its sourceLiveData is switch-mapped into filters, counts,
 * subcategories, errors, names and request text. Each reload sets shared state in CatalogLoadData,
 * FiltersStorage or the factory, then invalidates the current data source so LivePagedListBuilder
 * builds a new one. The screen state in resultsType merges the boundary callback's outcome with
 * the data source's own loading flag and results type, while network suggestions and saved
 * requests merge into allPredictionItems. Rx work runs on the io scheduler and is held in
 * compositeDisposable until onCleared.
 */
package com.melranor.screens.catalog.components

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.search.PredictionData
import com.melranor.api.serializable_items.search.PredictionItem
import com.melranor.api.serializable_items.search.PredictionType
import com.melranor.api.serializable_items.search.SearchPredictions
import com.melranor.api.serializable_items.shop_info.ShopInfo
import com.melranor.api.storage.FilterType
import com.melranor.api.storage.FiltersStorage
import com.melranor.screens.cart.item.CartInfo
import com.melranor.screens.catalog.ResultsType
import com.melranor.screens.catalog.data_source.CatalogDataSource
import com.melranor.screens.catalog.data_source.CatalogDataSourceFactory
import com.melranor.screens.catalog.data_source.CatalogLoadData
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.screens.product.items.FilterData
import com.melranor.screens.search.items.SearchRequest
import com.melranor.utils.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import javax.inject.Inject

class CatalogViewModel @Inject constructor(private val catalogRepository: CatalogRepository) : AndroidViewModel(ReferenceApplication.getInstance()) {
    private val pagedListConfig: PagedList.Config
    private val executor: ExecutorService
    private val dataSourceFactory: CatalogDataSourceFactory
    private val compositeDisposable: CompositeDisposable
    private val _shopInfo = MutableLiveData<ShopInfo>()
    private val _resultsType = MutableLiveData<ResultsType>()
    /**
     * Raw suggestion rows from the latest updateSearchPredictions response, before saved requests
     * are appended.
     */
    private val predictionItems = MutableLiveData<List<PredictionItem>>()
    private val allRequests: LiveData<List<SearchRequest>>
    /**
     * Fed by three sources in init; whichever emits last decides the visible state.
     */
    val resultsType: MediatorLiveData<ResultsType>
    val allPredictionItems: MediatorLiveData<List<PredictionItem>>
    private val catalogDataSource: CatalogDataSource
    val filterDataLive: LiveData<FilterData>
    val baseItemData: LiveData<PagedList<BaseItem>>
    val filterCount: LiveData<Int>
    val subcategories: LiveData<List<BaseItem>>
    val error: LiveData<Throwable>
    val categoryName: LiveData<String?>
    val requestData: LiveData<String>

    fun getCartInfo(): LiveData<CartInfo> {
        return catalogRepository.cartInfo
    }

    fun getShopInfo(): LiveData<ShopInfo> {
        return _shopInfo
    }

    override fun onCleared() {
        super.onCleared()
        // Stopping the fetch executor and disposing subscriptions keeps page loads and Rx
        // callbacks from running against a cleared model.
        executor.shutdown()
        compositeDisposable.clear()
    }

    /**
     * Works in two modes: while no shop info is held it loads it from the app's shopCache and
     * stores it through the repository, otherwise it refreshes favourite flags and counts on the
     * already loaded products.
     */
    fun updateShopInfo() {
        if (_shopInfo.value == null) {
            val disposable =
                ReferenceApplication.getInstance().shopCache.getShopInfo().subscribeOn(Schedulers.io())
                    .subscribe(
                        { shopInfo: ShopInfo ->
                            _shopInfo.postValue(shopInfo)
                            // Runs on the io thread, which is why the LiveData above is set with
                            // postValue.
                            catalogRepository.insertShopInfo(shopInfo)
                        },
                        { throwable: Throwable -> Logger.e(CatalogViewModel::class.java.name, throwable.message) }
                    )
            compositeDisposable.add(disposable)
        } else {
            val completable: Completable = Completable.fromAction {
                // With placeholders enabled, unloaded positions come back as null, and the
                // BaseProduct check skips them.
                val list = baseItemData.value
                if (list != null) {
                    for (item in list) {
                        if (item is BaseProduct) {
                            val pi = catalogRepository.getItemByIdSimple(item.id)
                            // A product the repository no longer has is reset to not favourite
                            // with count 0. Items are changed in place and nothing is posted, so
                            // the screen shows the new values only when rows are rebound.
                            item.isFavourite = if (pi != null) pi.isFavourite else false
                            item.count = if (pi != null) pi.count else 0
                        }
                    }
                }
            }
            val disposable = completable
                .subscribeOn(Schedulers.io())
                .doOnError { throwable: Throwable -> Logger.e(CatalogViewModel::class.java.name, throwable.message) }
                .subscribe()

            compositeDisposable.add(disposable)
        }
    }

    fun updateWithoutSearch() {
        // Unlike startNewLoading, this clears the search state and leaves the factory's filterings
        // untouched.
        CatalogLoadData.clearSearchData()
        dataSourceFactory.sourceLiveData.value?.invalidate()
    }

    fun updateSortingPosition(position: Int) {
        // The position is stored before the reload is triggered.
        FiltersStorage.putPrefInt(FilterType.SORTING_POSITION, position)
        startNewLoading()
    }

    /**
     * Обновить хранилище для фильтров
     */
    fun updateStorageFromFilterData() {
        val filterData = filterDataLive.value
        if (filterData != null && filterData.isApplyFilters) {
            // The flag is cleared before storage is written, so calling again with the same
            // FilterData does nothing until the flag is set again.
            filterDataLive.value?.isApplyFilters = false
            FiltersStorage.updateFilterStorage(filterDataLive.value)
            startNewLoading()
        }
    }

    /**
     * Перезапуск загрузки, если фильтры изменились
     */
    fun updateIfNeeded() {
        if (isFilterDataChange()) {
            startNewLoading()
        }
    }

    /**
     * Запуск загрузки с подготовкой фильтров
     */
    fun startNewLoading() {
        // Copied onto the factory before invalidating so the next data source it creates gets the
        // current filterings; this is null while no filter data has arrived.
        dataSourceFactory.filterings = filterDataLive.value?.filterings
        dataSourceFactory.sourceLiveData.value?.invalidate()
    }

    /**
     * запрос подсказок на основании ключевого слова
     *
     * @param term ключевое слово
     */
    fun updateSearchPredictions(term: String?) {
        // Skips the request when the term equals the one already stored. The term is stored before
        // the response arrives, so a repeat of a failed term is not retried.
        if (CatalogLoadData.searchRequest == null || !CatalogLoadData.searchRequest!!.equals(
                term
            )
        ) {
            CatalogLoadData.searchRequest = term
            compositeDisposable.add(
                catalogRepository.getSearchPredictions(term)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { resultPredictions: List<SearchPredictions> ->
                            val itemList = ArrayList<PredictionItem>()
                            // Each group becomes a title row, its items and a separator; groups
                            // with 3 and 0 items give TITLE, 3 rows, SEPARATOR, TITLE, SEPARATOR,
                            // which is 7 rows.
                            for (predictions in resultPredictions) {
                                itemList.add(
                                    PredictionItem(
                                        PredictionType.TITLE,
                                        PredictionData(predictions.getTitle(getApplication<Application>()))
                                    )
                                )
                                val predictionItems = predictions.items
                                if (predictionItems != null) itemList.addAll(predictionItems)
                                itemList.add(PredictionItem(PredictionType.SEPARATOR))
                            }

                            // Posting triggers the mediator in init, which appends the saved
                            // requests.
                            this.predictionItems.postValue(itemList)
                        },
                        { throwable: Throwable -> Logger.e(TAG, throwable.message) }
                    )
            )
        }
    }

    /**
     * создание поискового запроса
     *
     * @param request ключевое слово
     */
    fun postSearchRequest(request: String) {
        CatalogLoadData.searchRequest = request
        // A new query searches all categories again, not the category last picked from the chips.
        CatalogLoadData.categoryIdSearch = null
        postSearchRequest()
    }

    private fun postSearchRequest() {
        // Marks search mode and invalidates, so the next data source loads search results.
        CatalogLoadData.isSearch = true
        dataSourceFactory.sourceLiveData.value?.invalidate()
    }

    fun deleteAllRequests() {
        compositeDisposable.add(
            Completable.fromAction { catalogRepository.deleteAllRequests() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { throwable: Throwable -> Logger.e(TAG, throwable.message) }
                .subscribe()
        )
    }

    /**
     * Keeps the current searchRequest and narrows the search to the given category.
     */
    fun updateCategory(id: String) {
        CatalogLoadData.isSearch = true
        CatalogLoadData.categoryIdSearch = id
        postSearchRequest()
    }


    /**
     * проверка изменился ли фильтр
     */
    private fun isFilterDataChange(): Boolean {
        // Compares the live filter data with the stored preferences; any difference means the list
        // is stale.
        val filterData = filterDataLive.value
        if (filterData?.isHasDiscount != FiltersStorage.getPrefBoolean(FilterType.HAS_DISCOUNT)) return true
        if (filterData?.sortingTypePosition != FiltersStorage.getPrefInt(FilterType.SORTING_POSITION))
            return true

        val minPrice = FiltersStorage.getPrefString(FilterType.MIN_PRICE)
        val maxPrice = FiltersStorage.getPrefString(FilterType.MAX_PRICE)
        // A null user price counts as unchanged; a user minimum of "100" against a stored "200"
        // returns true.
        val userMin = filterData?.priceRange?.userMin
        if (userMin != null && userMin != minPrice) return true
        val userMax = filterData?.priceRange?.userMax
        if (userMax != null && userMax != maxPrice) return true
        return false
    }

    /**
     * Builds the suggestion list: suggestion rows first, then, only when saved requests exist, a
     * TITLE_WITH_DELETE header and one REQUEST row per request. Seven suggestion rows and 2
     * requests give 10 rows; an empty or null request list adds no header.
     */
    private fun combineLatestData(
        firstPart: List<PredictionItem>?,
        secondPart: List<SearchRequest>?
    ): List<PredictionItem> {
        val result: MutableList<PredictionItem> = ArrayList()

        if (firstPart != null) {
            result.addAll(firstPart)
        }

        if (secondPart != null && secondPart.isNotEmpty()) {
            result.add(PredictionItem(PredictionType.TITLE_WITH_DELETE))
            val secondPartItems: MutableList<PredictionItem> = ArrayList(secondPart.size)
            for (request in secondPart) {
                secondPartItems.add(
                    PredictionItem(
                        PredictionType.REQUEST,
                        PredictionData(request.request)
                    )
                )
            }
            result.addAll(secondPartItems)
        }

        return result
    }

    /**
     * Turns the outcome of the first page load into a ResultsType and posts it into the private
     * LiveData merged into resultsType.
     */
    class FiltersBoundaryCallback(
        private val filterData: LiveData<FilterData>,
        private val liveData: MutableLiveData<ResultsType>
    ) :
        PagedList.BoundaryCallback<BaseItem>() {
        override fun onZeroItemsLoaded() {
            super.onZeroItemsLoaded()
            val filtersCount = filterData.value?.filtersCount
            // Active filters win over search state, so an empty result with 2 filters and a search
            // gives EMPTY_FILTERS. Otherwise an existing search gives EMPTY_SEARCH, search mode
            // without one gives INITIAL_SEARCH, and everything else gives EMPTY.
            if (filtersCount != null && filtersCount > 0) {
                liveData.postValue(ResultsType.EMPTY_FILTERS)
            } else if (CatalogLoadData.isSearchExist) {
                liveData.postValue(ResultsType.EMPTY_SEARCH)
            } else if (CatalogLoadData.isSearch) {
                liveData.postValue(ResultsType.INITIAL_SEARCH)
            } else {
                liveData.postValue(ResultsType.EMPTY)
            }
        }

        override fun onItemAtFrontLoaded(itemAtFront: BaseItem) {
            super.onItemAtFrontLoaded(itemAtFront)
            // Any first item means the list has content, whatever the filters.
            liveData.postValue(ResultsType.NORMAL)
        }
    }

    companion object {
        private const val TAG = "CatalogViewModel"
    }

    /**
     * Order of steps matters: the factory and executor must exist before the switchMaps and the
     * paged list builder that read them.
     */
    init {
        // Placeholders keep full list size; pages of 50 items load with the next fetch starting 20
        // items before the loaded end.
        pagedListConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setInitialLoadSizeHint(50)
            .setPageSize(50)
            .setPrefetchDistance(20)
            .build()

        executor = Executors.newSingleThreadExecutor()

        // The category id is read once here, so a later change to CatalogLoadData.categoryId does
        // not reach this factory.
        dataSourceFactory = CatalogDataSourceFactory(catalogRepository, CatalogLoadData.categoryId)

        compositeDisposable = CompositeDisposable()

        resultsType = MediatorLiveData()
        allRequests = catalogRepository.allRequests
        allPredictionItems = MediatorLiveData()

        catalogDataSource = dataSourceFactory.create() as CatalogDataSource
        filterDataLive =
            Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.filterDataLive }

        val firstLoadFiltersBoundaryCallback =
            FiltersBoundaryCallback(filterDataLive, _resultsType)
        this.baseItemData =
            LivePagedListBuilder(this.dataSourceFactory, this.pagedListConfig)
                .setFetchExecutor(this.executor).setBoundaryCallback(firstLoadFiltersBoundaryCallback)
                .build()

        filterCount = Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.filterCount }

        subcategories =
            Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.subcategories }

        error = Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.error }

        categoryName =
            Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.categoryName }

        requestData =
            Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.requestData }
        // Each of the two sources recombines with the latest value of the other; either may still
        // be null at first.
        allPredictionItems.addSource(predictionItems
        ) { pi: List<PredictionItem>? ->
            allPredictionItems.setValue(
                combineLatestData(
                    pi, allRequests.value
                )
            )
        }
        allPredictionItems.addSource<List<SearchRequest>>(allRequests
        ) { ai: List<SearchRequest>? ->
            allPredictionItems.setValue(
                combineLatestData(
                    predictionItems.value, ai
                )
            )
        }

        // The boundary callback posts here from the fetch thread; this relays its values on the
        // main thread.
        resultsType.addSource(_resultsType) { type: ResultsType? ->
            resultsType.setValue(type)
        }
        resultsType.addSource(
            Transformations.switchMap(
                dataSourceFactory.getSourceLiveData()
            ) { it.loading }
        ) { aBoolean: Boolean? ->
            if (aBoolean == true) resultsType.setValue(ResultsType.LOADING)
        }

        resultsType.addSource(
            Transformations.switchMap(
                dataSourceFactory.getSourceLiveData()
            ) { it.resultsType }
        ) { type: ResultsType? ->
            resultsType.setValue(
                type
            )
        }
    }
}
