package com.melranor.screens.checkout.components

import androidx.lifecycle.ViewModel
import com.melranor.screens.catalog.components.CatalogRepository
import javax.inject.Inject

/**
 * Created once per success screen: the order is placed, so the cart is emptied (favourites stay).
 */
class OrderSuccessViewModel @Inject constructor(repository: CatalogRepository) : ViewModel() {
    init {
        repository.deleteAllCartItemsSafe()
    }
}
