package com.melranor.screens.points

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices

/**
 * Finds the shop nearest to the device's last known location; without the location permission it
 * asks for it, and the next tap searches.
 */
class FindButtonClickListener(val fragment: MapPointFragment) : View.OnClickListener {

    companion object {
        private const val REQ_LOCATION = 263
    }

    override fun onClick(view: View) {
        val context = fragment.context ?: return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), REQ_LOCATION)
            return
        }
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnSuccessListener(NearestPointLocationListener<Location>(this))
    }
}
