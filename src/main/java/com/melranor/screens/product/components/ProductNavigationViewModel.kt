package com.melranor.screens.product.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.shop_item.ShopItem
import com.melranor.screens.cart.item.CartInfo
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The product pager's model: the cart badge and the item of the current page.
 */
class ProductNavigationViewModel @Inject constructor(catalogRepository: CatalogRepository) : ViewModel() {
    val cartInfo: LiveData<CartInfo> = catalogRepository.cartInfo
    val shopItemData = MutableLiveData<ShopItem>()
    val loadingStatus = MutableLiveData<Boolean>()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Loads the item through the shop cache. The pager is hidden only until the first item arrives,
     * so swiping does not blank it.
     */
    fun getCachedItem(id: String) {
        if (shopItemData.value == null) loadingStatus.value = true
        compositeDisposable.add(
            ReferenceApplication.getInstance().shopCache.getShopItem(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { loadingStatus.value = false }
                .subscribe({ shopItemData.value = it }, { Logger.e(TAG, it.message, it) })
        )
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    companion object {
        private const val TAG = "ProductNavigationVM"
    }
}
