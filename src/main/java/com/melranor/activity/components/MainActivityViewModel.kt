/*
 * Backs the main screen with region, cart, shop, discount and favourites data taken from
 * repositories and StartUseCase. Region requests run on the io scheduler and report on the main
 * thread. Each request ends in either a single probable region on StartUseCase or a list in
 * regionList. The mapped LiveData for askForLocationPermission and screenType carry side effects:
 * a SIMPLE determination type starts a region load, and a LAUNCH screen with updateProfile set
 * refreshes the cabinet profile. Every Rx subscription joins one CompositeDisposable, which
 * onCleared clears.
 */
package com.melranor.activity.components

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.melranor.ReferenceApplication
import com.melranor.api.method_parameters.GetRegionsParam
import com.melranor.api.serializable_items.Region
import com.melranor.api.serializable_items.shop_info.ShopInfo
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.cabinet_api.models.response.CabinetProfileResponse
import com.melranor.cabinet_api.models.response.CabinetResponse
import com.melranor.cabinet_api.models.response.Discount
import com.melranor.configModel.ConfigProvider
import com.melranor.regionDetermination.RegionDeterminationType
import com.melranor.regionDetermination.ScreenType
import com.melranor.regionDetermination.StartUseCase
import com.melranor.screens.account.components.AccountRepository
import com.melranor.screens.cart.item.CartInfo
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.utils.ApiThrowable
import com.melranor.utils.InternetThrowable
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MainActivityViewModel @Inject constructor(
        private val repository: MainActivityRepository,
        private val catalogRepository: CatalogRepository,
        private val accountRepository: AccountRepository,
        private val configProvider: ConfigProvider,
        private val startUseCase: StartUseCase
) : ViewModel() {
    /**
     * Holds the subscriptions made here so onCleared can dispose of them together when the
     * ViewModel goes away.
     */
    private val compositeDisposable = CompositeDisposable()

    private val _regionList: MutableLiveData<List<Region>> = MutableLiveData()
    private val _internetError: MutableLiveData<String> = MutableLiveData()

    val loadingStatus: MutableLiveData<Boolean> = MutableLiveData()

    val askForLocationPermission: LiveData<RegionDeterminationType>
    val screenType: LiveData<ScreenType>


    init {
        // The mapping runs only while something observes askForLocationPermission. So the region
        // load for SIMPLE is triggered by that observer, once per emitted value, and the value
        // passes through unchanged.
        askForLocationPermission = Transformations.map(startUseCase.regionDeterminationType) {
            if (it == RegionDeterminationType.SIMPLE) {
                getRegions()
            }
            it
        }

        // Same pattern: the profile refresh happens only for a LAUNCH value while
        // StartUseCase.updateProfile is true, and the value is passed on as it is.
        screenType = Transformations.map(startUseCase.showScreen) {
            if (it == ScreenType.LAUNCH && startUseCase.updateProfile) {
                updatePersonalInfo()
            }
            it
        }

        // The profile is also refreshed once at construction, apart from any screen value.
        updatePersonalInfo()
    }

    companion object {
        private const val TAG = "MainActivityViewModel"
    }

    val region: LiveData<Region>
        get() = startUseCase.confirmRegion

    val regionList: LiveData<List<Region>>
        get() = _regionList

    val internetError: LiveData<String>
        get() = _internetError

    val cartInfo: LiveData<CartInfo>
        get() = repository.cartInfo

    val shopInfo: LiveData<ShopInfo>
        get() = repository.shopInfo

    /**
     * Each read of this getter builds a new mapped LiveData, so a caller should observe one
     * instance rather than read the property again; a null cabinet maps to a null discount.
     */
    val discount: LiveData<Discount>
        get() = Transformations.map(accountRepository.cabinet) {
            it?.discount
        }

    val favouritesCount: LiveData<Int>
        get() = catalogRepository.favouritesCount

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    /**
     * Fetches shop info from the application's shop cache on the io scheduler and stores it
     * through catalogRepository; failures are only logged.
     */
    fun updateShopInfo() {
        compositeDisposable.add(
                ReferenceApplication.getInstance().shopCache.getShopInfo().subscribeOn(Schedulers.io())
                        .subscribe({ shopInfo -> catalogRepository.insertShopInfo(shopInfo) }
                        ) { error -> Logger.e(TAG, error.message, error) })
    }

    /**
     * A held non-empty list is posted again, preceded by null, instead of being requested again; a
     * null or empty list triggers a request with no coordinates.
     */
    fun getRegions() {
        val list = regionList.value
        if (list != null && !list.isEmpty()) {
            _regionList.postValue(null)
            _regionList.postValue(list)
        } else {
            val param = GetRegionsParam.Builder().build()
            getRegionRequest(param)
        }
    }

    /**
     * Coordinates are sent as decimal strings, so a latitude of 55.75 and a longitude of 37.61
     * become "55.75" and "37.61".
     */
    fun getRegions(location: Location) {
        val param = GetRegionsParam.Builder()
                .coordinates(location.latitude.toString(), location.longitude.toString()).build()
        getRegionRequest(param)
    }

    private fun getRegionRequest(param: GetRegionsParam) {
        compositeDisposable.add(
                repository.getRegions(param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            if (response != null) {
                                val regions = response.regions
                                if (regions != null) {
                                    // Exactly one region becomes the probable region and is not
                                    // published as a list. Zero or several regions go to
                                    // regionList, so an empty list is published too.
                                    if (regions.size == 1) {
                                        startUseCase.probableRegion = regions[0]
                                    } else {
                                        _regionList.value = regions
                                    }
                                } else if (param.hasCoordinates()) {
                                    // A response to a location without a region list falls back to
                                    // getRegions(), which reuses a held list or requests them all.
                                    getRegions()
                                }
                                // Any non-null response clears an earlier connection error, even
                                // one that carried no regions.
                                _internetError.value = null
                            }
                        }) { error ->
                            Logger.e(TAG, error.message, error)
                            // Only connection and API failures reach internetError; other errors
                            // are only logged.
                            if (error is InternetThrowable || error is ApiThrowable) {
                                _internetError.value = error.message
                            }
                        })
    }

    fun saveRegion(region: Region) {
        // The region is flagged as the app region before it is saved, and only then is
        // StartUseCase told a region exists.
        region.isAppRegion = true
        repository.saveRegion(region)
        startUseCase.regionPresent = true
    }

    fun locationAsked() {
        startUseCase.locationPermissionAsked = true
    }

    /**
     * Runs only when a cabinet profile exists and the config enables the bonus card. The config,
     * its settings and its appInfo must already be loaded, since each is dereferenced with !!.
     */
    private fun updatePersonalInfo() {
        val cabinetApiClient = CabinetApiClient.getInstance()
        if (cabinetApiClient.isProfileExist) {
            val config = configProvider.config
            val settings = config!!.settings
            val showBonusCard = settings!!.appInfo!!.showBonusCard
            if (showBonusCard) {
                // With no observeOn, the profile response is stored on the thread the request
                // emits on, not on the main thread.
                compositeDisposable.add(
                        accountRepository.profileInfo.subscribeOn(Schedulers.io())
                                .subscribe(
                                        { response: CabinetResponse<CabinetProfileResponse> ->
                                            accountRepository.insertCabinetProfile(response!!.data)
                                        }
                                ) { error -> Logger.e(TAG, error.message, error) })
            }
        }
    }

}
