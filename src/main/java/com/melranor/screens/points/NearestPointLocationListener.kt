/*
 * Handles a successful location request: with a non-null location and a non-empty point list it
 * asks the fragment to show the nearest point; otherwise it shows a debug toast.
 */
package com.melranor.screens.points

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import com.melranor.utils.ToastProvider

class NearestPointLocationListener<TResult>(private val findButtonListener: FindButtonClickListener):  OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        if (location == null || findButtonListener.fragment.points.isEmpty()) {
            ToastProvider.showDebugToast(findButtonListener.fragment.context, "MapPointFragment Null Location")
        } else {
            findButtonListener.fragment.findNearestPoint(location)
        }
    }
}
