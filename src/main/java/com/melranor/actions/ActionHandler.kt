/*
 * Turns an Action (a type plus an optional param and title) into an effect: screen navigation
 * through the application router, an external Intent, a region-change dialog, or nothing. Deep
 * links enter through handleDeepLink, which builds an Action from the atype and aparam query
 * parameters. Every Action then passes through handleAction, where checkAction first gates
 * catalog-related types on region selection unless the action comes from a push. Outgoing intents
 * share sendIntent, which resolves the intent against the PackageManager before starting it, so an
 * intent that nothing can handle is dropped silently. All entry points are companion functions;
 * the class itself is never instantiated.
 */
package com.melranor.actions

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.melranor.ReferenceApplication
import com.melranor.api.ApiClient
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.ext.showReleaseToast
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.catalog.CatalogFragment
import com.melranor.screens.feedback.FeedBackFragment
import com.melranor.screens.main.LaunchFragment
import com.melranor.screens.news.NewsFragment
import com.melranor.screens.points.PointFragment
import com.melranor.screens.product.PhotoGalleryFragment
import com.melranor.screens.product.ProductsNavigationFragment
import com.melranor.screens.region.ChooseRegionFragment
import com.melranor.screens.web.WebContentFragment
import com.melranor.screens.web.WebStaticFragment
import com.melranor.utils.Logger
import com.melranor.utils.ToastProvider
import com.melranor7589.app.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.terrakok.cicerone.Screen

class ActionHandler private constructor() {

    /**
     * Together with the private constructor, this makes any instantiation fail, so all behaviour
     * is reached through the companion object.
     */
    init {
        throw AssertionError()
    }

