/*
 * Hosts the start screens in a non-swiping pager, so the pages change only through onNextScreen.
 * Dependencies are injected in onCreate and the view model is created in onActivityCreated. There,
 * each startScreens list builds the pager adapter, and a true changeRegionStartScreen value makes
 * the adapter change the screen at the current page. The pages report back through
 * StartScreenListener, and the fragment forwards location permission, region and finish requests
 * to the view model.
 */
package com.melranor.screens.start

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.ReferenceApplication
import com.melranor.custom_views.viewpagers.NonSwipingViewPager
import com.melranor.custom_views.viewpagers.StartScreensPagerAdapter
import com.melranor.reference.R
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.start.components.StartScreensViewModel
import javax.inject.Inject

class StartScreensFragment : InjectAbstractFragment(), StartScreenListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: StartScreensViewModel

    private var adapter: StartScreensPagerAdapter? = null


    override fun getLayoutRes(): Int {
        return com.melranor7589.app.R.layout.fragment_start_screens
    }

    override fun getTitle(): String? {
        return null
    }

    override fun hideBottomNavigationView(): Boolean
    {
      return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before onActivityCreated reads viewModelFactory, because reading a
        // lateinit field that is still unset throws.
        ReferenceApplication.getInstance().injector.inject(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(StartScreensViewModel::class.java)
        viewModel.startScreens.observe(viewLifecycleOwner, Observer { list ->
            if (list != null) {
                // Each non-null list builds a new adapter and replaces the one on the pager.
                adapter = StartScreensPagerAdapter(list, this)
                view!!.findViewById<NonSwipingViewPager>(R.id.startViewPager).adapter = adapter
            }
        })
        viewModel.changeRegionStartScreen.observe(viewLifecycleOwner, Observer { isChanged ->
            if (isChanged == true) {
                // The adapter stays null until the first list arrives, so a change signal before
                // then does nothing.
                adapter?.changeRegionScreen(view!!.findViewById<NonSwipingViewPager>(R.id.startViewPager).currentItem)
            }

        })
    }

    override fun onAskLocationPermissions(isTheLast: Boolean) {
        viewModel.askForLocationPermissions(isTheLast)
    }

    override fun onAskRegions(isTheLast: Boolean) {
        viewModel.askForRegions(isTheLast)
    }

    override fun onFinishScreens() {
        setShownStartScreens()
        viewModel.finishStartScreens()
    }

    override fun onNextScreen(currentPosition: Int) {
        // Moves with smooth scrolling to one past the position the page reports.
        view!!.findViewById<NonSwipingViewPager>(R.id.startViewPager).setCurrentItem(currentPosition + 1, true)
    }

    private fun setShownStartScreens() {
    }
}
