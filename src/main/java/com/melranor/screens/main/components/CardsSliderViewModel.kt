/*
 * Exposes AccountRepository.cabinet as it is and refreshes it through refreshCabinetProfile.
 * isAuthorized is a getter, so every read asks CabinetApiClient again. refresh ignores the result
 * and only logs errors; the new profile reaches observers through the repository's LiveData.
 */
package com.melranor.screens.main.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.cabinet_api.models.response.CabinetProfileResponse
import com.melranor.screens.account.components.AccountRepository
import com.melranor.utils.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The loyalty card shows the stored profile; while signed in the profile is fetched again and
 * stored, which updates the card.
 */
class CardsSliderViewModel @Inject constructor(
    private val accountRepository: AccountRepository
) : ViewModel() {

    companion object {
        private const val TAG = "CardsSliderViewModel"
    }

    private val compositeDisposable = CompositeDisposable()

    val cabinet: LiveData<CabinetProfileResponse> = accountRepository.cabinet

    val isAuthorized: Boolean get() = CabinetApiClient.getInstance().isAuthorized

    fun refresh() {
        if (!isAuthorized) return
        // Runs on io. onCleared clears the disposable, so a fetch still running when the screen
        // goes away is disposed.
        compositeDisposable.add(accountRepository.refreshCabinetProfile()
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Logger.e(TAG, it.message, it) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
