/*
 * Lists regions as rows inflated into a plain layout, fed by ChooseRegionViewModel. onCreate
 * injects the factory, gets the model and hands it the regions from the arguments, or null,
 * together with REQ_REGIONS. onViewCreated observes loading, errors and the region list. Each row
 * gets a RegionClickListener bound to its region. A RESULT_OK result for REQ_REGIONS makes the
 * model load the regions again.
 */
package com.melranor.screens.region

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.Region
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.region.components.ChooseRegionViewModel
import com.melranor.utils.Logger
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.holder_list_item.view.*
import javax.inject.Inject

/**
 * The app region list (handed over by the menu, else loaded); a tap makes it the app region.
 */
class ChooseRegionFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_REGIONS = "regions"
        private const val ARG_HIDE_BOTTOM = "hideBottomNavigation"
        /**
         * Passed to the model on init and matched in onActivityResult to reload.
         */
        private const val REQ_REGIONS = 262

        fun fragmentBundle(regions: ArrayList<Region>?, hideBottomNavigation: Boolean): Bundle = Bundle().apply {
            putSerializable(ARG_REGIONS, regions)
            putBoolean(ARG_HIDE_BOTTOM, hideBottomNavigation)
        }

        /**
         * The dialog form always keeps the bottom navigation shown.
         */
        fun fragmentBundleDialog(regions: ArrayList<Region>): Bundle = fragmentBundle(regions, false)

        fun newInstance(args: Bundle?) = ChooseRegionFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: ChooseRegionViewModel

    override fun getLayoutRes(): Int = R.layout.fragment_list

    override fun getTitle(): String? = getString(R.string.choose_region)

    override fun showHomeInToolbar(): Boolean = true

    /**
     * False when there are no arguments.
     */
    override fun hideBottomNavigationView(): Boolean = arguments?.getBoolean(ARG_HIDE_BOTTOM) ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        // The model is created in onCreate, before the view exists, so it is ready for the
        // observers in onViewCreated.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ChooseRegionViewModel::class.java)
        // The cast gives null when the argument is missing or is not an ArrayList.
        @Suppress("UNCHECKED_CAST")
        viewModel.init(arguments?.getSerializable(ARG_REGIONS) as? ArrayList<Region>, REQ_REGIONS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            progressBar.visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
        // A null list is shown as an empty one.
        viewModel.regions.observe(viewLifecycleOwner, Observer { showRegions(it ?: emptyList()) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_REGIONS) viewModel.loadRegions(REQ_REGIONS)
    }

    private fun showRegions(regions: List<Region>) {
        val layout = itemsLayout
        // Cleared first, so each new list replaces the rows rather than adding to them.
        layout.removeAllViews()
        // An empty list shows only the empty text.
        emptyTextView.visibility = if (regions.isEmpty()) View.VISIBLE else View.GONE
        for (region in regions) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.holder_list_item, layout, false)
            itemView.itemTitle.text = region.title
            itemView.itemText.text = region.fullTitle
            itemView.setOnClickListener(RegionClickListener(region))
            layout.addView(itemView)
        }
    }
}
