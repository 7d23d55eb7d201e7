/*
 * Drives the single-activity app through a Cicerone router whose navigator is attached only while
 * the activity is resumed. MainActivityViewModel feeds it through LiveData: the screen type picks
 * the root screen, region events open dialogs, and cart, favourites and discount updates refresh
 * badges, the cart bar and DiscountObject. The launching intent is parked in pendingIntent until
 * the start flow reports the launch screen, while later intents run at once. The
 * FragmentControlInterface methods set the title, filter bar and cart bar, and VK and OK sign-in
 * results are passed on to LoginFragment.
 */
package com.melranor.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.actions.Action
import com.melranor.actions.ActionHandler
import com.melranor.actions.ActionType
import com.melranor.activity.components.DiscountObject
import com.melranor.activity.components.MainActivityViewModel
import com.melranor.api.serializable_items.Region
import com.melranor.api.serializable_items.shop_item.SortingType
import com.melranor.configModel.ConfigProvider
import com.melranor.custom_views.ListDialogFragment
import com.melranor.custom_views.navigation.BottomNavigationBehaviour
import com.melranor.custom_views.navigation.BottomNavigationControlInterface
import com.melranor.listeners.CartListener
import com.melranor.listeners.CatalogListener
import com.melranor.push_logic.PushMessagingService
import com.melranor.regionDetermination.RegionDeterminationType
import com.melranor.regionDetermination.ScreenType
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.account.LoginFragment
import com.melranor.screens.catalog.FilterFragment
import com.melranor.screens.product.items.FilterData
import com.melranor.utils.RateDialogUtils
import com.melranor.utils.RequestCodes
import com.melranor.utils.text.CurrencyUtil
import com.melranor7589.app.R
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.OkListener
import ru.terrakok.cicerone.android.support.SupportAppNavigator
import javax.inject.Inject

/**
 * Hosts every screen of the app in one container: the start flow, the bottom navigation built from
 * the config's navbar with cart and favourites badges, the catalog filter bar and the cart bar.
 */
