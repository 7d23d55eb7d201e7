package com.melranor.screens.history.common.components

import androidx.lifecycle.ViewModel
import com.melranor.api.responses.OrderResponse
import com.melranor.screens.catalog.components.CatalogRepository
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Repeats a past order: its items go into the cart with the ordered counts.
 */
class OrderViewModel @Inject constructor(
    private val catalogRepository: CatalogRepository
) : ViewModel() {

    fun repeatOrder(order: OrderResponse.Order): Completable = Completable.fromAction {
        order.items?.filter { it.shopItem != null }?.forEach { catalogRepository.saveBaseProduct(it) }
    }.subscribeOn(Schedulers.io())
}
