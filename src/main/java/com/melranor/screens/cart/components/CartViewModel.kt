/*
 * Keeps the cart screen's state: it loads cart items from the catalog repository, applies or
 * removes a promo code, and exposes items, related items, loading state, promo result and errors
 * as LiveData. The cart stream fills the shared order, and the promo request then sends that order
 * to the repository. A successful promo response rewrites stored prices through updatePrices. On a
 * stream's first emission, a stored promo may be re-applied before the items are posted. Most work
 * runs on io threads, so results are posted to LiveData rather than set directly.
 */
package com.melranor.screens.cart.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.api.method_parameters.UserOrder
import com.melranor.api.responses.PromoResponse
import com.melranor.api.serializable_items.shop_info.ShopInfo
import com.melranor.screens.cart.item.CartInfo
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.utils.Logger
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class CartViewModel @Inject constructor(private val repository: CatalogRepository) : ViewModel() {
    companion object {
        private const val TAG = "CartViewModel"
    }

    private val compositeDisposable = CompositeDisposable()
    /**
     * Stays null until the first cart emission, which marks the first load; afterwards it holds
     * the last cart info, whose priceWithPromo updatePrices compares against.
     */
    private var cartInfoForUpdate: CartInfo? = null
    /**
     * Shared request body: setOrderItems and setOrderPrice fill it, and applyPromo sends it as is.
     */
    private val order = UserOrder()
    /**
     * Keeps the last non-empty code, so calling applyPromo with no code re-sends it.
     */
    private var currentPromo: String? = null
    /**
     * Passed to Logger.logThrowable when a promo request fails.
     */
    private var reqCode: Int = 0

    private val _relatedItems = MutableLiveData<List<BaseItem>>()
    private val _cartItems = MutableLiveData<List<BaseProduct>>()
    private val _loadingStatus = MutableLiveData<Boolean>()
    @Volatile
    private var postedLoadingStatus: Boolean? = null
    private val _promoSuccess = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<Throwable>()

    val relatedItems: LiveData<List<BaseItem>>
        get() = _relatedItems

    val cartItems: LiveData<List<BaseProduct>>
        get() = _cartItems

    val loadingStatus: LiveData<Boolean>
        get() = _loadingStatus

    val cartInfo: LiveData<CartInfo>
        get() = repository.getCartInfo()

    val shopInfo: LiveData<ShopInfo>
        get() = repository.getShopInfo()

    val promoSuccess: LiveData<Boolean>
        get() = _promoSuccess

    val error: LiveData<Throwable>
        get() = _error

    fun init(hasPromo: Boolean, reqCode: Int) {
        this.reqCode = reqCode

        compositeDisposable.add(
            repository.allCartItems
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { setLoadingStatus(true) }
                .subscribe(
                    { t: List<BaseProduct> ->
                        t.forEach { it.tags = repository.getTagsForKey(it.key) }
                        // The order is rebuilt on each emission, so a later promo request uses the
                        // current counts and prices.
                        setOrderItems(t)
                        // Read before the branches but stored only at the end, so
                        // cartInfoForUpdate is still null while the first-load branch is chosen.
                        val cartInfo = repository.getSimpleCartInfo()

                        // The stored promo is only re-applied on the first load
                        if (cartInfoForUpdate == null) {
                            if (hasPromo)
                                // Items are not posted here; applyCurrentPromo posts them, after
                                // prices are updated when a promo is stored.
                                applyCurrentPromo(t)
                            else {
                                setLoadingStatus(false)
                                _cartItems.postValue(t)
                            }
                        } else {
                            setLoadingStatus(false)
                            _cartItems.postValue(t)
                        }

                        cartInfoForUpdate = cartInfo
                    },
                    {
                        Logger.e(TAG, it.message, it)
                        setLoadingStatus(false)
                    }
                )
        )
        // Uses value, not postValue, so init must be called on the main thread.
        _promoSuccess.value = false
    }

    fun updateRelatedItems() {
        compositeDisposable.add(
            repository.relatedItemsForCart
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items -> _relatedItems.value = items }, { Logger.e(TAG, it.message, it) })
        )
    }

    /**
     * A null or empty promo keeps currentPromo; the cartItems argument is posted only after prices
     * are updated.
     */
    fun applyPromo(promo: String? = null, cartItems: List<BaseProduct>? = null) {
        if (promo != null && promo.isNotEmpty())
            currentPromo = promo

        compositeDisposable.add(
            repository.applyPromo(currentPromo, order)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { setLoadingStatus(true) }
                .subscribe({ response: PromoResponse? ->
                    if (response?.userOrder?.items != null)
                        // The cart items passed in are re-posted only on this path.
                        updatePrices(currentPromo, response, cartItems)
                    else {
                        // A response without order items counts as a rejected promo, so both the
                        // stored code and the promo price are cleared.
                        removePromo()
                        setLoadingStatus(false)
                    }

                    // Posting null clears any error the screen showed earlier.
                    _error.postValue(null)
                },
                    { it ->
                        _error.postValue(Logger.logThrowable(TAG, it, reqCode))
                        removePromo()
                        setLoadingStatus(false)
                    })
        )
    }

    private fun updatePrices(promo: String?, response: PromoResponse, cartItem: List<BaseProduct>?) {
        // Computed before the update. If the stored promo price is 90.0 and the response price is
        // 85.0, this is true; if both are 90.0, it is false. With no first load yet, null != 85.0
        // makes it true.
        val promoSuccessStatus = cartInfoForUpdate?.priceWithPromo != response.userOrder.price
        compositeDisposable.add(
            Completable
                .fromAction {
                    val cartUpdated =
                        repository.updatePrices(response.userOrder.items, promo, response.userOrder.price, true, true)
                    if (cartItem != null)
                        _cartItems.postValue(cartItem)
                    // Success needs both a changed price and a repository update that reports
                    // true.
                    _promoSuccess.postValue(promoSuccessStatus && cartUpdated)
                }
                .doAfterTerminate { setLoadingStatus(false) }
                .subscribe()
        )
    }

    private fun applyCurrentPromo(cartItems: List<BaseProduct>?) {
        compositeDisposable.add(
            Completable
                .fromAction {
                    // The promo saved with the cart decides whether the promo request is repeated
                    // on the first load.
                    val promo = repository.getSimpleCartInfo()?.promo
                    if (promo != null)
                        applyPromo(promo, cartItems)
                    else {
                        setLoadingStatus(false)
                        _cartItems.postValue(cartItems)
                    }
                }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { setLoadingStatus(true) }
                .subscribe()
        )
    }

    /**
     * Unlike removePromo, this keeps the stored code and zeroes only the promo price; the
     * synchronous value write requires the main thread.
     */
    fun removePromoPrice() {
        _promoSuccess.value = false
        compositeDisposable.add(
            Completable
                .fromAction {
                    val cartInfo = repository.getSimpleCartInfo()
                    cartInfo.priceWithPromo = 0.0
                    repository.updateCartInfo(cartInfo)
                }
                .doOnError { Logger.e(TAG, it.message, it) }
                .subscribeOn(Schedulers.io())
                .subscribe()
        )
    }

    fun setOrderPrice(price: Double) {
        order.price = price
    }

    private fun setOrderItems(items: List<BaseProduct>) {
        // Maps each product to its id, count and priceD, the only fields the order carries.
        order.items = items.map {
            UserOrder.Item(
                it.id,
                it.count,
                it.priceD
            )
        }
    }

    private fun setLoadingStatus(status: Boolean) {
        // Posts only when the value differs from the last posted one, which the main thread may not
        // have applied yet. postValue is used because most callers run off the main thread.
        if (status != postedLoadingStatus) {
            postedLoadingStatus = status
            _loadingStatus.postValue(status)
        }
    }

    private fun removePromo() {
        // Called from io callbacks, so the blocking repository calls stay off the main thread.
        val ci = repository.getSimpleCartInfo()
        ci.priceWithPromo = 0.0
        ci.promo = null
        repository.updateCartInfo(ci)
        _promoSuccess.postValue(false)
    }

    override fun onCleared() {
        super.onCleared()
        // clear, unlike dispose, stops every subscription but leaves the container usable.
        compositeDisposable.clear()
    }
}
