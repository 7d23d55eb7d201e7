package com.melranor.regionDetermination

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melranor.api.serializable_items.Region
import com.melranor.api.storage.KeyType
import com.melranor.api.storage.KeyValueStorage
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.StartAuthType

/**
 * Drives the start flow: the start pages (once per installation), sign-in on start, the region
 * choice, then the main screen. Each step that ends moves the flow on to the next one.
 */
class StartUseCase(private val configProvider: ConfigProvider, private val storage: KeyValueStorage) {

    private val _showScreen = MutableLiveData<ScreenType>()
    val showScreen: LiveData<ScreenType> get() = _showScreen

    private val _regionDeterminationType = MutableLiveData<RegionDeterminationType>()
    val regionDeterminationType: LiveData<RegionDeterminationType> get() = _regionDeterminationType

    private val _confirmRegion = MutableLiveData<Region>()
    val confirmRegion: LiveData<Region> get() = _confirmRegion

    private val _changeRegionStartScreen = MutableLiveData<Boolean>()
    val changeRegionStartScreen: LiveData<Boolean> get() = _changeRegionStartScreen

    var updateProfile = false
        private set
    var locationPermissionAsked = false
    private var authShown = false
    private var currentScreen: ScreenType? = null
    // A start page that asked for the region and is the last page ends the start pages once a region is chosen.
    private var finishStartScreensOnRegion = false

    val startAuthType: StartAuthType get() = configProvider.config.settings.appInfo.startAuthType

    /**
     * A single region found for the user; the main screen asks to confirm it.
     */
    var probableRegion: Region? = null
        set(value) {
            field = value
            _confirmRegion.postValue(value)
        }

    private var hasRegion = false
    var regionPresent: Boolean
        get() = hasRegion
        set(value) {
            hasRegion = value
            if (!value) return
            // The region is determined: a later main screen asks for it no more.
            _regionDeterminationType.postValue(null)
            _confirmRegion.postValue(null)
            _changeRegionStartScreen.postValue(true)
            if (currentScreen == ScreenType.REGION) showNextScreen()
            else if (currentScreen == ScreenType.START_SCREENS && finishStartScreensOnRegion) startScreensWereShown()
        }

    fun initialize(regionPresent: Boolean, updateProfile: Boolean) {
        hasRegion = regionPresent
        this.updateProfile = updateProfile
        showNextScreen()
    }

    fun authWasShown(skipped: Boolean = false) {
        authShown = true
        showNextScreen()
    }

    fun startScreensWereShown() {
        storage.put(KeyType.START_SCREENS, true.toString())
        showNextScreen()
    }

    fun askForLocationPermissions(isTheLast: Boolean) {
        finishStartScreensOnRegion = isTheLast
        _regionDeterminationType.postValue(RegionDeterminationType.LOCATION)
    }

    fun askForRegions(isTheLast: Boolean) {
        finishStartScreensOnRegion = isTheLast
        _regionDeterminationType.postValue(RegionDeterminationType.SIMPLE)
    }

    private fun showNextScreen() {
        val config = configProvider.config
        val regionInfo = config.settings.appInfo.regionInfo
        val screen = when {
            !storage.get(KeyType.START_SCREENS).isPresent && !config.screens.startScreens.isNullOrEmpty() ->
                ScreenType.START_SCREENS
            startAuthType.isAuthPresent && !authShown && CabinetApiClient.getInstance().isProfileExist
                    && !CabinetApiClient.getInstance().isAuthorized -> ScreenType.AUTH
            regionInfo?.isEnabled == true && !hasRegion -> ScreenType.REGION
            else -> ScreenType.LAUNCH
        }
        currentScreen = screen
        _showScreen.postValue(screen)
        if (screen == ScreenType.REGION) {
            _regionDeterminationType.postValue(
                if (regionInfo?.isAutoDetect == true && !locationPermissionAsked) RegionDeterminationType.LOCATION
                else RegionDeterminationType.SIMPLE)
        }
    }
}
