/*
 * Shows a two-column product grid for a category, a supplied item list or search results, and
 * switches between loading, empty and result states. onCreate reads the arguments into fields and
 * into the shared CatalogLoadData object. onActivityCreated gets a CatalogViewModel and observes
 * its LiveData; each update changes view visibility, adapter contents, the filter bar, the cart
 * badge or the title. The options-menu SearchView sends typed text to predictions shown in
 * requestsLayout, and sends submitted text through makeSearch to the view model. The search and
 * menu callbacks use viewModel, which is lateinit and assigned only in onActivityCreated, so they
 * depend on that step having run.
 */
package com.melranor.screens.catalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade

import com.google.firebase.analytics.FirebaseAnalytics
import com.melranor.ReferenceApplication
import com.melranor.activity.FragmentControlInterface
import com.melranor.api.serializable_items.shop_info.ShopInfo
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.custom_views.navigation.BottomNavigationControlInterface
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener
import com.melranor.ext.safeExit
import com.melranor.listeners.CartListener
import com.melranor.listeners.ChipClickListener
import com.melranor.reference.R
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.catalog.adapter.CatalogAdapter
import com.melranor.screens.catalog.adapter.CatalogListAdapter
import com.melranor.screens.catalog.components.CatalogViewModel
import com.melranor.screens.catalog.data_source.CatalogLoadData
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.product.items.FilterData
import com.melranor.screens.search.SearchCallback
import com.melranor.screens.search.adapter.SearchAdapter
import com.melranor.utils.Logger
import com.melranor.utils.MenuUtils
import com.melranor.utils.RequestCodes
import com.melranor.utils.text.KeyboardUtils
import com.melranor.utils.text.SpannableUtils

import java.util.Calendar

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_catalog.*

import ru.terrakok.cicerone.Router

/**
 * Implements the adapter, chip, search view and suggestion-list callback interfaces, so all of
 * those components call back into this fragment.
 */
