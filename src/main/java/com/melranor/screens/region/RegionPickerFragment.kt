/*
 * Shows a map for picking the checkout delivery address by its centre. Once the map is ready,
 * every time the camera comes to rest the view model geocodes the centre point. The address
 * observer shows that address and enables the choose button. A tap on the button asks the view
 * model for place predictions, which are listed with showPlacePredictions. A tap on a row writes
 * CheckoutData.addressData and returns to checkout. The MapView inside the layout gets each
 * lifecycle call forwarded by hand from the matching fragment callback.
 */
package com.melranor.screens.region

import android.location.Geocoder
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.melranor.ReferenceApplication
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.checkout.CheckoutData
import com.melranor.screens.region.components.RegionPickerViewModel
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_region_picker.*
import javax.inject.Inject

/**
 * The delivery address picked on a map: the centre is geocoded, its address searched as places,
 * and the chosen prediction stored as the checkout address.
 */
class RegionPickerFragment : InjectAbstractFragment(), OnMapReadyCallback {

    companion object {
        /**
         * Takes no arguments; nothing on this screen is read from the fragment arguments.
         */
        fun newInstance() = RegionPickerFragment()
    }

    /**
     * Filled by the injector in onCreate; it must be set before the view model is requested there.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: RegionPickerViewModel

    override fun getLayoutRes(): Int = R.layout.fragment_region_picker

    override fun getTitle(): String? = getString(R.string.pick_on_map)

    override fun showHomeInToolbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the next line, or the lateinit factory is read unset and throws.
        ReferenceApplication.getInstance().injector.inject(this)
        // Scoped to the fragment, so the view model and its address survive view re-creation; the
        // observers are attached again in onViewCreated.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(RegionPickerViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView needs onCreate before getMapAsync; passing the saved state lets it restore
        // its camera.
        map.onCreate(savedInstanceState)
        map.getMapAsync(this)
        chooseButton.setOnClickListener {
            // The address observer enables the button only while an address is shown, so
            // predictions are only requested after a geocode succeeded.
            viewModel.updatePredictions(Places.getGeoDataClient(requireActivity()), null)
        }
        // Bound to viewLifecycleOwner, so a re-created view does not pile up observers from the
        // earlier one.
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            progressBar.visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.address.observe(viewLifecycleOwner, Observer {
            // Null and empty are treated alike: "not found" is shown and the button is disabled.
            addressTextView.text = if (it.isNullOrEmpty()) getString(R.string.address_not_found) else it
            chooseButton.isEnabled = !it.isNullOrEmpty()
        })
        // A null list becomes empty, which clears the rows.
        viewModel.predictions.observe(viewLifecycleOwner, Observer { showPredictions(it.orEmpty()) })
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Fires after every move, including the start position set below and the animation started
        // by a map tap, so the shown address follows the centre.
        googleMap.setOnCameraIdleListener {
            viewModel.updateAddress(Geocoder(requireContext()), googleMap.cameraPosition.target)
        }
        // A tap only re-centres the map; the idle listener then geocodes the new centre.
        googleMap.setOnMapClickListener { googleMap.animateCamera(CameraUpdateFactory.newLatLng(it)) }
        // Starts at the app region, when there is one.
        ReferenceApplication.getInstance().region.ifPresent {
            // Jumps without animation to zoom level 12; the idle listener then geocodes this start
            // point.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 12f))
        }
    }

    override fun onStart() {
        super.onStart()
        map.onStart()
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    /**
     * The map is paused and stopped before super, the reverse of the start order above.
     */
    override fun onPause() {
        map.onPause()
        super.onPause()
    }

    override fun onStop() {
        map.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Tied to the view, not the fragment, because the MapView is part of the view and is
        // recreated with it.
        map.onDestroy()
        super.onDestroyView()
    }

    private fun showPredictions(predictions: List<AutocompletePrediction>) {
        showPlacePredictions(predictionsLayout, predictions) { prediction ->
            CheckoutData.addressData.autoComplete = prediction
            // Pops back to the checkout screen rather than one step, so a search screen that
            // opened this map is closed too.
            ReferenceApplication.getInstance().router.backTo(CiceroneScreens.CheckoutScreen())
        }
    }
}