class MainActivity : AppCompatActivity(), FragmentControlInterface, BottomNavigationControlInterface,
    CartListener, CatalogListener {

    /**
     * Filled by the injector call in onCreate, which has to run before anything here reads
     * configProvider or viewModelFactory.
     */
    @Inject
    lateinit var configProvider: ConfigProvider
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: MainActivityViewModel
    /**
     * Shared router from the application; screen changes issued here are carried out by navigator
     * once it is attached.
     */
    private val router = ReferenceApplication.getInstance().router
    /**
     * Replaces fragments inside R.id.container; it is set on the holder in onResumeFragments and
     * removed in onPause.
     */
    private val navigator = SupportAppNavigator(this, R.id.container)
    /**
     * Set as the bottom navigation's layout behaviour in setupBottomNavigation; showBottomMenu
     * calls show on it.
     */
    private val behaviour = BottomNavigationBehaviour()
    /**
     * One entry per configured tab, indexed by menu item id, because each item is added with its
     * index as id; a null entry means that tab does nothing.
     */
    private var tabActions: List<Action?> = emptyList()
    // The push or deep-link action that waits until the start flow reaches the main screen.
    private var pendingIntent: Intent? = null
    /**
     * Set in onCreateOptionsMenu; until then the bottom bar button does nothing.
     */
    private var optionsMenu: Menu? = null
    /**
     * Fragment that last set the filter bar; the sorting dialog sends its choice there.
     */
    private var filterFragment: Fragment? = null
    /**
     * Options last passed to onSetFilterBar, read by the sorting dialog and the filters screen.
     */
    private var filterData: FilterData? = null
    /**
     * Promo text and applied flag last written into the bottom bar, compared in updateBottomBar.
     */
    private var shownPromo: Pair<String?, Boolean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupBottomNavigation and showPromo, which read the injected
        // configProvider.
        ReferenceApplication.getInstance().injector.inject(this)
        // The synthetic view references used below resolve only after the layout is set.
        setContentView(R.layout.activity_main)
        setupBottomNavigation()
        setupFilterBar()
        // Triggers the checkout options item as if it were tapped; while optionsMenu is null,
        // nothing happens.
        bottomBar.setButtonOnClickListener(View.OnClickListener {
            optionsMenu?.performIdentifierAction(R.id.action_checkout, 0)
        })
        bottomBar.showPromo(configProvider.config.settings.appInfo.showPromoInCart)

        // Obtained through ViewModelProviders so the same view model survives recreation and keeps
        // the start-flow state.
        viewModel = ViewModelProviders.of(this, viewModelFactory)[MainActivityViewModel::class.java]
        viewModel.screenType.observe(this, Observer { showScreen(it) })
        viewModel.askForLocationPermission.observe(this, Observer { if (it == RegionDeterminationType.LOCATION) askLocation() })
        viewModel.regionList.observe(this, Observer { showRegionList(it) })
        viewModel.region.observe(this, Observer { confirmRegion(it) })
        viewModel.internetError.observe(this, Observer { showInternetError(it) })
        // A null cart info clears the badge but leaves the bottom bar as it was.
        viewModel.cartInfo.observe(this, Observer { info ->
            setBadge(ActionType.openCart, info?.countCart ?: 0)
            if (info != null) updateBottomBar(info.totalPrice, info.priceWithPromo, info.promo)
        })
        viewModel.favouritesCount.observe(this, Observer { setBadge(ActionType.openFavourites, it ?: 0) })
        // A missing discount resets the shared value to 0.0.
        viewModel.discount.observe(this, Observer { DiscountObject.discountValue = it?.value ?: 0.0 })
        viewModel.updateShopInfo()

        // Runs only on a fresh start, so after recreation the launching intent and the rate dialog
        // are not repeated.
        if (savedInstanceState == null) {
            pendingIntent = intent
            RateDialogUtils.showRateDialogIfNeeded(this)
        }
    }

    /**
     * Intents that arrive while the activity exists are handled at once instead of waiting for the
     * launch screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }

    /**
     * Attaching here, after the fragments resume, lets Cicerone apply router commands that were
     * held while no navigator was set.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        ReferenceApplication.getInstance().navigationHolder.setNavigator(navigator)
    }

    /**
     * With the navigator removed, router commands issued while paused are held instead of being
     * run on a paused activity.
     */
    override fun onPause() {
        ReferenceApplication.getInstance().navigationHolder.removeNavigator()
        super.onPause()
    }

    /**
     * Back goes through the router, which pops the container's screen chain instead of finishing
     * the activity directly.
     */
    override fun onBackPressed() {
        router.exit()
    }

    override fun onSupportNavigateUp(): Boolean {
        router.exit()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * A null screen type or any other type leaves the current screen in place.
     */
    private fun showScreen(screen: ScreenType?) {
        when (screen) {
            ScreenType.START_SCREENS -> router.newRootScreen(CiceroneScreens.StartScreen())
            ScreenType.AUTH -> router.newRootScreen(CiceroneScreens.LoginScreen(LoginFragment.fragmentBundle(false, true)))
            ScreenType.LAUNCH -> {
                // Without tabs the launch screen becomes root; otherwise selecting item id 0 fires
                // the listener and runs the first tab's action.
                if (tabActions.isEmpty()) router.newRootScreen(CiceroneScreens.LaunchScreen())
                else bottomNavigation.selectedItemId = 0
                // The parked launching intent runs once, after the main screen is shown, and is
                // then dropped.
                pendingIntent?.let { handleIntent(it) }
                pendingIntent = null
            }
            else -> Unit
        }
    }

    /**
     * A push action (extras of the push's notification) or a deep link (a long dynamic link keeps
     * it in its "link" parameter).
     */
    private fun handleIntent(intent: Intent) {
        // For push extras, the type name becomes an ActionType and the param is passed on
        // unchanged.
        intent.getStringExtra(PushMessagingService.KEY_ACTION_TYPE)?.let {
            val action = Action(ActionType.getActionType(it), intent.getStringExtra(PushMessagingService.KEY_ACTION_PARAM))
            ActionHandler.handleAction(action, this, false, true)
        }
        // For a deep link, a URI with a link query parameter yields that parameter; any other URI
        // is passed whole. If the intent carries both push extras and data, both branches run.
        intent.data?.let { ActionHandler.handleDeepLink(it.getQueryParameter("link") ?: it.toString(), this) }
    }

    private fun setupBottomNavigation() {
        // No config menu means no tabs, so LAUNCH falls back to the launch screen.
        val tabs = configProvider.config.menu.orEmpty()
        tabActions = tabs.map { it.action }
        tabs.forEachIndexed { index, tab ->
            val item = bottomNavigation.menu.add(Menu.NONE, index, index, tab.title).setIcon(R.drawable.ic_tab)
            tab.icon?.let {
                // The loaded drawable replaces this item's R.drawable.ic_tab placeholder.
                GlideApp.with(this).load(it).into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        item.icon = resource
                    }

                    // Nothing is undone here; the item keeps whatever icon it has.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
        }
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            val action = tabActions[item.itemId] ?: return@setOnNavigationItemSelectedListener false
            ActionHandler.handleAction(action, this, true)
            // The listener returns checkAction's result, which decides whether the tab stays
            // selected.
            ActionHandler.checkAction(action)
        }
        (bottomNavigation.layoutParams as CoordinatorLayout.LayoutParams).behavior = behaviour
        behaviour.setChild(bottomNavigation)
    }

    /**
     * Gives the index of the first tab whose action has this type, or -1. For example, with tabs
     * [catalog, cart], openCart gives 1.
     */
    private fun tabOf(type: ActionType): Int = tabActions.indexOfFirst { it?.type == type }

    private fun setBadge(type: ActionType, count: Int) {
        val tab = tabOf(type)
        // Action types without a tab get no badge.
        if (tab < 0) return
        bottomNavigation.getOrCreateBadge(tab).apply {
            // A count of 3 shows 3; a count of 0 hides the badge.
            number = count
            isVisible = count > 0
        }
    }

    override fun showBottomMenu() {
        bottomNavigation.visibility = View.VISIBLE
        behaviour.show()
    }

    override fun hideBottomMenu() {
        bottomNavigation.visibility = View.GONE
    }

    override fun onCartSelected() {
        // Checks the cart item directly instead of setting selectedItemId, so the tab's listener
        // and action do not run again.
        tabOf(ActionType.openCart).takeIf { it >= 0 }?.let { bottomNavigation.menu.findItem(it).isChecked = true }
    }

    override fun onCatalogSelected() {
        val tab = tabOf(ActionType.openCatalog)
        // Selecting the tab runs its action through the listener; without a catalog tab, the root
        // catalog opens directly.
        if (tab >= 0) bottomNavigation.selectedItemId = tab else ActionHandler.openRootCatalog()
    }

    // Region determination of the start flow.

    private fun askLocation() {
        // If permission is already granted, regions are looked up at once; otherwise the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getRegionsByLocation()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), RequestCodes.REQUEST_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results of other permission requests are ignored here.
        if (requestCode != RequestCodes.REQUEST_LOCATION) return
        // Reported to the view model whether or not permission was granted.
        viewModel.locationAsked()
        // An empty result, as when the request is interrupted, counts as denied and falls back to
        // getRegions without a location.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) getRegionsByLocation() else viewModel.getRegions()
    }

    /**
     * Reached only from askLocation after its check passes and from a granted permission result.
     */
    @SuppressLint("MissingPermission")
    private fun getRegionsByLocation() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Takes the last known fix of the first enabled provider that has one. For example, if gps
        // has none and network has one, the network fix is used.
        val location: Location? = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.firstOrNull()
        // With no fix at all, regions are requested without a location.
        if (location != null) viewModel.getRegions(location) else viewModel.getRegions()
    }

    private fun showRegionList(regions: List<Region>?) {
        // Nothing is shown for a null or empty list.
        if (regions.isNullOrEmpty()) return
        // The dialog cannot be cancelled, so the start flow waits until a region is picked; which
        // is the tapped index, and it matches regions because the titles are in the same order.
        AlertDialog.Builder(this)
            .setTitle(R.string.choose_region)
            .setCancelable(false)
            .setItems(regions.map { it.title }.toTypedArray()) { _, which -> viewModel.saveRegion(regions[which]) }
            .show()
    }

    private fun confirmRegion(region: Region?) {
        region ?: return
        // Yes saves this region; No asks the view model for regions again, without a location.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.confirm_region, region.title))
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ -> viewModel.saveRegion(region) }
            .setNegativeButton(R.string.no) { _, _ -> viewModel.getRegions() }
            .show()
    }

    private fun showInternetError(message: String?) {
        message ?: return
        // The only way out is retry, which asks the view model for regions again.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> viewModel.getRegions() }
            .show()
    }

    // FragmentControlInterface: title, filter bar and cart bar.

    override fun onShowTitle(title: String?) {
        supportActionBar?.title = title
    }

    override fun onHideTitle() {
        supportActionBar?.title = null
    }

    // The layout has no header image.
    override fun onShowImage() {}

    override fun onHideImage() {}

    override fun onSetImage(imageUrl: String?, backgroundColor: String?) {}

    private fun setupFilterBar() {
        sortingButton.setOnClickListener {
            // Titles follow SortingType declaration order, and the stored sortingTypePosition (0
            // by default) is preselected.
            val titles = SortingType.values().map { it.localisedName() as CharSequence }.toTypedArray()
            val dialog = ListDialogFragment.newInstanceSingleChoice(titles, getString(R.string.sorting),
                filterData?.sortingTypePosition ?: 0)
            // The choice goes to the fragment that set the bar, under REQ_SORTING; before
            // onSetFilterBar the target is null.
            dialog.setTargetFragment(filterFragment, RequestCodes.REQ_SORTING)
            dialog.show(supportFragmentManager, "sorting")
        }
        filterButton.setOnClickListener {
            // Opens the filter screen with the current options, which may be null.
            router.navigateTo(CiceroneScreens.FiltersScreen(FilterFragment.fragmentBundle(filterData)))
        }
    }

    override fun onShowFilterBar() {
        filterBar.visibility = View.VISIBLE
    }

    override fun onHideFilterBar() {
        filterBar.visibility = View.GONE
    }

    override fun onSetFilterBar(filterInterface: Fragment?, options: FilterData?) {
        filterFragment = filterInterface
        filterData = options
        // Null options show sorting position 0 and no filter count.
        onUpdateSortingTitle(options?.sortingTypePosition ?: 0)
        onUpdateFilterBadge(options?.filtersCount ?: 0)
    }

    override fun onShowFilterBar(filterInterface: Fragment?, options: FilterData?) {
        onSetFilterBar(filterInterface, options)
        onShowFilterBar()
    }

    override fun onUpdateSortingTitle(sorting: Int) {
        sortingButton.text = SortingType.getSortingTypeByPos(sorting).localisedName()
    }

    override fun onUpdateFilterBadge(filters: Int) {
        // For example, 3 active filters give filters_count with 3, while 0 gives the plain filters
        // label.
        filterButton.text = if (filters > 0) getString(R.string.filters_count, filters) else getString(R.string.filters)
    }

    /**
     * Current text of the promo field in the cart bar.
     */
    override fun getPromoString(): String? = bottomBar.getPromo()

    override fun onShowBottomBar(onApplyPromo: () -> Unit, onResetPromo: () -> Unit) {
        // Hands both callbacks to the bar before showing it.
        bottomBar.setApplyClickListener(onApplyPromo, onResetPromo)
        bottomBar.visibility = View.VISIBLE
    }

    override fun onHideBottomBar() {
        bottomBar.visibility = View.GONE
    }

    private fun updateBottomBar(total: Double, withPromo: Double, promo: String?) {
        // A promo counts as applied when its price is positive. For example, total 1000 with 900
        // shows 900 plus the old price 1000, while withPromo 0 shows 1000 and hides the old price.
        val promoApplied = withPromo > 0
        bottomBar.setPrice(CurrencyUtil.getFormattedSum(configProvider, if (promoApplied) withPromo else total))
        bottomBar.setOldPrice(CurrencyUtil.getFormattedSum(configProvider, total))
        bottomBar.showOldPrice(promoApplied)
        // The promo field is refilled only when the stored promo changes, so typing is not undone.
        if (shownPromo != Pair(promo, promoApplied)) {
            shownPromo = Pair(promo, promoApplied)
            bottomBar.setPromo(promo, promoApplied)
        }
    }

    // Sign-in results of the VK and OK SDKs arrive here; LoginFragment takes them as 201 and 202.

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // VKSdk returns true when the result was its own sign-in; the token and user id are passed
        // on.
        val vkHandled = VKSdk.onActivityResult(requestCode, resultCode, data, object : VKCallback<VKAccessToken> {
            override fun onResult(res: VKAccessToken) {
                forwardSignIn(RequestCodes.VK_CODE, Intent().putExtra(RequestCodes.ACCESS_TAG, res.accessToken)
                    .putExtra(RequestCodes.ID_TAG, res.userId))
            }

            // VK errors are dropped, so LoginFragment receives nothing for them.
            override fun onError(error: VKError?) {}
        })
        // The OK SDK exists only when the config lists OK.
        val ok = if (vkHandled) null else runCatching { Odnoklassniki.getInstance() }.getOrNull()
        // Only OK's own OAuth request code is passed to it.
        if (ok != null && ok.isActivityRequestOAuth(requestCode)) {
            ok.onAuthActivityResult(requestCode, resultCode, data, object : OkListener {
                override fun onSuccess(json: JSONObject) {
                    // Only the access_token from the reply is passed on.
                    forwardSignIn(RequestCodes.OK_CODE, Intent().putExtra(RequestCodes.ACCESS_TAG, json.optString("access_token")))
                }

                override fun onError(error: String?) {}
            })
        }
    }

    private fun forwardSignIn(code: Int, data: Intent) {
        // Every LoginFragment directly in this activity's fragment manager receives the result as
        // RESULT_OK.
        supportFragmentManager.fragments.filterIsInstance<LoginFragment>()
            .forEach { it.onActivityResult(code, Activity.RESULT_OK, data) }
    }
}
