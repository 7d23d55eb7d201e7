/*
 * Holds one point for PointFragment. init keeps a point that was handed over or fetches one by id
 * from the application's shopCache, and loadPoint can fetch again later. Results reach the main
 * thread through point, loadingStatus and error.
 */
package com.melranor.screens.points.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.points.Point
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * One shop: the point handed over, or the one fetched by its id.
 */
class PointViewModel @Inject constructor() : ViewModel() {

    companion object {
        private const val TAG = "PointViewModel"
    }

    private val compositeDisposable = CompositeDisposable()

    private val _point = MutableLiveData<Point>()
    val point: LiveData<Point> get() = _point

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    fun init(point: Point?, pointId: String?, reqCode: Int) {
        // A point already held, for example after the fragment is re-created, is kept and neither
        // replaced nor fetched again.
        if (_point.value != null) return
        if (point != null) _point.value = point else loadPoint(pointId, reqCode)
    }

    fun loadPoint(pointId: String?, reqCode: Int) {
        // Without an id there is nothing to fetch, so no loading or error is shown.
        if (pointId == null) return
        val app = ReferenceApplication.getInstance()
        // The app region is passed when present, otherwise null.
        compositeDisposable.add(app.shopCache.getPoint(pointId, app.region.orElse(null))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({ _point.value = it }, { _error.value = Logger.logThrowable(TAG, it, reqCode) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
