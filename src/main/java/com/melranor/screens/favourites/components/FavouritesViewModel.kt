/*
 * Exposes the stored favourite products as LiveData for the favourites screen. The subscription to
 * repository.allFavouritesItems starts in init and runs on the io scheduler, so results arrive
 * with postValue rather than a direct set. onCleared disposes the subscription when the view model
 * goes away.
 */
package com.melranor.screens.favourites.components

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.utils.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class FavouritesViewModel @Inject constructor(repository: CatalogRepository) : ViewModel() {
    companion object {
        private const val TAG = "FavouritesViewModel"
    }

    private val compositeDisposable = CompositeDisposable()
    private val _favouriteItems = MutableLiveData<List<BaseProduct>>()

    /** Follows the stored favourites: every change in Room re-emits the whole list. */
    val favouriteItems: LiveData<List<BaseProduct>>
        get() = _favouriteItems

    init {
        // An error ends the subscription and is only logged. The list keeps its last value and
        // stops updating.
        compositeDisposable.add(
            repository.allFavouritesItems
                .subscribeOn(Schedulers.io())
                .subscribe({ _favouriteItems.postValue(it) }, { Logger.e(TAG, it.message, it) })
        )
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
