/*
 * Backs the menu screen. init fills the rows from the config, refreshes the signed-in profile in
 * the background and, when region choice is enabled, fetches the region list. The profile and the
 * app region are the repositories' own LiveData passed through, so changes made elsewhere reach
 * the screen. All requests share one CompositeDisposable, which onCleared clears.
 */
package com.melranor.screens.menu.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.activity.components.MainActivityRepository
import com.melranor.api.method_parameters.GetRegionsParam
import com.melranor.api.serializable_items.Region
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.cabinet_api.models.response.CabinetProfileResponse
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.account.components.AccountRepository
import com.melranor.screens.menu.item.MenuItem
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Menu rows come from the config's "screens.other"; the account row from the stored profile; the
 * region row from the stored app region and the region list of the shop API.
 */
class MenuViewModel @Inject constructor(
    private val configProvider: ConfigProvider,
    private val accountRepository: AccountRepository,
    private val repository: MainActivityRepository
) : ViewModel() {

    companion object {
        private const val TAG = "MenuViewModel"
        /**
         * Request code handed to Logger.logThrowable when the region request fails.
         */
        private const val REQ_REGIONS = 240
    }

    private val compositeDisposable = CompositeDisposable()

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _menuItems = MutableLiveData<List<MenuItem>>()
    val menuItems: LiveData<List<MenuItem>> get() = _menuItems

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    private val _regionList = MutableLiveData<List<Region>>()
    val regionList: LiveData<List<Region>> get() = _regionList

    val cabinet: LiveData<CabinetProfileResponse> = accountRepository.cabinet

    val appRegion: LiveData<Region> = repository.appRegion

    fun init() {
        // A config without a menu list yields an empty list, so observers of menuItems get a list
        // rather than null.
        _menuItems.value = configProvider.config.screens.menuScreen ?: emptyList()
        refreshProfile()
        // A later init call skips the request while a non-empty region list is already held; an
        // empty result is fetched again.
        if (configProvider.config.settings.appInfo.regionInfo?.isEnabled == true
            && _regionList.value.isNullOrEmpty()) {
            // loadingStatus is true from subscription until the request succeeds or fails. On
            // failure, error holds whatever Logger.logThrowable returns.
            compositeDisposable.add(repository.getRegions(GetRegionsParam.Builder().build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { _loadingStatus.value = true }
                .doFinally { _loadingStatus.value = false }
                .subscribe({ _regionList.value = it.regions },
                    { _error.value = Logger.logThrowable(TAG, it, REQ_REGIONS) }))
        }
    }

    /**
     * Sign-in stores only the token; the account row needs the stored profile, so it is fetched
     * here while signed in.
     */
    private fun refreshProfile() {
        // When signed out, no profile request is made and cabinet keeps whatever the repository
        // holds.
        if (!CabinetApiClient.getInstance().isAuthorized) return
        // The result is ignored here because the row reads the repository's cabinet LiveData.
        // Failures are only logged and never put into error.
        compositeDisposable.add(accountRepository.refreshCabinetProfile()
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.e(TAG, it.message, it) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
