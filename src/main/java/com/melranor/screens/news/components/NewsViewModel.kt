/*
 * Loads news or articles from ApiClient on the io scheduler and publishes the results on the main
 * thread: loadList fills news and loadRecord fills record. Both methods write the same
 * loadingStatus and error. Each request is kept in one CompositeDisposable, which onCleared
 * clears.
 */
package com.melranor.screens.news.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.api.ApiClient
import com.melranor.api.responses.NewsRecordResponse
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * News or articles from the shop API: the list, or one record.
 */
class NewsViewModel @Inject constructor() : ViewModel() {

    companion object {
        private const val TAG = "NewsViewModel"
    }

    private val compositeDisposable = CompositeDisposable()

    private val _news = MutableLiveData<List<NewsRecordResponse.Record>>()
    val news: LiveData<List<NewsRecordResponse.Record>> get() = _news

    private val _record = MutableLiveData<NewsRecordResponse.Record>()
    val record: LiveData<NewsRecordResponse.Record> get() = _record

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    /**
     * reqCode is only handed to Logger.logThrowable on failure. A response with no body or no
     * items is published as an empty list, not as an error.
     */
    fun loadList(isArticles: Boolean, reqCode: Int) {
        compositeDisposable.add(ApiClient.getInstance().getNewsList(isArticles)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({ _news.value = it.response?.items ?: emptyList() },
                { _error.value = Logger.logThrowable(TAG, it, reqCode) }))
    }

    /**
     * A response without a record sets record to null, which the detail fragment's observer skips.
     */
    fun loadRecord(id: String?, isArticles: Boolean, reqCode: Int) {
        compositeDisposable.add(ApiClient.getInstance().getNewRecord(id, isArticles)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({ _record.value = it.record },
                { _error.value = Logger.logThrowable(TAG, it, reqCode) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
