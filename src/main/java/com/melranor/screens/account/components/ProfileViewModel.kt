package com.melranor.screens.account.components

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.cabinet_api.models.request.RequestField
import com.melranor.cabinet_api.models.response.CabinetProfileResponse
import com.melranor.cabinet_api.models.response.CabinetResponse
import com.melranor.cabinet_api.models.response.CabinetResponseData
import com.melranor.cabinet_api.models.response.SignUpField
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.regionDetermination.StartUseCase
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.utils.Logger
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject

/**
 * The signed-in user's profile: read, change a field, change or remove the photo, log out.
 * Each loaded profile is also stored (one row) for the menu and the cards.
 */
class ProfileViewModel @Inject constructor(
    private val repository: AccountRepository,
    private val catalogRepository: CatalogRepository,
    startUseCase: StartUseCase,
    private val configProvider: ConfigProvider
) : ViewModel() {

    companion object {
        private const val TAG = "ProfileViewModel"
    }

    private val compositeDisposable = CompositeDisposable()

    val loadingStatus = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()
    val profile = MutableLiveData<CabinetProfileResponse>()
    /** A changed field that the server now wants confirmed by code. */
    val verifyField = MutableLiveData<SignUpField>()
    val loggedOut = MutableLiveData<Boolean>()

    val appInfo: AppInfo get() = configProvider.config.settings.appInfo

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    fun loadProfile(reqCode: Int) {
        request(repository.profileInfo, reqCode) { onProfile(it.data) }
    }

    /**
     * A field that needs confirmation gets a code sent to its new value first; the verification
     * screen then sends the change with the code. Others are sent at once.
     */
    fun saveField(field: SignUpField, reqCode: Int) {
        if (field.needVerification) {
            request(repository.getNewCode(field.id, field.value), reqCode) { verifyField.postValue(field) }
        } else {
            request(repository.postProfileData(listOf(RequestField(field.id, field.value))), reqCode) { loadProfile(reqCode) }
        }
    }

    fun uploadImage(file: File, reqCode: Int) {
        request(repository.uploadImage(file), reqCode) { onProfile(it.data) }
    }

    fun deleteImage(reqCode: Int) {
        request(repository.deleteImage(), reqCode) { loadProfile(reqCode) }
    }

    fun logOut(reqCode: Int) {
        // Signed out here even when the server refuses (e.g. the token has expired).
        request(repository.logOut(), reqCode, true) {
            CabinetApiClient.getInstance().accessTokenHolder.clearAccessToken()
            repository.deleteAllCabinetProfileResponses().blockingAwait()
            // Cart prices lose the personal discount once signed out.
            catalogRepository.updateCartInfo(true, false, 0.0)
            loggedOut.postValue(true)
        }
    }

    private fun onProfile(data: CabinetProfileResponse?) {
        if (data == null) return
        repository.insertCabinetProfile(data)
        profile.postValue(data)
    }

    private fun <T : CabinetResponseData> request(single: Single<CabinetResponse<T>>, reqCode: Int, ignoreError: Boolean = false,
                            onSuccess: (CabinetResponse<T>) -> Unit) {
        compositeDisposable.add(single
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { loadingStatus.postValue(true) }
            .doAfterTerminate { loadingStatus.postValue(false) }
            .subscribe({ response ->
                if (response?.hasError() == true && !ignoreError) {
                    error.postValue(Throwable(response.errorString))
                } else if (response != null) {
                    onSuccess(response)
                }
            }, { t -> error.postValue(Logger.logThrowable(TAG, t, reqCode)) }))
    }
}
