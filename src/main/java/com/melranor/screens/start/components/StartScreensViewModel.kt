/*
 * Exposes the configured start screens to the UI and forwards the user's steps through them to
 * StartUseCase, which also supplies the region-change flag; the view model keeps no other state of
 * its own.
 */
package com.melranor.screens.start.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.StartScreen
import com.melranor.regionDetermination.StartUseCase
import javax.inject.Inject

class StartScreensViewModel @Inject constructor(
    configProvider: ConfigProvider,
    private val startUseCase: StartUseCase
) : ViewModel() {

    private val _startScreens = MutableLiveData<List<StartScreen>>()
    val startScreens: LiveData<List<StartScreen>>
        get() = _startScreens

    val changeRegionStartScreen: LiveData<Boolean>
        get() = startUseCase.changeRegionStartScreen

    /**
     * postValue delivers the list asynchronously on the main thread, so observers receive it after
     * construction rather than at once.
     */
    init {
        _startScreens.postValue(configProvider.config.screens.startScreens)
    }

    fun askForLocationPermissions(isTheLast: Boolean) {
        startUseCase.askForLocationPermissions(isTheLast)
    }

    fun finishStartScreens() {
        startUseCase.startScreensWereShown()
    }

    fun askForRegions(isTheLast: Boolean) {
        startUseCase.askForRegions(isTheLast)
    }
}
