/*
 * Both calls run the request on the io scheduler, observe on the main thread, and set
 * loadingStatus to true at subscribe and false at the end. On failure, error receives what
 * Logger.logThrowable returns for the throwable and the caller's reqCode. One CompositeDisposable
 * holds every subscription, and onCleared clears it.
 */
package com.melranor.screens.feedback.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.api.ApiClient
import com.melranor.api.method_parameters.ConfirmFormParam
import com.melranor.api.serializable_items.Field
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Loads the fields of a feedback form and sends the filled form. Errors carry the caller's request
 * code, so the screen can retry the failed step.
 */
class FeedbackViewModel @Inject constructor() : ViewModel() {

    companion object {
        private const val TAG = "FeedbackViewModel"
    }

    private val compositeDisposable = CompositeDisposable()

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _fields = MutableLiveData<List<Field>>()
    val fields: LiveData<List<Field>> get() = _fields

    private val _message = MutableLiveData<Boolean>()
    val message: LiveData<Boolean> get() = _message

    /**
     * Call this from the main thread, because doOnSubscribe sets loadingStatus.value on the
     * subscribing thread. A null fields list from the server becomes an empty list, so a
     * successful load never publishes null.
     */
    fun init(formId: String?, reqCode: Int) {
        compositeDisposable.add(ApiClient.getInstance().getFeedbackForm(formId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({ _fields.value = it.fields ?: emptyList() },
                { _error.value = Logger.logThrowable(TAG, it, reqCode) }))
    }

    /**
     * The map is copied into a HashMap for ConfirmFormParam. message becomes true only when
     * response.success is true; a missing response or success counts as false. Like init, call
     * this from the main thread.
     */
    fun postForm(formId: String?, fields: Map<String, String>, reqCode: Int) {
        compositeDisposable.add(ApiClient.getInstance().postFeedbackForm(ConfirmFormParam(formId, HashMap(fields)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({ _message.value = it.response?.success == true },
                { _error.value = Logger.logThrowable(TAG, it, reqCode) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
