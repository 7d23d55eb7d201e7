/*
 * Drives the splash screen's start-up as a chain of asynchronous steps, each started from the
 * success or failure of the one before. init reads the chosen region, and setupEnvironment loads
 * the config and initializes StartUseCase. registerApp then obtains the app ID, appStart reports
 * the device to the server, and registerPushToken passes the push token on before signalling
 * showMainActivity. Failures of the ID and start requests are published through error, while
 * region and config failures are only logged and the chain goes on.
 */
package com.melranor.activity.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.melranor.ReferenceApplication
import com.melranor.api.ApiClient
import com.melranor.api.method_parameters.AppStartParam
import com.melranor.configModel.ConfigProvider
import com.melranor.regionDetermination.StartUseCase
import com.melranor.utils.InternetThrowable
import com.melranor.utils.Logger
import com.melranor.utils.app_info.AppIdProvider
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SplashActivityViewModel @Inject constructor(
        private val repository: MainActivityRepository,
        private val startUseCase: StartUseCase
) : ViewModel() {
    /**
     * Request codes passed to Logger.logThrowable with connection errors: REQ_REG from registerApp
     * and REQ_START from appStart.
     */
    val REQ_REG = 200
    val REQ_START = 201

    /**
     * Field-injected after construction, so setupEnvironment can read it only once the injector
     * has set it.
     */
    @Inject
    lateinit var configProvider: ConfigProvider

    private val _error: MutableLiveData<Throwable> = MutableLiveData()
    private val _showMainActivity: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Maps the repository's cabinet info to its name, giving null when there is no cabinet info.
     */
    val profileName: LiveData<String> = Transformations.map(repository.cabinetInfo) {
        it?.name
    }

    private val compositeDisposable = CompositeDisposable()

    /**
     * Read once when the ViewModel is created; appStart takes the device ID from it.
     */
    private val appInfo = ReferenceApplication.getInstance().appInfo

    companion object {
        private const val TAG = "SplashActivityViewModel"
    }

    val error: LiveData<Throwable>
        get() = _error

    val showMainActivity: LiveData<Boolean>
        get() = _showMainActivity

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    /**
     * Subscribes to the push topic without acting on the outcome, then loads the saved region.
     * setupEnvironment runs after the region is applied or after the load fails, so start-up goes
     * on without a region.
     */
    fun init(topic: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener { }

        compositeDisposable.add(
                repository.chosenRegion
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ region ->
                            region?.let {
                                ReferenceApplication.getInstance().setRegion(it)
                            }
                            setupEnvironment()
                        }) { error ->
                            Logger.e("SplashActivityVM", "error: $error")
                            setupEnvironment()
                        })
    }

    /**
     * The config loads on the io scheduler and the follow-up runs on the main thread. StartUseCase
     * receives whether the application now has a region, which init has just set when one was
     * saved.
     */
    private fun setupEnvironment() {
        compositeDisposable.add(
                Completable.fromAction { configProvider.loadConfig() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Logger.d(TAG, "setupEnvironment() load config success")
                            val region = ReferenceApplication.getInstance().region
                            // The start flow is initialized whether or not the config loads.
                            startUseCase.initialize(region.isPresent, true)
                            registerApp()
                        }) { t ->
                            Logger.e(TAG, "setupEnvironment() load config failed", t)
                            startUseCase.initialize(ReferenceApplication.getInstance().region.isPresent, true)
                            registerApp()
                        })
    }

    // Requests the app ID, then calls appStart()
    fun registerApp() {
        Logger.d(javaClass.name, "registerApp() begin")
        compositeDisposable.add(
                AppIdProvider.getAppIdSingle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Logger.d(TAG, "registerApp() success")
                            appStart()
                            // The error is cleared once appStart has only been started, so an
                            // earlier registration error disappears while the start request is
                            // still pending.
                            _error.value = null
                        }) { error ->
                            Logger.e(TAG, "registerApp() failed")
                            // A connection error is replaced by the value Logger.logThrowable
                            // returns for REQ_REG; any other error is posted as it is.
                            _error.value = if (error is InternetThrowable) {
                                Logger.logThrowable(TAG, error, REQ_REG)
                            } else error
                        })
    }

    fun appStart() {
        Logger.d(javaClass.name, "appStart() begin")
        // The device ID from the app info read at construction is the only parameter of the start
        // request.
        val id = appInfo.deviceId
        compositeDisposable.add(
                ApiClient.getInstance().appStart(AppStartParam(id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            Logger.d(TAG, "appStart() success")
                            response?.let {
                                // Only an explicit true moves on to push registration. False or
                                // null is posted as an error below.
                                if (it.response == true) {
                                    registerPushToken()
                                } else {
                                    Logger.e(TAG, "Null response")
                                }
                            } ?: Logger.e(TAG, "Null response")
                            // Every successful call sets error: null clears an earlier error when
                            // the server answered true, and a new Throwable is posted for a null
                            // response or a false or null response field.
                            _error.value = if (response?.response == true) null else Throwable("The server refused the app start")
                        }) { error ->
                            Logger.e(TAG, "appStart() failed")
                            _error.value = if (error is InternetThrowable) {
                                Logger.logThrowable(TAG, error, REQ_START)
                            } else error
                        })
    }

    /**
     * showMainActivity is posted when the token task completes, whether it succeeded or not, so a
     * failed token lookup does not keep the app on the splash screen.
     */
    private fun registerPushToken() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task: Task<InstanceIdResult> ->
                    if (task.isSuccessful) {
                        // A task without a result gives no token to register.
                        task.result?.token?.let { ReferenceApplication.getInstance().onGcmToken(it) }
                    }
                    _showMainActivity.postValue(true)
                }
    }
}
