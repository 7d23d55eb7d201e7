/*
 * Keeps the accumulated order history in orders and fetches further pages of LIMIT orders from
 * ApiClient, using the count already held as the offset. Each request sets loadingStatus to true
 * while it runs and false at the end. On failure, error receives what Logger.logThrowable returns
 * for the caller's reqCode. onCleared disposes any request still running.
 */
package com.melranor.screens.history.list.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.api.ApiClient
import com.melranor.api.responses.OrderResponse
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The order history, a page at a time; each load appends the next page.
 */
class OrdersListViewModel @Inject constructor() : ViewModel() {

    companion object {
        private const val TAG = "OrdersListViewModel"
        private const val LIMIT = 20
    }

    private val compositeDisposable = CompositeDisposable()

    private val _orders = MutableLiveData<List<OrderResponse.Order>>()
    val orders: LiveData<List<OrderResponse.Order>> get() = _orders

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    var hasMore = false
        private set

    fun load(reqCode: Int) {
        // The offset is the number of orders held when the call starts. For example, after two
        // full pages of 20 it asks from offset 40.
        val loaded = _orders.value ?: emptyList()
        compositeDisposable.add(ApiClient.getInstance().getOrdersHistory(loaded.size, LIMIT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({
                val page = it.orders ?: emptyList()
                // A page shorter than LIMIT marks the end. A page of exactly 20 sets hasMore even
                // if nothing follows; the next load then returns an empty page and clears the
                // flag.
                hasMore = page.size == LIMIT
                // Builds a new list so observers get a new value. It is set after hasMore, so the
                // fragment reads the matching flag.
                _orders.value = loaded + page
            }, { _error.value = Logger.logThrowable(TAG, it, reqCode) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
