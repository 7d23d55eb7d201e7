/*
 * Shows store points on a Google map held in a MapView, with a detail card for the selected point.
 * If a point is passed in the arguments, the fragment draws one marker, zooms to it and opens its
 * card. Otherwise it observes the view model's point list, redraws every marker, fits the camera
 * to them and records which point each marker belongs to, so that marker clicks can open the card.
 * A device location passed to findNearestPoint is matched to the closest point off the main
 * thread. The isId flag, read from the arguments and given to the view model, switches the card's
 * chip between choosing a checkout outpost and opening a route.
 */
package com.melranor.screens.points

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.melranor.ReferenceApplication
import com.melranor.actions.Action
import com.melranor.actions.ActionHandler
import com.melranor.actions.ActionType
import com.melranor.actions.ItemActionClickListener
import com.melranor.api.serializable_items.points.Geometry
import com.melranor.api.serializable_items.points.Point
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.checkout.CheckoutData
import com.melranor.screens.points.components.MapPointViewModel
import com.melranor.utils.Logger
import com.melranor.utils.ToastProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.android.synthetic.main.fragment_map_point.*
import ru.terrakok.cicerone.Router

class MapPointFragment : InjectAbstractFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: MapPointViewModel

    private lateinit var router: Router
    /**
     * When non-null, the screen is in single-point mode: the find button starts hidden, the
     * toolbar shows Home, and the view model's list is never observed.
     */
    private var shopPoint: Point? = null
    /**
     * Null until onMapReady, and every map call goes through ?., so calls made before then do
     * nothing.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Filled only by makeMapWithMarkers, so the lone marker drawn by makeMapWithMarker is not a
     * key and clicking it takes the not-found branch of onMarkerClick; the key is nullable because
     * addMarker on a null map gives null.
     */
    private val pointMap = HashMap<Marker?, Point>()

    /**
     * Replaced on each list emission; findShortestDistance returns indexes into this list, and the
     * location listener checks that it is not empty.
     */
    internal val points = ArrayList<Point>()

    private var isId = false

    companion object {
        private const val ARG_LATLNG = "latlng"
        private const val ARG_ID = "id"

        private const val TAG = "MapPointFragment "

        fun newInstance(args: Bundle?): MapPointFragment {
            val fragment = MapPointFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * With both defaults, the bundle holds a null point and false, which opens the all-points
         * mode.
         */
        fun fragmentBundle(point: Point? = null, isId: Boolean = false): Bundle {
            val args = Bundle()
            args.putParcelable(ARG_LATLNG, point)
            args.putBoolean(ARG_ID, isId)
            return args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().getInjector().inject(this)
        router = ReferenceApplication.getInstance().getRouter()

        shopPoint = arguments?.getParcelable(ARG_LATLNG)
        isId = arguments?.getBoolean(ARG_ID, false) ?: false
    }

    override fun getLayoutRes(): Int = com.melranor7589.app.R.layout.fragment_map_point

    override fun onDestroyView() {
        // The MapView is destroyed before the fragment's view goes away, matching the forwarding
        // of the other lifecycle calls below.
        map.onDestroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findImageButton.visibility = if (shopPoint == null) View.VISIBLE else View.GONE

        map.onCreate(savedInstanceState)
        map.getMapAsync(this)
    }

    override fun getTitle(): String {
        return getString(com.melranor7589.app.R.string.store_locations)
    }

    override fun showHomeInToolbar(): Boolean {
        return shopPoint != null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In list mode, onMapReady reads viewModel, so it relies on this assignment having run
        // first.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MapPointViewModel::class.java)
        viewModel.setId(isId)
    }

    override fun onStart() {
        super.onStart()
        map.onStart()
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        map.onPause()
        super.onPause()
    }

    override fun onStop() {
        map.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        map.onLowMemory()
        ToastProvider.showDebugToast(context, "$TAG onLowMemory")
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        this.googleMap?.setOnMarkerClickListener(this)
        this.googleMap?.uiSettings?.isMapToolbarEnabled = false

        // Single-point mode ignores the view model entirely; list mode redraws on every non-empty
        // emission, replacing the points copy first because makeMapWithMarkers reads it.
        if (shopPoint != null) {
            makeMapWithMarker()
        } else {
            viewModel.getPoints().observe(viewLifecycleOwner, Observer<List<Point>> {
                if ((!it.isNullOrEmpty())) {
                    points.clear()
                    points.addAll(it)
                    // With one point there is nothing to choose between, so the find button is
                    // hidden; with, for example, three points it is shown.
                    if (it.size <= 1) {
                        findImageButton.visibility = View.GONE
                    } else {
                        findImageButton.visibility = View.VISIBLE
                    }
                    makeMapWithMarkers()
                } else {
                    ToastProvider.showDebugToast(context, "${TAG}Null ShopPoints")
                }
            })
        }

        // Set in both modes, even though in single-point mode the button starts hidden.
        findImageButton.setOnClickListener(FindButtonClickListener(this))
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        val shopPoint = pointMap[marker]
        if (shopPoint != null) {
            showInfoScreen(shopPoint)
        } else {
            ToastProvider.showDebugToast(context, "${TAG}ShopPoint for Marker wasn't found")
        }
        // Returning false lets the map also run its default marker-click behaviour.
        return false
    }

    private fun makeMapWithMarker() {
        val geometry = shopPoint?.getGeometry()
        if (isGeometry(geometry)) {
            val latLng = latLngFromGeometry(geometry)
            if (latLng != null) {

                googleMap?.addMarker(MarkerOptions().position(latLng))

                // Zoom level 12 frames the single point without any bounds calculation.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
                showInfoScreen(shopPoint)
            }
        }
    }

    private fun makeMapWithMarkers() {
        // Clearing both the map and pointMap makes each emission a full redraw, so markers from an
        // earlier list cannot resolve to stale points.
        googleMap?.clear()
        val builder = LatLngBounds.Builder()
        pointMap.clear()
        for (point in points) {
            val geometry = point.getGeometry()
            if (isGeometry(geometry)) {
                val latLng = latLngFromGeometry(geometry)
                if (latLng != null) {
                    builder.include(latLng)

                    val marker = googleMap?.addMarker(MarkerOptions().position(latLng))
                    pointMap[marker] = point
                }
            }
        }
        // 200 is the padding in pixels kept around the bounds of all markers; with no marker the
        // camera stays where it is.
        if (pointMap.isNotEmpty()) googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200))
    }

    /**
     * The distance scan runs on the computation scheduler and the result is handled on the main
     * thread; the disposable is kept in compositeDisposable. The index is rechecked against
     * points.size because the list can be replaced while the scan runs.
     */
    internal fun findNearestPoint(location: Location) {
        compositeDisposable.add(
                Single.fromCallable { findShortestDistance(location) }
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Int?> { index ->
                            if (index != null && index < points.size) {
                                val point = points[index]
                                val geometry = point.getGeometry()
                                if (isGeometry(geometry)) {
                                    val latLng = latLngFromGeometry(geometry)
                                    if (latLng != null) {
                                        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                                        showInfoScreen(point)
                                    }
                                }
                            } else {
                                ToastProvider.showDebugToast(context, "${TAG}ShopPoint for distance wasn't found")
                            }
                        },
                                Consumer {
                                    // RxJava 2 treats a null returned from fromCallable as an
                                    // error, so a scan that found no usable coordinates lands here
                                    // rather than in the not-found branch above.
                                    Logger.e(TAG, it?.message, it)
                                    ToastProvider.showDebugToast(context, "$TAG${it?.message}")
                                })
        )
    }

    /**
     * Returns the index in points of the closest point that has at least two coordinates, or null
     * if there is none.
     */
    private fun findShortestDistance(location: Location): Int? {
        val distances = ArrayList<Double>()
        // Keyed by distance, so two points at exactly the same distance keep only the later index,
        // and that one is returned.
        val distanceMap = HashMap<Double, Int>()
        for (i in 0 until points.size) {
            val geometry = points[i].getGeometry()
            if (isGeometry(geometry)) {
                if (geometry?.getCoordinates() != null) {
                    // Great-circle distance in metres (spherical law of cosines); coordinates are [lon, lat]
                    val pointLat = Math.toRadians(geometry.getCoordinates()!![1])
                    val deviceLat = Math.toRadians(location.latitude)
                    val pointLon = Math.toRadians(geometry.getCoordinates()!![0])
                    val deviceLon = Math.toRadians(location.longitude)
                    // For a point at exactly the device's position, the cosine sum is 1 and
                    // acos(1) = 0, so the distance is 0.
                    val distance = 6371210 * abs(acos(sin(pointLat) * sin(deviceLat) + cos(pointLat) * cos(deviceLat) * cos(pointLon - deviceLon)))

                    distances.add(distance)
                    distanceMap[distance] = i
                }
            }
        }
        // Ascending order, so the first entry is the smallest distance; none gives null.
        distances.sort()
        return distances.firstOrNull()?.let { distanceMap[it] }
    }

    /**
     * A null point leaves the card untouched; a point without properties only gets the card click
     * set, and the card is not made visible.
     */
    private fun showInfoScreen(shopPoint: Point?) {
        if (shopPoint == null) return

        cardView.setOnClickListener { router.navigateTo(CiceroneScreens.PointScreen(PointFragment.fragmentBundle(shopPoint))) }

        val properties = shopPoint.getProperties()
        if (properties != null) {
            // Once a point is shown, the find button is hidden until the list is observed again.
            findImageButton.visibility = View.GONE
            titleTextView.text = properties.getTitle()
            addressTextView.text = properties.getAddress()

            // The two chip branches are exclusive on isId: when isId is false and the geometry has
            // fewer than two coordinates, the chip keeps whatever text and listener it already
            // had.
            if (isId) {
                routeChip.text = getString(com.melranor7589.app.R.string.choose_outpost)
                routeChip.setOnClickListener {
                    CheckoutData.setOutpostPoint(shopPoint)
                    router.backTo(CiceroneScreens.CheckoutScreen())
                }
            }

            // Working hours are shown only when non-empty; a null or "" value hides the view.
            if ((properties.getWorkday()?.length ?: 0) > 0) {
                workTextView.visibility = View.VISIBLE
                workTextView.text = properties.getWorkday()
            } else {
                workTextView.visibility = View.GONE
            }

            if (isGeometry(shopPoint.getGeometry()) && !isId) {
                routeChip.text = getString(com.melranor7589.app.R.string.route)
                routeChip.setOnClickListener { ActionHandler.openYandexNavigation(shopPoint.getGeometry()?.getCoordinates(), context) }
            }

            // The call chip appears only when a non-empty phone string exists, and the click is
            // handled by ItemActionClickListener with a doCall action.
            if ((properties.getPhone()?.length ?: 0) != 0) {
                callChip.visibility = View.VISIBLE
                val action = Action(ActionType.doCall, properties.getPhone(), false, null)
                callChip.setOnClickListener(ItemActionClickListener(action, null))
            } else {
                callChip.visibility = View.GONE
            }

            cardView.visibility = View.VISIBLE
        }
    }

    /**
     * A valid geometry needs at least two coordinates, longitude first and latitude second, which
     * latLngFromGeometry and the distance scan index directly.
     */
    private fun isGeometry(geometry: Geometry?): Boolean = geometry != null && geometry.getCoordinates().size >= 2

    /**
     * Swaps the stored order: coordinates [37.6, 55.7] become LatLng(55.7, 37.6). Callers check
     * isGeometry first, because fewer than two coordinates would fail on the index.
     */
    private fun latLngFromGeometry(geometry: Geometry?): LatLng? =
            if (geometry == null) null else LatLng(geometry.getCoordinates()[1], geometry.getCoordinates()[0])
}
