/*
 * Keeps the address of a selected map point and a list of place predictions for it, and exposes
 * both as LiveData with a shared loading flag. updateAddress reverse-geocodes a point on an IO
 * thread and posts one address line, and updatePredictions then reads the latest address value as
 * its query. Both lookups share one in-flight counter, so loadingStatus stays true while either
 * kind is still running. Every subscription goes into one CompositeDisposable, which onCleared
 * clears.
 */
package com.melranor.screens.region.components

import android.location.Geocoder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.melranor.screens.region.AutocompleteObject
import com.melranor.utils.Logger
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

class RegionPickerViewModel @Inject constructor() : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private val _address = MutableLiveData<String>()
    val address: LiveData<String> = _address

    private val _predictions = MutableLiveData<ArrayList<AutocompletePrediction>>()
    val predictions: LiveData<ArrayList<AutocompletePrediction>> = _predictions

    private val _loadingStatus = MutableLiveData<Boolean>()
    val loadingStatus: LiveData<Boolean> = _loadingStatus
    /**
     * Counts lookups in flight across both update methods. For example, two lookups started give
     * 2. When one ends it drops to 1 and the flag stays true, and when the other ends it drops to
     * 0 and the flag goes false.
     */
    private val requests = AtomicInteger()


    override fun onCleared() {
        super.onCleared()
        // Disposes every pending lookup, so no result or error callback posts to LiveData after
        // the ViewModel is gone.
        compositeDisposable.clear()
    }

    /**
     * A null point, or a point the geocoder finds nothing for, yields an empty string. A thrown
     * error yields null instead, so observers can tell "no address" from "lookup failed".
     */
    fun updateAddress(geocoder: Geocoder, selectedLatLng: LatLng?) {
        compositeDisposable.add(
            Single.fromCallable {
                // Reverse-geocodes the selected point into a single address line
                selectedLatLng?.let {
                    geocoder.getFromLocation(it.latitude, it.longitude, 1)
                        ?.firstOrNull()
                        ?.getAddressLine(0)
                } ?: ""
            }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    // The counter is raised before true is posted, so a lookup ending at the same
                    // time still sees this one as running.
                    requests.incrementAndGet()
                    _loadingStatus.postValue(true)
                }
                .doAfterTerminate {
                    // Runs after both success and error, so the flag is reset either way once no
                    // other lookup is running.
                    _loadingStatus.postValue(requests.decrementAndGet() > 0)
                }
                .subscribe({
                    _address.postValue(it)
                }, { e ->
                    Logger.e(TAG, e.message, e)
                    _address.postValue(null)
                })
        )
    }

    /**
     * The query is address.value at the moment the callable runs, or "" when unset. Because
     * updateAddress posts asynchronously, call this only after the new address has been delivered,
     * or it searches with the previous one.
     */
    fun updatePredictions(geoDataClient: GeoDataClient, bounds: LatLngBounds?) {
        compositeDisposable.add(
            Single.fromCallable {
                AutocompleteObject.getAutocompleteToAddress(
                    geoDataClient,
                    address.value ?: "",
                    bounds
                )
            }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    requests.incrementAndGet()
                    _loadingStatus.postValue(true)
                }
                .doAfterTerminate {
                    _loadingStatus.postValue(requests.decrementAndGet() > 0)
                }
                .subscribe({ list ->
                    _predictions.postValue(list)
                }, { e ->
                    Logger.e(TAG, e.message, e)
                    // Failure posts null rather than an empty list, and it replaces any earlier
                    // predictions.
                    _predictions.postValue(null)
                })
        )
    }

    companion object {
        private const val TAG = "RegionPickerViewModel"
    }
}
