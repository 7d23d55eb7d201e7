/*
 * Turns GeoDataClient place autocomplete into blocking calls. predictions builds a type filter,
 * waits up to TIMEOUT_SECONDS for the task, copies the results and releases the buffer.
 * getAutocomplete logs any failure and returns null. getAutocompleteToAddress fixes the address
 * type and lets exceptions reach the caller.
 */
package com.melranor.screens.region

import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Tasks
import com.melranor.utils.Logger
import java.util.concurrent.TimeUnit

/**
 * Blocking place predictions; call off the main thread.
 */
object AutocompleteObject {

    private const val TAG = "AutocompleteObject"
    /**
     * Tasks.await throws a TimeoutException once this wait runs out.
     */
    private const val TIMEOUT_SECONDS = 60L

    /** Predictions of the given AutocompleteFilter type, or null when the request fails. */
    fun getAutocomplete(client: GeoDataClient, query: String, filterType: Int, bounds: LatLngBounds?): List<AutocompletePrediction>? =
        try {
            predictions(client, query, filterType, bounds)
        } catch (e: Exception) {
            Logger.e(TAG, e.message, e)
            null
        }

    /**
     * Has no catch, so a timeout or failed task reaches the caller.
     */
    fun getAutocompleteToAddress(client: GeoDataClient, address: String, bounds: LatLngBounds?): ArrayList<AutocompletePrediction> =
        predictions(client, address, AutocompleteFilter.TYPE_FILTER_ADDRESS, bounds)

    private fun predictions(client: GeoDataClient, query: String, filterType: Int, bounds: LatLngBounds?): ArrayList<AutocompletePrediction> {
        val filter = AutocompleteFilter.Builder().setTypeFilter(filterType).build()
        val buffer = Tasks.await(client.getAutocompletePredictions(query, bounds, filter), TIMEOUT_SECONDS, TimeUnit.SECONDS)
        // Frozen copies outlive the released buffer.
        val list = buffer.mapTo(ArrayList()) { it.freeze() }
        // Released only after copying. An exception before this point leaves the buffer
        // unreleased.
        buffer.release()
        return list
    }
}
