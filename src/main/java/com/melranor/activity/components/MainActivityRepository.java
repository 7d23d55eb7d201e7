/*
 * Gives the main and splash screens one access point to app state. Cart, shop and cabinet data
 * come as LiveData from the product and account DAOs. The chosen region comes from ApplicationDao,
 * and the region list comes from the shared ApiClient as a Single. saveRegion is the only method
 * here that writes: it updates the application's in-memory region and shop cache, then persists on
 * a background thread. The class is marked @Singleton, and configProvider is set after
 * construction.
 */
package com.melranor.activity.components;

import androidx.lifecycle.LiveData;

import com.melranor.ReferenceApplication;
import com.melranor.api.ApiClient;
import com.melranor.api.method_parameters.GetRegionsParam;
import com.melranor.api.responses.RegionResponse;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.shop_info.ShopInfo;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.configModel.ConfigProvider;
import com.melranor.screens.account.components.AccountDao;
import com.melranor.screens.cart.item.CartInfo;
import com.melranor.screens.product.components.ProductDao;
import com.melranor.utils.Logger;
import com.melranor.utils.cache.ShopCache;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MainActivityRepository {

    private static final String TAG = "MainActivityRepository";
    private final ApplicationDao dao;
    private final ProductDao productDao;
    private final AccountDao accountDao;

    /**
     * Field-injected after the constructor runs, so it is still null inside the constructor. The
     * factory sets it before returning the instance.
     */
    @Inject
    ConfigProvider configProvider;

    @Inject
    public MainActivityRepository(ApplicationDao dao, ProductDao productDao, AccountDao accountDao) {
        this.dao = dao;
        this.productDao = productDao;
        this.accountDao = accountDao;

    }

    public LiveData<CartInfo> getCartInfo() {
        return productDao.getCartInfo();
    }

    public LiveData<Region> getAppRegion() {
        return dao.getChosenRegionLive(true);
    }

    public Single<RegionResponse> getRegions(GetRegionsParam param) {
        // Unwraps the response field from the API wrapper. A null wrapper becomes an error signal
        // instead of a value.
        return ApiClient.getInstance().getRegions(param).flatMap(base -> {
            if (base != null) {
                return Single.just(base.response);
            } else {
                return Single.error(new Throwable("Null response"));
            }

        });
    }
    
    /**
     * Sets the region in memory immediately and drops the previous region's cached shop data.
     * Storing it, reloading config and storing the new region's shop info happen later on the
     * io scheduler. Errors there are only logged, and the caller gets no completion signal.
     */
    public void saveRegion(Region region) {
        ReferenceApplication.getInstance().setRegion(region);
        ShopCache shopCache = ReferenceApplication.getInstance().getShopCache();
        // Cleared on the calling thread before the background task is built, so the later
        // getShopInfo call there starts from an emptied cache.
        shopCache.clearCash();
        Completable.fromAction(() -> {
            // The steps run in order on one io thread. Config reloads only after the new region is
            // stored, and shop info is read only after that reload.
            dao.deleteRegion(true);
            dao.insertRegion(region);
            configProvider.loadConfig();
            // blockingGet waits on this background thread. If the Single fails, the error is
            // thrown here and reaches the logging handler.
            productDao.replaceShopInfo(shopCache.getShopInfo().blockingGet());
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {}, throwable -> Logger.Companion.e(TAG, throwable.getMessage(), throwable));
    }
    
    public Single<Region> getChosenRegion() {
        return dao.getChosenRegion(true);
    }

    public LiveData<ShopInfo> getShopInfo() {
        return productDao.getShopInfo();
    }

    public LiveData<CabinetProfileResponse> getCabinetInfo() {
        return accountDao.getCabinetProfileResponse();
    }
}
