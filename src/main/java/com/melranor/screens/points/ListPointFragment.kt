/*
 * Shows the points from ListPointViewModel as rows of title and details. onCreate passes the isId
 * flag to the ViewModel, which loads only when that mode changes. The observers in onViewCreated
 * rebuild the rows from each result. A tap either stores the point as the checkout outpost and
 * returns to checkout, or opens PointFragment with the point. A RESULT_OK reply with
 * MapPointViewModel.REQ_POINTS reloads the list.
 */
package com.melranor.screens.points

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.points.Point
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.checkout.CheckoutData
import com.melranor.screens.points.components.ListPointViewModel
import com.melranor.screens.points.components.MapPointViewModel
import com.melranor.utils.Logger
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.holder_list_item.view.*
import javax.inject.Inject

/**
 * The list tab of the shops: a tap opens the shop, or (isId) takes it as the checkout outpost.
 */
class ListPointFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_ID = "id"

        fun fragmentBundle(isId: Boolean): Bundle = Bundle().apply { putBoolean(ARG_ID, isId) }

        fun newInstance(args: Bundle?) = ListPointFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: ListPointViewModel

    private val isId: Boolean get() = arguments?.getBoolean(ARG_ID) ?: false

    override fun getLayoutRes(): Int = R.layout.fragment_list

    override fun getTitle(): String? = getString(R.string.store_locations)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ListPointViewModel::class.java)
        // A re-created fragment that gets the same ViewModel passes the same flag, so no second
        // load starts.
        viewModel.setId(isId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            progressBar.visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
        // A null list is drawn as empty.
        viewModel.getPoints().observe(viewLifecycleOwner, Observer { showPoints(it ?: emptyList()) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQ_POINTS is taken from the ViewModel, so the code matched here is the same one the
        // ViewModel hands to Logger.logThrowable on failure.
        if (resultCode == Activity.RESULT_OK && requestCode == MapPointViewModel.REQ_POINTS) viewModel.load()
    }

    private fun showPoints(points: List<Point>) {
        val layout = itemsLayout
        // Rows are cleared first, so each result replaces the previous list.
        layout.removeAllViews()
        emptyTextView.visibility = if (points.isEmpty()) View.VISIBLE else View.GONE
        val router = ReferenceApplication.getInstance().router
        for (point in points) {
            val properties = point.getProperties()
            val itemView = LayoutInflater.from(context).inflate(R.layout.holder_list_item, layout, false)
            itemView.itemTitle.text = properties?.getTitle()
            // getAddress, getWorkday and getPhone fill the second line, and null or empty parts
            // are skipped. For example, with only an address and a phone set, the text is the
            // address, a line break, then the phone.
            itemView.itemText.text =
                listOf(properties?.getAddress(), properties?.getWorkday(), properties?.getPhone())
                    .filter { !it.isNullOrEmpty() }.joinToString("\n")
            itemView.setOnClickListener {
                if (isId) {
                    // The pick is stored in CheckoutData first, then backTo returns to the
                    // checkout screen rather than opening a new one.
                    CheckoutData.setOutpostPoint(point)
                    router.backTo(CiceroneScreens.CheckoutScreen())
                } else {
                    router.navigateTo(CiceroneScreens.PointScreen(PointFragment.fragmentBundle(point)))
                }
            }
            layout.addView(itemView)
        }
    }
}
