package com.melranor.screens.checkout

import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.Place
import com.melranor.api.serializable_items.checkout.DeliveryMethod
import com.melranor.api.serializable_items.points.Point

/**
 * Checkout choices that outlive the checkout screen: the region and delivery address found by
 * places search, the chosen delivery method and the pick-up outpost.
 */
object CheckoutData {
    val regionData = PlaceData()
    val addressData = PlaceData()

    var delivery: DeliveryMethod? = null

    private var outpost: Point? = null

    // Read as a property (FieldUtils) and as getOutpostPoint() (Java), written through
    // setOutpostPoint() (MapPointFragment).
    val outpostPoint: Point?
        get() = outpost

    fun setOutpostPoint(point: Point?) {
        outpost = point
    }

    /** The delivery address place wins over the region place. */
    fun getPlace(): Place? = addressData.place ?: regionData.place

    class PlaceData {
        var place: Place? = null

        /** A new prediction drops the place resolved for the old one, so it is looked up again. */
        var autoComplete: AutocompletePrediction? = null
            set(value) {
                field = value
                place = null
            }
    }
}
