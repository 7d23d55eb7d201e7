/*
 * Shows one shop's title, address, workday, phone and site, with buttons to call, route, open it
 * on the map and share. The shop arrives either as a Parcelable Point in the arguments or as an id
 * that PointViewModel fetches. init in onCreate chooses between them, and the point observer in
 * onViewCreated fills the views and wires the buttons. A RESULT_OK reply with REQ_POINT fetches
 * again by id.
 */
package com.melranor.screens.points

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.actions.ActionHandler
import com.melranor.api.serializable_items.points.Point
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.points.components.PointViewModel
import com.melranor.utils.Logger
import com.melranor.utils.ValuesUtils
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_point.*
import javax.inject.Inject

/**
 * A shop's details with call, route, map and share; given as a point or by its id.
 */
class PointFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_POINT = "point"
        private const val ARG_POINT_ID = "pointId"
        private const val REQ_POINT = 261

        /**
         * This bundle carries only the id and leaves the point key empty, so the ViewModel has to
         * fetch the shop.
         */
        fun fragmentBundle(pointId: String?): Bundle = Bundle().apply { putString(ARG_POINT_ID, pointId) }

        fun fragmentBundle(point: Point): Bundle = Bundle().apply { putParcelable(ARG_POINT, point) }

        fun newInstance(args: Bundle?) = PointFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: PointViewModel

    override fun getLayoutRes(): Int = R.layout.fragment_point

    /**
     * Until a point is known, the title falls back to the generic store-locations string.
     */
    override fun getTitle(): String? = viewModel.point.value?.getProperties()?.getTitle() ?: getString(R.string.store_locations)

    override fun showHomeInToolbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PointViewModel::class.java)
        // Both keys are read. A point passed directly wins, and the id is used only when no point
        // was passed.
        viewModel.init(arguments?.getParcelable(ARG_POINT), arguments?.getString(ARG_POINT_ID), REQ_POINT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            progressBar.visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
        viewModel.point.observe(viewLifecycleOwner, Observer { showPoint(it) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_POINT) {
            // Reloading uses only the id, so a screen opened with a Point and no id does nothing
            // here.
            viewModel.loadPoint(arguments?.getString(ARG_POINT_ID), REQ_POINT)
        }
    }

    private fun showPoint(point: Point?) {
        if (point == null) return
        val properties = point.getProperties() ?: return
        // The title is changed here only while the fragment is resumed. getTitle reads the point
        // from the ViewModel, so it now returns the shop's title.
        if (isResumed) changeTitle()
        titleTextView.text = properties.getTitle()
        showText(addressTextView, properties.getAddress())
        showText(workTextView, properties.getWorkday())
        showText(phoneTextView, properties.getPhone())
        showText(siteTextView, properties.getSite())

        // The call button is hidden when there is no phone; its listener reads the phone again at
        // tap time.
        callButton.visibility = if (properties.getPhone().isNullOrEmpty()) View.GONE else View.VISIBLE
        callButton.setOnClickListener { ActionHandler.dialPhoneNumber(properties.getPhone(), context) }
        val coordinates = point.getGeometry()?.getCoordinates()
        // Route and map both need at least two coordinates. A geometry with one value, or none,
        // hides both buttons.
        val hasPlace = coordinates != null && coordinates.size >= 2
        routeButton.visibility = if (hasPlace) View.VISIBLE else View.GONE
        routeButton.setOnClickListener { ActionHandler.openYandexNavigation(coordinates, context) }
        mapButton.visibility = if (hasPlace) View.VISIBLE else View.GONE
        mapButton.setOnClickListener {
            ReferenceApplication.getInstance().router.navigateTo(
                CiceroneScreens.MapPointsScreen(MapPointFragment.fragmentBundle(point)))
        }
        shareButton.setOnClickListener { ActionHandler.share(context, ValuesUtils.getPointShareString(properties)) }
    }

    private fun showText(textView: TextView, text: String?) {
        // A view is hidden when its value is null or empty, so missing fields leave no blank rows.
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
