/*
 * Holds the state of one product page as LiveData for ProductFragment. load chains the cached shop
 * item with its stored product, and loads related items and, when enabled, the stock balance. All
 * work runs on the io scheduler, and results are posted on the main thread. Setting itemId
 * switches which stored row storedProduct follows. All subscriptions share one
 * CompositeDisposable, which is cleared on each new load and in onCleared.
 */
package com.melranor.screens.product.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.melranor.ReferenceApplication
import com.melranor.api.ApiClient
import com.melranor.api.serializable_items.shop_item.ShopItem
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.utils.Logger
import com.melranor.utils.RequestCodes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * One product page: the item, its card (cart count and favourite), related products and stock.
 */
class ProductViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {
    val shopItem = MutableLiveData<ShopItem>()
    val product = MutableLiveData<BaseProduct>()
    val relatedItems = MutableLiveData<List<BaseItem>>()
    val balance = MutableLiveData<Int>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()
    private val compositeDisposable = CompositeDisposable()
    private val itemId = MutableLiveData<String>()

    /** The stored row of the shown product, to follow changes made on other screens. */
    val storedProduct: LiveData<BaseProduct> = Transformations.switchMap(itemId) { repository.getProductFromStorage(it) }

    /** Loads the item once; another id (a chosen modification) replaces what is shown. */
    fun load(id: String) {
        // With item A loaded, load("A") returns at once while load("B") goes ahead. After a failed
        // first load, shopItem is null, so the same id loads again.
        if (shopItem.value != null && itemId.value == id) return
        // Drops requests still running for the previous id, so their late results cannot overwrite
        // the new item.
        compositeDisposable.clear()
        itemId.value = id
        // Cleared, so the fragment's storedProduct observer waits for the new product instead of
        // changing the old one.
        product.value = null
        val appInfo = ReferenceApplication.getInstance().configProvider.config.settings.appInfo
        loading.value = true
        compositeDisposable.add(
            ReferenceApplication.getInstance().shopCache.getShopItem(id)
                .flatMap { item -> repository.getProductById(item).map { Pair(item, it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { loading.value = false }
                .subscribe({
                    // The item is set before the product, so the fragment draws the page before
                    // the card.
                    shopItem.value = it.first
                    product.value = it.second
                }, { error.value = Logger.logThrowable(TAG, it, RequestCodes.INIT_LOAD) })
        )
        // No related products is reported as an error: the block stays hidden.
        compositeDisposable.add(
            repository.getRelatedItems(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ relatedItems.value = it }, { relatedItems.value = emptyList() })
        )
        // When availability is off, balance is never set.
        if (appInfo.showAvailability) compositeDisposable.add(
            ApiClient.getInstance().getItemBalance(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ balance.value = it.response?.count }, { Logger.e(TAG, it.message, it) })
        )
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    companion object {
        private const val TAG = "ProductViewModel"
    }
}