    companion object {

        private const val TAG = "ActionHandler"
        /**
         * Both getters re-read the application singleton on every access, so they follow the
         * current router and configuration instead of a value captured once.
         */
        private val router get() = ReferenceApplication.getInstance().router
        private val appInfo get() = ReferenceApplication.getInstance()
            .configProvider.config.settings.appInfo

        /**
         * Convenience overload for callers without a Context: it uses the application context and
         * never sets a new root, so navigation pushes onto the existing stack.
         */
        fun handleAction(action: Action, isFromPush: Boolean = false) {
            handleAction(action, ReferenceApplication.getInstance().applicationContext,
                false, isFromPush)
        }

        /**
         * isNewRoot chooses between replacing the whole stack and pushing a screen. isFromPush
         * skips the region gate, so a push can open a product or category even when no region is
         * chosen.
         */
        fun handleAction(action: Action, context: Context?,
                         isNewRoot: Boolean = false, isFromPush: Boolean = false) {
            // When checkAction fails (a region is required but absent, and the type is catalog,
            // category or product), a toast asks for a region and nothing navigates.
            if (!checkAction(action) && !isFromPush) {
                showRegionToast(context)
                return
            }
            // Types not listed here (openGallery, updateProfileData, applyPromo) fall through to
            // the else branch and do nothing; ItemActionClickListener intercepts applyPromo before
            // calling here.
            when (action.type) {
                ActionType.doCall -> dialPhoneNumber(action.param, context)
                ActionType.openBarcode -> navigate(
                    CiceroneScreens.GalleryScreen(
                        PhotoGalleryFragment.fragmentBundle(getParamArray(action.param), true)),
                    isNewRoot)
                ActionType.openCart -> navigate(CiceroneScreens.CartScreen(), isNewRoot)
                ActionType.openShops -> navigate(CiceroneScreens.AddressScreen(), isNewRoot)
                ActionType.openCatalog -> openCatalog(isNewRoot)
                // An empty headTitle becomes null, so fragmentBundle receives the same value for a
                // missing title and an empty one.
                ActionType.openCategory ->
                    navigate(
                        CiceroneScreens.CatalogScreen(
                            CatalogFragment.fragmentBundle(
                                action.param,
                                if (action.headTitle.isNullOrEmpty()) null
                                else action.headTitle)),
                        isNewRoot)
                ActionType.openSearch ->
                    navigate(CiceroneScreens.CatalogScreen(
                        CatalogFragment.fragmentBundle(action.param)), isNewRoot)
                ActionType.openProduct ->
                    navigate(CiceroneScreens.ProductNavigationScreen(
                        ProductsNavigationFragment.fragmentBundle(action.param)), isNewRoot)
                ActionType.openMenu ->
                    navigate(CiceroneScreens.MenuScreen(), isNewRoot)
                ActionType.openHistory ->
                    navigate(CiceroneScreens.OrdersListScreen(), isNewRoot)
                ActionType.openArticles ->
                    navigate(CiceroneScreens.NewsScreen(NewsFragment.fragmentBundle(action.param)),
                        isNewRoot)
                ActionType.openFavourites ->
                    navigate(CiceroneScreens.FavouritesScreen(), isNewRoot)
                ActionType.openForm ->
                    navigate(CiceroneScreens.FeedbackScreen(
                        FeedBackFragment.fragmentBundle(action.param)), isNewRoot)
                ActionType.openProfile -> openProfile(isNewRoot)
                ActionType.openPoint ->
                    navigate(CiceroneScreens.PointScreen(
                        PointFragment.fragmentBundle(action.param)), isNewRoot)
                ActionType.openMainScreen ->
                    navigate(CiceroneScreens.LaunchScreen(LaunchFragment.fragmentBundle(false)),
                        isNewRoot)
                ActionType.openContent ->
                    navigate(CiceroneScreens.WebContentScreen(WebContentFragment.fragmentBundle(action.param)), isNewRoot)
                ActionType.openUrl ->
                    navigate(CiceroneScreens.WebScreen(
                        WebStaticFragment.getBundleToUrl(action.param, null,
                            action.addParameters, false)), isNewRoot)
                // Unlike openUrl, which shows the page in WebStaticFragment, this hands the URL to
                // whatever external activity resolves ACTION_VIEW.
                ActionType.openUrlExternal -> openExternalUrl(action.param, context)
                ActionType.changeRegion -> changeRegion(action, context)
                else -> Unit
            }
        }

        /**
         * Wraps a non-null param into a one-element array for the gallery bundle; null stays null
         * rather than becoming an empty array.
         */
        private fun getParamArray(param: String?): Array<String>? =
            param?.let { arrayOf(it) }

        /**
         * Example: the query atype=openProduct&aparam=42 yields Action(openProduct, "42"). A
         * missing aparam becomes an empty string, a missing atype means nothing happens, and an
         * unrecognised atype falls back to openMainScreen through getActionType. isFromPush stays
         * false, so the region gate applies.
         */
        fun handleDeepLink(link: String?, context: Context? = ReferenceApplication.getInstance().applicationContext) {
            if (link == null) return
            val actionName = Uri.parse(link).getQueryParameter("atype")
            val actionParam = Uri.parse(link).getQueryParameter("aparam").orEmpty()
            if (actionName != null) {
                handleAction(Action(ActionType.getActionType(actionName), actionParam), context)
            }
        }

        private fun changeRegion(action: Action, context: Context?) {
            if (context == null) return
            if (action.type != ActionType.changeRegion) return
            // Null and empty params both take this branch: null?.isEmpty() is null, which is not
            // false. Only a non-empty region id reaches the confirmation dialog. The chooser is
            // always pushed, ignoring isNewRoot.
            if (action.param?.isEmpty() != false) {
                router.navigateTo(CiceroneScreens.ChooseRegionScreen(
                    ChooseRegionFragment.fragmentBundle(null, true)))
            } else {
                // The {1} placeholder in the template is replaced by headTitle when one is
                // present; with no title the template is shown unchanged.
                val message = context
                    .getString(R.string.change_region_text)
                    .run { action.headTitle?.let { replace("{1}", it) } ?: this }
                // The region is fetched and saved only after the user presses OK.
                showAlert(message, context,
                    DialogInterface.OnClickListener { _, _ -> loadNewRegion(action, context) })
            }
        }

        /**
         * A non-null cabinet token is the only login check here; without one, the login screen
         * opens in place of the profile.
         */
        fun openProfile(isNewRoot: Boolean) {
            if (CabinetApiClient.getInstance().cabinetToken != null) {
                navigate(CiceroneScreens.ProfileScreen(), isNewRoot)
            } else {
                navigate(CiceroneScreens.LoginScreen(), isNewRoot)
            }
        }

        /**
         * Opens the catalog as a new root or shows the region toast, then returns whether
         * navigation was allowed, so callers can react to a refusal.
         */
        fun openRootCatalog(): Boolean =
            checkRegion().also {  allowNavigation ->
                if (allowNavigation) {
                    openCatalog(true)
                } else {
                    showRegionToast(ReferenceApplication.getInstance().applicationContext)
                }
            }

        private fun openCatalog(isNewRoot: Boolean) {
            // Category id "0" with an empty title is the request shared by openCatalog actions and
            // openRootCatalog.
            navigate(CiceroneScreens.CatalogScreen(CatalogFragment.fragmentBundle("0", "")), isNewRoot)
        }

        private fun navigate(screen: Screen, isNewRoot: Boolean) {
            if (isNewRoot) router.newRootScreen(screen) else router.navigateTo(screen)
        }

        /**
         * Null or empty numbers are ignored. ACTION_DIAL only opens the dialer with the number
         * filled in, so no call permission is needed.
         */
        fun dialPhoneNumber(phoneNumber: String?, context: Context?) {
            if (phoneNumber?.isNotEmpty() != true) return
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$phoneNumber")
            }
            sendIntent(context, intent)
        }

