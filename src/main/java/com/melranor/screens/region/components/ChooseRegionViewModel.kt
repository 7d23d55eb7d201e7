/*
 * Supplies the list of regions for a choosing screen. The view calls init, which uses a list
 * passed in when there is one and otherwise loads from the repository. While the request runs,
 * loadingStatus is true. A failure is logged and posted to error, stamped with reqCode when it is
 * an InternetThrowable. Pending requests are dropped in onCleared.
 */
package com.melranor.screens.region.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.activity.components.MainActivityRepository
import com.melranor.api.method_parameters.GetRegionsParam
import com.melranor.api.serializable_items.Region
import com.melranor.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The regions to choose from: the list handed over, else all regions of the shop API.
 */
class ChooseRegionViewModel @Inject constructor(private val repository: MainActivityRepository) : ViewModel() {

    companion object {
        private const val TAG = "ChooseRegionViewModel"
    }

    /**
     * Holds the region request so onCleared can drop it.
     */
    private val compositeDisposable = CompositeDisposable()

    private val _regions = MutableLiveData<List<Region>>()
    val regions: LiveData<List<Region>> get() = _regions

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> get() = _loadingStatus

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    fun init(regions: List<Region>?, reqCode: Int) {
        // Once any list, even an empty one, is set, later init calls such as after rotation change
        // nothing.
        if (_regions.value != null) return
        // A passed list wins even if empty; only null triggers the load.
        if (regions != null) _regions.value = regions else loadRegions(reqCode)
    }

    fun loadRegions(reqCode: Int) {
        // The flag rises on subscribe and falls in doFinally on success, error or disposal; null
        // regions become empty, and an InternetThrowable carries reqCode for a later retry.
        compositeDisposable.add(repository.getRegions(GetRegionsParam.Builder().build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingStatus.value = true }
            .doFinally { _loadingStatus.value = false }
            .subscribe({ _regions.value = it.regions ?: emptyList() },
                { _error.value = Logger.logThrowable(TAG, it, reqCode) }))
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
