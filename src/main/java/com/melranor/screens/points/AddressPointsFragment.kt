/*
 * Hosts two tabs, a list and a map of the shops, and swaps a ListPointFragment or a
 * MapPointFragment into pointsContainer through the child fragment manager. The isId flag from the
 * arguments is passed to whichever child is made.
 */
package com.melranor.screens.points

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.melranor.ReferenceApplication
import com.melranor.screens.InjectAbstractFragment
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_address_points.*

/**
 * Shops as a list tab and a map tab (the first one by config); isId picks a checkout outpost.
 */
class AddressPointsFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_ID = "id"

        fun fragmentBundle(isId: Boolean): Bundle = Bundle().apply { putBoolean(ARG_ID, isId) }

        fun newInstance(args: Bundle?) = AddressPointsFragment().apply { arguments = args }
    }

    // Missing arguments mean plain shop browsing rather than an outpost pick.
    private val isId: Boolean get() = arguments?.getBoolean(ARG_ID) ?: false

    override fun getLayoutRes(): Int = R.layout.fragment_address_points

    override fun getTitle(): String? = getString(R.string.store_locations)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A child kept by the child fragment manager (back from a shop) keeps its tab.
        val current = childFragmentManager.findFragmentById(R.id.pointsContainer)
        // The config decides the first tab only when no child exists yet. Otherwise the child's
        // type picks it: for example, a kept MapPointFragment gives showList = false.
        val showList = if (current != null) current is ListPointFragment
        else ReferenceApplication.getInstance().configProvider.config.settings.appInfo.showFirstAsListOfAddresses
        // Tab 0 is the list and tab 1 is the map. addTab's second argument selects one of them
        // before the listener is attached, so that selection starts no transaction.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.points_list), showList)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.points_map), !showList)
        // A kept child stays in place instead of being replaced by a fresh one.
        if (current == null) showTab(showList)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position == 0)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }

    private fun showTab(list: Boolean) {
        val fragment = if (list) ListPointFragment.newInstance(ListPointFragment.fragmentBundle(isId))
        else MapPointFragment.newInstance(MapPointFragment.fragmentBundle(null, isId))
        // replace drops the other tab's fragment, so each tab switch builds a new child.
        childFragmentManager.beginTransaction().replace(R.id.pointsContainer, fragment).commit()
    }
}
