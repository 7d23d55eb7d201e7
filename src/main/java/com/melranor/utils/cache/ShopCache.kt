/*
 * Serves shop items, shop info, region point lists, single points and outposts as RxJava Singles.
 * Each method first checks its own in-memory TimedCache. On a miss it calls ApiClient, unwraps the
 * response and stores the value when the request succeeds. Point-list and outpost fetches also
 * post the fresh list to LiveData, so observers are updated without subscribing to the Single.
 * getPoint can be answered from a list loaded earlier by getPoints.
 */
package com.melranor.utils.cache

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melranor.ReferenceApplication
import com.melranor.api.ApiClient
import com.melranor.api.method_parameters.RegionModelParam
import com.melranor.api.responses.PointResponse
import com.melranor.api.responses.ShopInfoResponse
import com.melranor.api.serializable_items.Region
import com.melranor.api.serializable_items.points.Point
import com.melranor.api.serializable_items.shop_info.ShopInfo
import com.melranor.api.serializable_items.shop_item.ShopItem

import io.reactivex.Single

class ShopCache(private val apiClient: ApiClient) {
    companion object {
        private const val SHOP_INFO_CACHE_KEY = "SHOP_INFO_CACHE_KEY"
        private const val POINT_CACHE_KEY = "POINT_CACHE_KEY"
        private const val OUTPOST_CACHE_KEY = "OUTPOST_CACHE_KEY"
    }

    /**
     * The five caches are independent; the constructor numbers differ only for infoCache.
     */
    private val itemCache = TimedCache<ShopItem>(600)
    private val infoCache = TimedCache<ShopInfo>(3600)
    private val pointsCache = TimedCache<List<Point>>(600)
    private val pointCache = TimedCache<Point>(600)
    private val outpostCache = TimedCache<List<Point>>(600)

    /**
     * Updated only when a list arrives from the server, never on a cache hit.
     */
    private val _points = MutableLiveData<List<Point>>()
    val points: LiveData<List<Point>>
        get() = _points

    fun getShopItem(itemId: String): Single<ShopItem> {

        // A hit returns immediately via Single.just; a miss stores the item under the requested
        // itemId only after success, so failures leave the cache empty.
        return itemCache.fetchFromCache(itemId)?.let { Single.just(it) }
            ?: apiClient.getShopItem(itemId)
                .map { it.response }
                .doOnSuccess { itemCache.putToCache(itemId, it) }
                .flatMap { Single.just(it) }
    }

    fun getShopInfo(): Single<ShopInfo> {
        // Region comes from the application singleton, with an empty Optional passed as null. The
        // ShopInfo() fallback is emitted after doOnSuccess, so a failed request yields an empty
        // ShopInfo that is not cached and is retried next call.
        return infoCache.fetchFromCache(SHOP_INFO_CACHE_KEY)?.let { Single.just(it) }
            ?: apiClient
                .getShopInfo(RegionModelParam(ReferenceApplication.getInstance().region.orElse(null)))
                .map(ShopInfoResponse::shopInfo)
                .doOnSuccess { infoCache.putToCache(SHOP_INFO_CACHE_KEY, it) }
                .flatMap { Single.just(it) }
                .onErrorReturn { ShopInfo() }
    }

    fun getPoints(region: Region): Single<List<Point>> {
        // The list cache holds one entry under a fixed key regardless of region, so it is cleared
        // to avoid returning another region's list.
        pointsCache.clear()
        return getPoints(RegionModelParam(region))
    }

    private val _outposts = MutableLiveData<List<Point>>()
    val outposts: LiveData<List<Point>>
        get() = _outposts

    fun getOutposts(id: String?): Single<List<Point>> {
        // Cleared before the lookup for the same single-key reason as point lists; the id is not
        // part of the key.
        outpostCache.clear()
        return outpostCache.fetchFromCache(OUTPOST_CACHE_KEY)?.let { Single.just(it) }
            ?: apiClient.getOutposts(id)
                .map { it.response.points }
                .doOnSuccess {
                    outpostCache.putToCache(OUTPOST_CACHE_KEY, it)
                    // postValue is used because doOnSuccess may run off the main thread.
                    _outposts.postValue(it)
                }
                .flatMap { Single.just(it) }
    }

    private fun getPoints(param: RegionModelParam): Single<List<Point>> {
        // The private overload shares the POINT_CACHE_KEY entry that getPoint also searches.
        return pointsCache.fetchFromCache(POINT_CACHE_KEY)?.let { Single.just(it) }
            ?: apiClient.getRegionPointsList(param)
                .map { it.response.points }
                .doOnSuccess {
                    pointsCache.putToCache(POINT_CACHE_KEY, it)
                    _points.postValue(it)
                }
                .flatMap { Single.just(it) }
    }

    /**
     * A fetched point is stored under its own properties.id, not under pointId.
     */
    fun getPoint(pointId: String, region: Region?): Single<Point> {
        // Look in the single-point cache first, then in the cached points list, then ask the server
        val point: Point? = pointCache.fetchFromCache(pointId) ?: pointsCache.fetchFromCache(POINT_CACHE_KEY)?.firstOrNull {
            // Points without properties or an id compare as -1 and so never match a String
            // pointId.
            return@firstOrNull (it.properties?.id ?: -1) == pointId
        }
        return point?.let { Single.just(point) } ?: apiClient
            .getPointById(pointId, RegionModelParam(region))
            .map(PointResponse::point)
            .doOnSuccess { pointCache.putToCache(it.properties?.id, it) }
            .flatMap { Single.just(it) }
    }

    /**
     * Clears info, item and point-list caches; the single-point and outpost caches keep their
     * entries.
     */
    fun clearCash() {
        infoCache.clear()
        itemCache.clear()
        pointsCache.clear()
    }
}
