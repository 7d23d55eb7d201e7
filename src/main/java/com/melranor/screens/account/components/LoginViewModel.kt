/*
 * Signs in to the cabinet backend with either a login and password or a social-network access
 * token, and reports the outcome to the screen through LiveData. Both login paths run the
 * repository call on the IO scheduler and raise a loading flag while it runs. They hand the
 * response to onReceiveResponse, which stores the token and then either tells the start use case
 * that auth was shown or posts completion. Failures are posted to error. Set isOnStart before
 * logging in, because onReceiveResponse reads it.
 */
package com.melranor.screens.account.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.melranor.cabinet_api.models.response.CabinetResponse
import com.melranor.cabinet_api.models.response.CabinetTokenResponse
import com.melranor.configModel.modelItems.SocialNetworkType
import com.melranor.configModel.modelItems.StartAuthType
import com.melranor.regionDetermination.StartUseCase
import com.melranor.utils.Logger
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import javax.inject.Inject

class LoginViewModel @Inject constructor(
    private val repository: AccountRepository,
    private val startUseCase: StartUseCase
    ): ViewModel() {

    companion object {
        private const val TAG = "LoginViewModel"
    }

    /**
     * The setter posts true to showSkip only when isOnStart is true and the start auth type is
     * OPTIONAL; any other combination posts false.
     */
    var isOnStart = false
    set(value) {
        field = value
        _showSkip.postValue(field && (startUseCase.startAuthType == StartAuthType.OPTIONAL))
    }

    private val compositeDisposable = CompositeDisposable()

    private val _loginComplete = MutableLiveData<Boolean>()
    val loginComplete: LiveData<Boolean> get() = _loginComplete

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _showSkip = MutableLiveData<Boolean>()
    val showSkip: LiveData<Boolean> get() = _showSkip


    init {
        Logger.d("BUG", "LoginViewModel init")
    }

    override fun onCleared() {
        Logger.d("BUG", "LoginViewModel onCleared")
        super.onCleared()
        // Clearing disposes pending requests so they cannot post results after the view model is
        // gone.
        compositeDisposable.clear()
    }

    fun logInCabinet(login: String,
                     password: String,
                     pushToken: String?,
                     savedPhone: String?,
                     savedEmail: String?,
                     recaptchaToken: String?,
                     reqCode: Int) {
        // The loading flag goes true on subscribe and false after either outcome. A response that
        // carries hasError still arrives through the success callback, so onReceiveResponse has to
        // check it. Stream errors are passed to Logger.logThrowable together with reqCode, and its
        // result is posted to error.
        val disposable = repository
            .logInCabinet(login, password, pushToken, savedPhone, savedEmail, recaptchaToken)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { _loadingStatus.postValue(true) }
            .doAfterTerminate { _loadingStatus.postValue(false) }
            .subscribe({ response -> onReceiveResponse(response) },
                { t -> _error.postValue(Logger.logThrowable(TAG, t, reqCode))})
        compositeDisposable.add(disposable)
    }

    fun logInCabinet(accessToken: String,
                     type: SocialNetworkType?,
                     internalId: String?,
                     pushToken: String?,
                     savedPhone: String?,
                     savedEmail: String?,
                     reqCode: Int) {
        // Follows the same flow as the password overload, passing the social type and internalId
        // to the repository instead of a recaptcha token.
        val disposable = repository
            .logInCabinet(accessToken, type, internalId, pushToken, savedPhone, savedEmail)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { _loadingStatus.postValue(true) }
            .doAfterTerminate { _loadingStatus.postValue(false) }
            .subscribe({ response -> onReceiveResponse(response) },
                { t -> _error.postValue(Logger.logThrowable(TAG, t, reqCode))})
        compositeDisposable.add(disposable)
    }

    fun skipAuth() {
        // Passes true here, whereas a successful login on start calls authWasShown with no
        // argument.
        startUseCase.authWasShown(true)
    }

    /**
     * Completes without emitting anything when the Graph response has no error. This method only
     * clears the loading flag and never sets it.
     */
    fun onFbResponse(loginResult: LoginResult, json: JSONObject, response: GraphResponse) {
        // Fails the chain when the Graph API request reported an error
        val disposable = Completable.fromAction {
                response.error?.let { throw it.exception }
            }
            .subscribeOn(Schedulers.io())
            .doAfterTerminate { _loadingStatus.postValue(false) }
            .subscribe({}, { t: Throwable -> _error.postValue(t) })
        compositeDisposable.add(disposable)
    }

    private fun onReceiveResponse(response: CabinetResponse<CabinetTokenResponse>?) {
        // A null response is not treated as an error: hasError() == true is false, so
        // setAccessToken receives null.
        if (response?.hasError() == true)
            _error.postValue(Throwable(response.errorString))
        else {
            setAccessToken(response?.data)
            // On start, the method returns early, so loginComplete is never posted and
            // startUseCase decides what follows.
            if(isOnStart) {
                startUseCase.authWasShown()
                return
            }
            _loginComplete.postValue(true)
        }
    }

    private fun setAccessToken(response: CabinetTokenResponse?) {
        repository.setAccessToken(response)
    }
}