class CatalogFragment : InjectAbstractFragment(), CatalogBottomNavigationListener, ChipClickListener, SearchView.OnQueryTextListener,
    SearchCallback {

    /**
     * Only one of these two adapters is created per view, chosen in onViewCreated by whether an
     * item list was passed in the arguments.
     */
    private var catalogAdapter: CatalogAdapter? = null
    private var simpleAdapter: CatalogListAdapter? = null
    private var searchView: SearchView? = null
    private var defaultMenu: Menu? = null
    private var categoryId: String? = null
    private var categoryName: String? = null
    private var items: ArrayList<BaseItem>? = null
    /**
     * True only when the fragment was built from the initial-request bundle; the collapse listener
     * compares it with CatalogLoadData.isSearch.
     */
    private var isSearch = false
    private var initialRequest: String? = null
    /**
     * Keeps the opening-hours alert to at most one showing per fragment instance.
     */
    private var isAlertShown = false
    /**
     * Set by a chip click and consumed by the next onStart, which refreshes the view model once.
     */
    private var isChipApplied = false
    /**
     * Raised just before the fragment writes the search view's text, so the onQueryTextChange this
     * triggers does not open the suggestions panel; that callback clears it.
     */
    private var setQuery = false
    private lateinit var router: Router
    private lateinit var searchAdapter: SearchAdapter
    /**
     * Last state received from the view model; read later by getButtonVisibility and the action
     * button's click handler.
     */
    private var resultsType = ResultsType.NORMAL

    /**
     * Saved in onDestroyView and applied again in onViewCreated, so the suggestions panel keeps
     * its visibility when the view is recreated.
     */
    private var requestsLayoutVisibility = View.GONE

    @Inject
    lateinit var configProvider: ConfigProvider

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: CatalogViewModel

    private lateinit var appInfo: AppInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run first, because the next line reads configProvider.
        ReferenceApplication.getInstance().injector.inject(this)
        appInfo = configProvider.config.settings.appInfo
        router = ReferenceApplication.getInstance().router
        // The fragment contributes a menu only when search is enabled in the app settings.
        setHasOptionsMenu(appInfo.isShowSearch)
        categoryId = arguments?.getString(ARG_ID)
        categoryName = arguments?.getString(ARG_NAME)
        items = arguments?.getParcelableArrayList(ARG_ITEMS)
        isSearch = arguments?.getBoolean(ARG_IS_SEARCH, false) ?: false
        initialRequest = arguments?.getString(ARG_REQ)
        // Mirrored into CatalogLoadData, which onPrepareOptionsMenu and the collapse listener read
        // back.
        CatalogLoadData.isSearch = isSearch
        CatalogLoadData.searchRequest = arguments?.getString(ARG_REQ)

        viewItemListEvent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listener = this
        // With no items, the CatalogAdapter is filled from the view model; otherwise the passed
        // list is shown as it is.
        if (items.isNullOrEmpty()) {
            catalogAdapter = CatalogAdapter(configProvider, listener)
            listCatalogItems.adapter = catalogAdapter
        } else {
            simpleAdapter = CatalogListAdapter(configProvider, listener)
            listCatalogItems.adapter = simpleAdapter

            simpleAdapter?.submitList(items)
        }

        if (activity is CartListener) {
            catalogAdapter?.cartListener = activity as CartListener
            simpleAdapter?.cartListener = activity as CartListener
        }

        // The span lookup comes from whichever adapter exists and decides how many of the two
        // columns each item takes.
        val layoutManager = GridLayoutManager(context, 2).apply {
            spanSizeLookup = catalogAdapter?.spanSizeLookup ?: simpleAdapter?.spanSizeLookup
        }

        listCatalogItems.layoutManager = layoutManager

        searchAdapter = SearchAdapter(this, configProvider)

        requestsRecyclerView.layoutManager = LinearLayoutManager(context)
        requestsRecyclerView.adapter = searchAdapter

        requestsLayout.visibility = requestsLayoutVisibility
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        CatalogLoadData.categoryId = categoryId

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(CatalogViewModel::class.java)
        viewModel.updateShopInfo()
        // Runs once on the first pass; later passes find baseItemData set.
        viewModel.updateStorageFromFilterData()

        // A null or empty request falls back to the search view's current query. Nothing is
        // searched if both are empty. Only the first time: on return the list is already loaded.
        if (viewModel.baseItemData.value == null) onSearch(initialRequest)

        // Only catalogAdapter gets view-model lists; when a fixed item list was passed it is null
        // and these updates are dropped.
        viewModel.baseItemData.observe(viewLifecycleOwner, Observer { catalogAdapter?.submitList(it) })
        viewModel.filterDataLive.observe(viewLifecycleOwner, Observer { updateFilterBar(it) })
        viewModel.subcategories.observe(viewLifecycleOwner, SubcategoriesObserver(this))
        viewModel.filterCount.observe(viewLifecycleOwner, Observer {
            // A null count is shown as a badge of 0.
            if (activity is FragmentControlInterface) (activity as FragmentControlInterface).onUpdateFilterBadge(it ?: 0)
        })
        viewModel.getShopInfo().observe(viewLifecycleOwner, Observer(::showTimeWarningIfNeeded))
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
        // A null state counts as NORMAL. EMPTY and EMPTY_FILTERS first set their own image and
        // texts, then share onEmptyResult for visibility.
        viewModel.resultsType.observe(viewLifecycleOwner, Observer {
            resultsType = it ?: ResultsType.NORMAL
            when (resultsType) {
                ResultsType.EMPTY -> {
                    onEmptyCatalog()
                    onEmptyResult()
                }
                ResultsType.EMPTY_FILTERS -> {
                    onEmptyFilters()
                    onEmptyResult()
                }
                ResultsType.NORMAL -> onNormalResult()
                ResultsType.INITIAL_SEARCH -> onInitialState()
                ResultsType.EMPTY_SEARCH -> onEmptySearch()
                // Loading hides the list and chips and shows the spinner; the empty-state views
                // are left as they were.
                ResultsType.LOADING -> {
                    chipGroupScroll.visibility = View.GONE
                    listCatalogItems.visibility = View.GONE
                    progress.visibility = View.VISIBLE
                }
                else -> {}
            }
        })
        viewModel.categoryName.observe(viewLifecycleOwner, Observer {
            // Null or empty names are ignored, so the title from the arguments stays.
            if (it?.isNotEmpty() == true) {
                categoryName = it
                changeTitle()
            }
        })
        // The cart badge shows the cart count, or "0" when the info or count is null.
        viewModel.getCartInfo().observe(viewLifecycleOwner, Observer { MenuUtils.setBubble(defaultMenu, R.id.action_cart, "${it?.countCart ?: 0}", context) })
        viewModel.allPredictionItems.observe(viewLifecycleOwner, Observer { searchAdapter.submitList(it?.toMutableList()) })
        viewModel.requestData.observe(viewLifecycleOwner, Observer { it?.let { refreshRequest(it) } })
    }

    override fun onStart() {
        super.onStart()
        // A chip applied while another screen was open triggers one update on return, after which
        // the flag is reset.
        if (isChipApplied) viewModel.updateIfNeeded()
        isChipApplied = false
    }

    override fun onDestroyView() {
        // Read before super.onDestroyView while the view still exists.
        requestsLayoutVisibility = requestsLayout.visibility
        KeyboardUtils.hideKeyboard(activity)
        (activity as? FragmentControlInterface)?.onHideFilterBar()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results act: a sorting choice updates sorting, and an INIT_LOAD result
        // restarts loading.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RequestCodes.REQ_SORTING -> updateSorting(data)
                RequestCodes.INIT_LOAD -> viewModel.startNewLoading()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_catalog, menu)
        MenuUtils.setSafeVisibility(menu, R.id.action_cart, appInfo.isShowCartInProduct)
        defaultMenu = menu
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        // The search view is looked up again on every prepare and the listener is attached again.
        val searchItem = menu?.findItem(R.id.search)
        searchView = searchItem?.actionView as? SearchView
        searchView?.setOnQueryTextListener(this)
        // A stored query reopens the search view with that text, then hides the keyboard that
        // expanding it would show.
        if (CatalogLoadData.isQueryNotEmpty()) {
            searchItem?.expandActionView()
            searchView?.onActionViewExpanded()
            setQuery(CatalogLoadData.searchRequest)
            KeyboardUtils.hideKeyboard(activity)
        }
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                return true
            }

            // With the suggestions panel open, collapsing only hides the panel. Otherwise, a
            // search started inside a plain catalog (shared flag set but this instance not built
            // as a search) reloads the catalog without the query; any other case leaves the
            // screen.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                if (requestsLayout.visibility == View.GONE) {
                    if (CatalogLoadData.isSearch && !isSearch) viewModel.updateWithoutSearch()
                    else router.safeExit(fragmentManager)
                } else requestsLayout.visibility = View.GONE
                return true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The cart item is handled here and returns true; every other item goes to the superclass.
        if (item?.itemId == R.id.action_cart) router.navigateTo(CiceroneScreens.CartScreen())
        else return super.onOptionsItemSelected(item)
        return true
    }

    /**
     * The home arrow shows for any category except a null id and "0", the same id that
     * justEnteredCatalog checks.
     */
    override fun showHomeInToolbar(): Boolean = categoryId != null && categoryId != "0"

    /**
     * A null name gives an empty title, an empty name gives the generic catalog string, and any
     * other name is used as it is.
     */
    override fun getTitle(): String? = if (categoryName == null) "" else if (categoryName!!.isEmpty()) "${getString(R.string.catalog)}" else categoryName

    override fun getLayoutRes(): Int = R.layout.fragment_catalog

    override fun onItemClick() {
        if (activity is BottomNavigationControlInterface)
            (activity as BottomNavigationControlInterface).showBottomMenu()
    }

    override fun onChipClick() {
        isChipApplied = true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        onSearch(query)
        setQuery(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Predictions are requested only for non-empty text.
        if (newText.orEmpty().isNotEmpty()) viewModel.updateSearchPredictions(newText!!)
        requestsLayout?.let {
            // The panel opens only for text the user typed; a programmatic setQuery raises the
            // flag and this branch clears it. The flag is cleared only while requestsLayout
            // exists.
            if (!setQuery && newText.orEmpty().isNotEmpty()) {
                progress.visibility = View.GONE
                it.visibility = View.VISIBLE
            }
            setQuery = false
        }
        return true
    }

    /**
     * Example: onSearch(null) while the search view holds "shoes" calls makeSearch("shoes"); if
     * both are empty, nothing happens.
     */
    override fun onSearch(request: String?) {
        if (!request.isNullOrEmpty()) makeSearch(request)
        else searchView?.query?.let { if (it.isNotEmpty()) makeSearch(it.toString()) }
    }

    override fun onDeleteRequests() {
        viewModel.deleteAllRequests()
    }

    /**
     * A picked suggestion replaces the text without submitting it, and the keyboard opens so the
     * user can edit it.
     */
    override fun onReplaceRequest(request: String?) {
        setQuery(request)
        KeyboardUtils.showKeyboard(activity, searchView)
    }

    /**
     * The panel is hidden first, the request is posted, and the query is written back with the
     * flag raised, so the echo callback does not reopen the panel.
     */
    private fun makeSearch(request: String) {
        requestsLayout.visibility = View.GONE
        viewModel.postSearchRequest(request)
        KeyboardUtils.hideKeyboard(activity)
        setQuery(request)
    }

    private fun viewItemListEvent() {
        // Only category instances log the list-view event; item-list and search instances have a
        // null id and log nothing.
        if (categoryId != null) {
            val bundle = Bundle().apply { putString(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryId) }
            ReferenceApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle)
        }
    }

    /**
     * Passing false to setQuery only sets the text and does not call onQueryTextSubmit.
     */
    private fun setQuery(query: String?) {
        setQuery = true
        searchView?.setQuery(query, false)
    }

    private fun onEmptyResult() {
        emptyImageView.visibility = View.VISIBLE
        emptyTextView.visibility = View.VISIBLE
        emptyHintTextView.visibility = View.VISIBLE
        // The button's visibility depends on resultsType, which the observer sets before calling
        // this method.
        actionButton.visibility = getButtonVisibility()
        progress.visibility = View.GONE
        listCatalogItems.visibility = View.GONE
        chipGroupScroll.visibility = View.GONE
    }

    private fun onNormalResult() {
        emptyImageView.visibility = View.GONE
        emptyTextView.visibility = View.GONE
        emptyHintTextView.visibility = View.GONE
        actionButton.visibility = View.GONE
        progress.visibility = View.GONE
        listCatalogItems.visibility = View.VISIBLE
    }

    /**
     * The hint text is cleared, because an empty category has no hint.
     */
    private fun onEmptyCatalog() {
        emptyImageView.setImageResource(R.drawable.ic_empty_catalog)
        emptyTextView.text = getString(R.string.empty_category)
        emptyHintTextView.text = null
        actionButton.text = getString(R.string.card_back)
    }

    private fun onEmptyFilters() {
        emptyImageView.setImageResource(R.drawable.ic_filter)
        emptyTextView.text = getString(R.string.empty_filter_results)
        emptyHintTextView.text = getString(R.string.empty_filter_results_text)
        actionButton.text = getString(R.string.change_filters)
        chipGroupScroll.visibility = View.GONE
    }

    private fun onInitialState() {
        emptyImageView.setImageResource(R.drawable.search)
        emptyTextView.text = getString(R.string.original_search)
        emptyHintTextView.text = getString(R.string.try_search)
        chipGroupScroll.visibility = View.GONE
        progress.visibility = View.GONE
        emptyImageView.visibility = View.VISIBLE
        emptyTextView.visibility = View.VISIBLE
        emptyHintTextView.visibility = View.VISIBLE
    }

    /**
     * The texts are not set here; refreshRequest fills them from requestData with the failed
     * query.
     */
    private fun onEmptySearch() {
        emptyImageView.setImageResource(R.drawable.search)
        progress.visibility = View.GONE
        emptyImageView.visibility = View.VISIBLE
        emptyTextView.visibility = View.VISIBLE
        emptyHintTextView.visibility = View.VISIBLE
    }

    private fun refreshRequest(request: String) {
        // placeString puts the request into the empty-search template string.
        emptyTextView.text = SpannableUtils.placeString(getString(R.string.empty_search), request)
        emptyHintTextView.text = getString(R.string.empty_search_hint)
    }

    /**
     * Example: EMPTY with a back-stack count of 0 gives GONE, because the button would call
     * router.exit with no entry below. A null fragmentManager counts as 0.
     */
    private fun getButtonVisibility() = if (resultsType == ResultsType.EMPTY && (fragmentManager?.backStackEntryCount ?: 0) <= 0) {
        View.GONE
    } else View.VISIBLE

    /**
     * Called on every filter update, so the action button is bound again each time and the filters
     * screen opens with the latest filterData.
     */
    private fun updateFilterBar(filterData: FilterData?) {
        if (activity is FragmentControlInterface) {
            with((activity as? FragmentControlInterface)) {
                if (filterData != null && filterData.isShowFilters)
                    this?.onShowFilterBar(this@CatalogFragment, filterData)
                else this?.onHideFilterBar()
            }
        }

        actionButton.setOnClickListener {
            when (resultsType) {
                ResultsType.EMPTY_FILTERS -> router.navigateTo(CiceroneScreens.FiltersScreen(FilterFragment.fragmentBundle(filterData)))
                ResultsType.EMPTY -> router.exit()
                else -> {
                }
            }
        }
    }

    private fun updateSorting(data: Intent?) {
        // A missing Intent or extra gives position 0, which goes to both the view model and the
        // sorting title.
        viewModel.updateSortingPosition(data?.getIntExtra("position", 0) ?: 0)
        if (activity is FragmentControlInterface)
            (activity as FragmentControlInterface).onUpdateSortingTitle(data?.getIntExtra("position", 0) ?: 0)
    }

    private fun showTimeWarningIfNeeded(info: ShopInfo?) {
        // Only for category "0", only before the alert has been shown, and only when the shop info
        // has a schedule.
        if (justEnteredCatalog() && info != null && info.schedule != null) {
            try {
                val openCalendar = Calendar.getInstance()
                openCalendar.time = info.schedule?.openTime
                val now = Calendar.getInstance()
                // Current time of day placed on the opening date, to compare against the schedule
                val withoutDate = openCalendar.clone() as Calendar
                // Only hours and minutes come from now; seconds and the date come from openTime.
                // Example: open 09:00, close 21:00 on the same date, now 22:30 → after close, so
                // the alert shows.
                withoutDate.set(Calendar.HOUR_OF_DAY, now[Calendar.HOUR_OF_DAY])
                withoutDate.set(Calendar.MINUTE, now[Calendar.MINUTE])
                val closeCalendar = Calendar.getInstance()
                closeCalendar.time = info.schedule?.closeTime
                // closeCalendar keeps its own date, so the window is only a same-day range when
                // both times share one date.
                if (withoutDate.before(openCalendar) || withoutDate.after(closeCalendar)) {
                    val format = DateFormat.getTimeFormat(context)
                    val timeOpen = format.format(openCalendar.time)
                    val timeClose = format.format(closeCalendar.time)

                    var text = getString(R.string.shopOpenFromTo)
                    text = String.format(text, timeOpen, timeClose)
                    showAlert(text)
                }
            } catch (e: Exception) {
                // Any failure while building or comparing the times is logged, and no alert is
                // shown.
                Logger.e(javaClass.name, e.message)
            }
        }
    }

    private fun showAlert(text: String) {
        // The flag is set before the dialog opens, so later shop-info updates do not stack more
        // alerts.
        isAlertShown = true
        AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
            .setMessage(text)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Used only by showTimeWarningIfNeeded to limit the warning to category "0" and a single
     * showing.
     */
    private fun justEnteredCatalog() = categoryId == "0" && !isAlertShown

    companion object {
        private const val ARG_ID = "categoryId"
        private const val ARG_NAME = "categoryName"
        private const val ARG_ITEMS = "items"
        private const val ARG_REQ = "initialRequest"
        private const val ARG_IS_SEARCH = "isSearch"

        fun newInstance(args: Bundle?): CatalogFragment {
            val instance = CatalogFragment()
            instance.arguments = args
            // The fade plays when this fragment reappears after a fragment above it is removed.
            instance.reenterTransition = Fade()

            return instance
        }

        /**
         * Bundle for a category screen; the id decides the home arrow, the analytics event and the
         * shop-hours check.
         */
        fun fragmentBundle(categoryId: String?, categoryName: String?): Bundle = Bundle().apply {
            putString(ARG_ID, categoryId)
            putString(ARG_NAME, categoryName)
        }

        /**
         * Bundle for a fixed list, which selects CatalogListAdapter in onViewCreated.
         */
        fun fragmentBundle(items: ArrayList<BaseItem>): Bundle = Bundle().apply {
            putParcelableArrayList(ARG_ITEMS, items)
        }

        /**
         * The search bundle also marks the instance as a search, which changes how collapsing the
         * search view behaves.
         */
        fun fragmentBundle(initialRequest: String?): Bundle = Bundle().apply {
            putString(ARG_REQ, initialRequest)
            putBoolean(ARG_IS_SEARCH, true)
        }
    }
}
