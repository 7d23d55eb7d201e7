/*
 * Loads a list of points from the application's shopCache on the io scheduler and publishes it on
 * the main thread. setId picks the mode and triggers the first load; load can be called again to
 * refresh in the same mode. ListPointViewModel reuses all of this for the list tab.
 */
package com.melranor.screens.points.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.Region
import com.melranor.api.serializable_items.points.Point
import com.melranor.screens.checkout.CheckoutData
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The shops of the app region, or (isId) the pick-up outposts of the chosen delivery method.
 */
open class MapPointViewModel @Inject constructor() : ViewModel() {

    companion object {
        private const val TAG = "MapPointViewModel"
        /**
         * Public so fragments can match it in onActivityResult; it is also the code logged on
         * every failure.
         */
        const val REQ_POINTS = 260
    }

    private val compositeDisposable = CompositeDisposable()

    private val points = MutableLiveData<List<Point>>()

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    /**
     * Null until setId runs, so the first setId call loads whichever flag it gets.
     */
    private var isId: Boolean? = null

    fun getPoints(): LiveData<List<Point>> = points

    /** Loads once per mode; the fragment calls it again whenever its view is made. */
    fun setId(isId: Boolean) {
        if (this.isId == isId) return
        this.isId = isId
        load()
    }

    fun load() {
        val app = ReferenceApplication.getInstance()
        // Outpost mode reads the delivery chosen in CheckoutData at call time, and no delivery
        // passes a null id. Without an app region, a new Region() with its default fields is used.
        val source = if (isId == true) app.shopCache.getOutposts(CheckoutData.delivery?.id)
        else app.shopCache.getPoints(app.region.orElse(Region()))
        compositeDisposable.add(source
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({ points.value = it }, { _error.value = Logger.logThrowable(TAG, it, REQ_POINTS) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
