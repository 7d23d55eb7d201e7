/*
 * Gives the checkout screen one access point for two kinds of data: the cart and saved locations
 * held in the local ProductDao, and the remote ApiClient calls for regions, delivery methods,
 * order fields and order creation. Local data comes straight from the DAO as LiveData, Flowable or
 * Single. The API calls return Single streams, and most of them are unwrapped so callers receive
 * only the response payload.
 */
package com.melranor.screens.checkout.components

import androidx.lifecycle.LiveData
import com.melranor.api.ApiClient
import com.melranor.api.method_parameters.OrderParam
import com.melranor.api.method_parameters.UserOrder
import com.melranor.api.responses.DeliveryMethodsResponse
import com.melranor.api.responses.FieldsResponse
import com.melranor.api.responses.NewOrderResponse
import com.melranor.api.serializable_items.Region
import com.melranor.api.serializable_items.checkout.LocationInfo
import com.melranor.api.serializable_items.regions.LocationParam
import com.melranor.screens.cart.item.CartInfo
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.screens.product.components.ProductDao
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CheckoutRepository @Inject constructor(private val dao: ProductDao) {
    /**
     * Taken from ApiClient's shared instance rather than injected like the DAO.
     */
    private val apiClient: ApiClient = ApiClient.getInstance()

    fun getCartInfo(): LiveData<CartInfo> = dao.cartInfo

    fun getCartItems(): LiveData<List<BaseProduct>> = dao.cartAllItems

    fun getLocationFlowable(): Flowable<List<LocationInfo>> = dao.locationFlowable

    fun getRegions(region: Region?): Single<List<Region>> {
        return apiClient
                .getDeliveryMethodRegions(region)
                .flatMap {
                    // Unwraps the reply so subscribers see just the region list; an error from the
                    // API call passes through flatMap unchanged.
                    Single.just(it.response.regions)
                }
    }

    /**
     * Region, user order and location are bundled into one OrderParam, the same shape used by
     * getNewOrder.
     */
    fun getDeliveryMethods(region: Region?, order: UserOrder, locationParam: LocationParam?): Single<DeliveryMethodsResponse> {
        return apiClient
                .getDeliveryMethodsList(OrderParam(region, order, locationParam))
                .flatMap { Single.just(it.response) }
    }

    fun getNewOrder(region: Region?, order: UserOrder, locationParam: LocationParam?): Single<NewOrderResponse> {
        // Unlike the other API calls, this response is returned as is, without unwrapping.
        return apiClient.newOrder(OrderParam(region, order, locationParam))
    }

    fun insertLocation(info: LocationInfo) {
        dao.insertLocation(info)
    }

    fun getOrderFields(): Single<FieldsResponse> {
        return apiClient
                .orderFields
                .flatMap { Single.just(it.response) }
    }

    fun getCartItemsSingle(): Single<List<BaseProduct>> = dao.allItemsSingle
}
