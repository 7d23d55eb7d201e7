package com.melranor.screens.account.components

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.cabinet_api.models.request.RequestField
import com.melranor.cabinet_api.models.response.CabinetResponse
import com.melranor.cabinet_api.models.response.CabinetResponseData
import com.melranor.cabinet_api.models.response.SignUpField
import com.melranor.regionDetermination.StartUseCase
import com.melranor.utils.Logger
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Shared by the registration, verification, field check and profile screens (activity scope), so
 * a value entered on the field check screen reaches the screen that opened it. One-off results are reset
 * to null by the screen that handles them.
 */
class RegistrationViewModel @Inject constructor(
    private val repository: AccountRepository,
    private val startUseCase: StartUseCase
) : ViewModel() {

    companion object {
        private const val TAG = "RegistrationViewModel"
    }

    var isOnStart = false

    private val compositeDisposable = CompositeDisposable()

    val loadingStatus = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()
    val fields = MutableLiveData<List<SignUpField>>()
    /** A field the server wants confirmed by code after registration. */
    val verifyField = MutableLiveData<SignUpField>()
    /** Registration finished: true signed in, false to be signed in (nothing on the start flow). */
    val complete = MutableLiveData<Boolean>()
    /** A code was sent again. */
    val codeSent = MutableLiveData<Boolean>()
    /** A field confirmed outside registration (profile). */
    val verified = MutableLiveData<Boolean>()
    /** The last field entered on the field check screen (read by the screen that opened it). */
    val checkedField = MutableLiveData<SignUpField>()
    /** Values entered on the field check screen during registration, by field id. */
    val updatedValues = HashMap<String, String>()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    fun setCheckedField(field: SignUpField, isRegistrationCheck: Boolean) {
        if (isRegistrationCheck) {
            updatedValues[field.id] = field.value
        }
        checkedField.value = field
    }

    fun loadFields(reqCode: Int) {
        request(repository.registrationFields, reqCode) { fields.postValue(it.data?.fields ?: emptyList()) }
    }

    /** The last form sent: a field corrected on the verification screen is registered again with it. */
    private var lastParams: Map<String, String> = emptyMap()
    private var lastPushToken: String? = null

    fun registerAgain(field: SignUpField, reqCode: Int) = register(lastParams + (field.id to field.value), lastPushToken, reqCode)

    fun register(params: Map<String, String>, pushToken: String?, reqCode: Int) {
        lastParams = HashMap(params)
        lastPushToken = pushToken
        request(repository.registerInCabinet(HashMap(params), pushToken), reqCode) { response ->
            val data = response.data
            val field = data?.fields?.firstOrNull { it.needVerification && !it.verified }
            if (field != null) {
                verifyField.postValue(field)
            } else {
                onToken(data?.accessToken)
            }
        }
    }

    fun getNewCode(field: SignUpField, reqCode: Int) {
        request(repository.getNewCode(field.id, field.value), reqCode) { codeSent.postValue(true) }
    }

    /** A new user's field is confirmed for a token; a profile field is changed with its code. */
    fun postCode(field: SignUpField, code: String, isRegistration: Boolean, reqCode: Int) {
        if (isRegistration) {
            request(repository.postCode(field.id, field.value, code), reqCode) { onToken(it.data?.accessToken) }
        } else {
            request(repository.postProfileData(listOf(RequestField(code, field.id, field.value))), reqCode) {
                verified.postValue(true)
            }
        }
    }

    private fun onToken(accessToken: String?) {
        val client = CabinetApiClient.getInstance()
        if (accessToken.isNullOrEmpty() || !client.isCabinetExist) {
            // Registered without a token: the user signs in on the login screen.
            complete.postValue(false)
        } else if (isOnStart) {
            client.accessTokenHolder.setAccessToken(accessToken)
            // As in LoginViewModel: on the start flow a sign-in only tells StartUseCase.
            startUseCase.authWasShown()
        } else {
            client.accessTokenHolder.setAccessToken(accessToken)
            complete.postValue(true)
        }
    }

    private fun <T : CabinetResponseData> request(single: Single<CabinetResponse<T>>, reqCode: Int, onSuccess: (CabinetResponse<T>) -> Unit) {
        compositeDisposable.add(single
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { loadingStatus.postValue(true) }
            .doAfterTerminate { loadingStatus.postValue(false) }
            .subscribe({ response ->
                if (response?.hasError() == true) {
                    error.postValue(Throwable(response.errorString))
                } else if (response != null) {
                    onSuccess(response)
                }
            }, { t -> error.postValue(Logger.logThrowable(TAG, t, reqCode)) }))
    }
}