        /**
         * The bare mailto: scheme limits resolution to email apps; the recipient travels in
         * EXTRA_EMAIL as a one-element array.
         */
        fun sendEmail(mail: String?, context: Context?) {
            if (mail == null) return
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
            }
            sendIntent(context, intent)
        }

        /**
         * Builds a plain-text ACTION_SEND with no chooser around it, so sendIntent starts
         * whichever handler resolves it.
         */
        fun share(context: Context?, text: String?) {
            if (text == null) return
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
            }
            sendIntent(context, intent)
        }

        /**
         * Coordinates are ordered longitude, then latitude: for [37.6, 55.7] the route target is
         * lat_to=55.7&lon_to=37.6. Fewer than two values or a null context do nothing. The intent
         * is pinned to one navigator package; if that package cannot resolve it, the maps fallback
         * is tried.
         */
        fun openYandexNavigation(coordinates: DoubleArray?, context: Context?) {
            if (coordinates == null || coordinates.size < 2) return
            val str = "yandexnavi://build_route_on_map?" +
                    "lat_to=${coordinates[1]}&lon_to=${coordinates[0]}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(str)).apply {
                setPackage("ru.yandex.yandexnavi")
            }
            val packageManager: PackageManager? = context?.packageManager
            if (context != null && packageManager != null) {
                if (intent.resolveActivity(packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    openGoogleNavigation(coordinates, context)
                }
            }
        }

        /**
         * Uses the q=lat,lon form, so [37.6, 55.7] becomes q=55.7,37.6. When no app resolves it,
         * the failure is reported only through showDebugToast.
         */
        private fun openGoogleNavigation(coordinates: DoubleArray, context: Context) {
            val str = "google.navigation:q=" +
                    "${coordinates[1]},${coordinates[0]}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(str)).apply {
                setPackage("com.google.android.apps.maps")
            }
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                ToastProvider.showDebugToast(context, ActionHandler::class.java.name +
                        "Navigation Apps not found")
            }
        }

        private fun openExternalUrl(url: String?, context: Context?) {
            if (url == null) return
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            sendIntent(context, intent)
        }

        /**
         * Does nothing for a null context and drops intents that no installed activity can handle,
         * without feedback. The attempt counter starts at 0.
         */
        private fun sendIntent(context: Context?, intent: Intent) {
            val packageManager: PackageManager? = context?.packageManager
            if (context != null && packageManager != null) {
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(0, context, intent)
                }
            }
        }

        // On failure retries once with FLAG_ACTIVITY_NEW_TASK (e.g. for a non-activity context)
        private fun startActivity(currentCount: Int, context: Context, intent: Intent) {
            // Counts 0 and 1 each run an attempt; a second failure calls with count 2 and stops
            // here, so at most two starts are tried.
            if (currentCount > 1) return
            try {
                context.startActivity(intent)
            } catch (e: RuntimeException) {
                Logger.e(TAG, e.message)
                // The same intent object is mutated, so the flag stays on it for the retry.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(currentCount + 1, context, intent)
            }
        }

        /**
         * With no region configuration, or with region support disabled, every action is allowed;
         * otherwise a region must already be stored in the application.
         */
        private fun checkRegion(): Boolean =
            if (appInfo.regionInfo?.isEnabled != true) {
                true
            } else {
                ReferenceApplication.getInstance().region.isPresent
            }


        /**
         * Only catalog, category and product actions are blocked when checkRegion fails; every
         * other type, including openSearch, passes.
         */
        fun checkAction(action: Action): Boolean =
            checkRegion() ||
                    (action.type != ActionType.openCatalog &&
                            action.type != ActionType.openCategory &&
                            action.type != ActionType.openProduct)

        private fun showRegionToast(context: Context?) {
            if (context == null) return
            context.showReleaseToast(context.getString(R.string.choose_region))
        }

        private fun showAlert(message: String, context: Context,
                                      listener: DialogInterface.OnClickListener) {
            // The dialog is not cancelable, so it closes only through the OK button, which runs
            // the listener.
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), listener)
                .show()
        }

        private fun loadNewRegion(action: Action, context: Context) {
            // The region is fetched on the io scheduler and marked isAppRegion inside the stream,
            // then saved through mainActivityRepository on the main thread. Errors are only
            // logged, and nothing tells the user.
            ApiClient.getInstance().getRegion(action.param)
                    .map { it.response.region.apply { isAppRegion = true } }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ region -> ReferenceApplication.getInstance().injector.mainActivityRepository.saveRegion(region) },
                            { Logger.e(TAG, it.message) })
        }
    }
}
