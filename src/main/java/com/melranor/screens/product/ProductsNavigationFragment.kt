/*
 * Shows a swipeable pager of product pages and keeps the toolbar in step with the selected
 * product. The arguments hold either one item id or a list of catalog items with a start position,
 * and both are turned into a list of ids that feeds the pager adapter and the view model lookups.
 * Each page selection asks the view model for the cached item at that position, and the ShopItem
 * it returns sets the title and the share, call and video menu entries. Cart count and loading
 * state arrive through LiveData observers tied to the view lifecycle, and the view model only
 * exists once onActivityCreated has run.
 */
package com.melranor.screens.product

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Fade
import androidx.viewpager.widget.ViewPager
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.melranor.ReferenceApplication
import com.melranor.actions.ActionHandler
import com.melranor.api.serializable_items.shop_item.Media
import com.melranor.api.serializable_items.shop_item.ShopItem
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.ext.setBubble
import com.melranor.ext.setSafeVisibility
import com.melranor.listeners.ItemChangeListener
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.screens.product.components.ProductNavigationViewModel
import com.melranor.utils.Logger
import com.melranor.utils.ValuesUtils
import com.melranor7589.app.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_products_navigation.view.*
import ru.terrakok.cicerone.Router

class ProductsNavigationFragment : InjectAbstractFragment(), ItemChangeListener {

    /**
     * Catalog entries taken from the arguments; null entries are dropped when ids are built.
     */
    private var baseItems: List<BaseItem?>? = null
    /**
     * Index into ids, seeded from ARG_CURRENT_ITEM and then updated by page selection.
     */
    private var currentItem = 0
    private lateinit var viewModel: ProductNavigationViewModel
    private var title: String? = null
    private var itemId: String? = null
    /**
     * Cart count kept as text so the bubble can be drawn again whenever the menu is prepared.
     */
    private var count: String? = null
    /**
     * Null until onCreateOptionsMenu runs; the bind methods return early while it is null, so the
     * visibility flags keep their previous values.
     */
    private var defaultMenu: Menu? = null
    /**
     * These flags are applied to the menu only by setMenuVisibility.
     */
    private var shareVisibility = false
    private var callVisibility = false
    private var playVisibility = false
    private var shopItem: ShopItem? = null
    private var phone: String? = null
    /**
     * Set by bindVideo when an item has a video; an item without one clears only playVisibility.
     */
    private var playIntent: Intent? = null
    /**
     * Page ids for the adapter: entry i belongs to page i.
     */
    private val ids: MutableList<String?> = ArrayList()
    private lateinit var router: Router
    private lateinit var appInfo: AppInfo

    private var adapter: ProductsPagerAdapter? = null

    @Inject
    lateinit var configProvider: ConfigProvider

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Injection has to happen before configProvider is read two lines below.
        ReferenceApplication.getInstance().injector.inject(this)
        router = ReferenceApplication.getInstance().router
        appInfo = configProvider.config.settings.getAppInfo()
        baseItems = arguments?.getParcelableArrayList(ARG_SHOP_ITEMS_IDS)
        // Missing arguments fall back to the first page.
        currentItem = arguments?.getInt(ARG_CURRENT_ITEM, 0) ?: 0
        itemId = arguments?.getString(ARG_SHOP_ITEM_ID, null)
        setInitialsParams()
        setTitle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ids was already filled in onCreate, so the adapter gets the final page list.
        adapter = ProductsPagerAdapter(childFragmentManager, ids)
        requireView().viewPager.adapter = adapter
        // The position is set before the listener is attached, so this jump does not fire
        // onPageSelected; the first load happens in onActivityCreated instead.
        requireView().viewPager.currentItem = currentItem
        requireView().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Every swipe moves currentItem and requests that page's item from the view model.
                currentItem = position
                loadCurrentItem()
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ProductNavigationViewModel::class.java)
        // Needs viewModel, so it can only run after the line above.
        loadCurrentItem()
        viewModel.cartInfo.observe(viewLifecycleOwner, Observer { cartInfo ->
            if (cartInfo != null) {
                count = cartInfo.countCart.toString()
                setCount(count)
            }
        })
        viewModel.shopItemData.observe(viewLifecycleOwner, Observer { shopItem ->
            this@ProductsNavigationFragment.shopItem = shopItem
            onShopItemReceive()
        })
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading != null && isLoading) {
                requireView().viewPager.visibility = View.GONE
                requireView().progressBar.visibility = View.VISIBLE
            } else {
                requireView().viewPager.visibility = View.VISIBLE
                requireView().progressBar.visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Binds again in case the item arrived while defaultMenu was still null; the call returns
        // at once if no item has arrived yet.
        onShopItemReceive()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_product, menu)
        // The cart entry shows only when the app config enables it for product screens.
        menu?.setSafeVisibility(R.id.action_cart, appInfo.isShowCartInProduct)
        defaultMenu = menu
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_cart -> {
                router.navigateTo(CiceroneScreens.CartScreen())
                true
            }
            R.id.action_call -> {
                onCall()
                true
            }
            R.id.action_video -> {
                onPlay()
                true
            }
            R.id.action_share -> {
                onShare()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // The count and flags are applied again each time the menu is redrawn.
        setCount(count)
        setMenuVisibility()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_products_navigation
    override fun getTitle(): String? = title
    override fun hideBottomNavigationView(): Boolean = true
    override fun showHomeInToolbar(): Boolean = true

    /**
     * Loads the item for the given id without changing currentItem or the pager position.
     */
    override fun onShopItemIdChange(id: String) {
        viewModel.getCachedItem(id)
    }

    /**
     * Example: with currentItem 2 and a BaseProduct at index 2 whose article is "A12", the title
     * becomes the item_number string plus ": A12". An index out of range, an entry that is not a
     * product, or a null or empty article gives "", as does a null list.
     */
    private fun setTitle() {
        if (baseItems == null) title = ""
        baseItems?.let { items ->
            if (currentItem in items.indices && items[currentItem] is BaseProduct) {
                (items[currentItem] as BaseProduct).article?.let { article ->
                    if (article.isNotEmpty()) {
                        title = getArticle(article)
                        // Returning here skips the empty-title fallback below.
                        return
                    }
                }
            }
            title = ""
        }
    }

    private fun setCount(count: String?) {
        defaultMenu?.setBubble(R.id.action_cart, count, context)
    }

    private fun getArticle(article: String): String {
        return getString(R.string.item_number) + ": " + article
    }

    private fun setMenuVisibility() {
        defaultMenu?.setSafeVisibility(R.id.action_share, shareVisibility)
        defaultMenu?.setSafeVisibility(R.id.action_call, callVisibility)
        defaultMenu?.setSafeVisibility(R.id.action_video, playVisibility)
    }

    /**
     * A single item id takes priority over the list. Null list entries are skipped, so [A, null,
     * B] becomes [A, B] and every entry after a null moves down one index.
     */
    private fun setInitialsParams() {
        ids.clear()
        if (itemId != null) {
            ids.add(itemId)
        } else {
            baseItems?.let { items ->
                for (baseItem in items) {
                    if (baseItem != null) {
                        ids.add(baseItem.id)
                    }
                }
            }
        }
    }

    private fun loadCurrentItem() {
        // currentItem must be a valid index into ids, and the id stored there must not be null.
        viewModel.getCachedItem(ids[currentItem]!!)
    }

    private fun onShopItemReceive() {
        val shopItem = shopItem ?: return
        bindShare()
        bindVideo(shopItem)
        bindCall()
        setMenuVisibility()
        // A non-empty article from the loaded item replaces the title built from the arguments.
        if (shopItem.extra?.article != null && shopItem.extra?.article!!.isNotEmpty()) {
            title = getArticle(shopItem.extra?.article!!)
        }
        changeTitle()
    }

    private fun bindShare() {
        if (defaultMenu == null) return
        // Sharing depends only on the app config, not on the item.
        shareVisibility = appInfo.isShareEnabled
    }

    private fun onShare() {
        val shopItem = shopItem ?: return
        // The short link is built asynchronously; the share sheet opens only on success, and a
        // failure is only logged.
        ValuesUtils.getDeepLinkBuilder(shopItem, configProvider).buildShortDynamicLink()
            .addOnSuccessListener { shortDynamicLink: ShortDynamicLink ->
                ActionHandler.share(
                    context,
                    shortDynamicLink.shortLink.toString()
                )
            }
            .addOnFailureListener { e: Exception ->
                Logger.e(javaClass.name, e.message, e)
            }
    }

    private fun bindCall() {
        if (defaultMenu == null) return
        // The shop phone comes from the app config, so it is the same for every product.
        phone = appInfo.shopPhone
        callVisibility = !phone.isNullOrEmpty()
    }

    private fun onCall() {
        // Does nothing when no phone was bound.
        phone?.let { ActionHandler.dialPhoneNumber(it, context) }
    }

    private fun bindVideo(shopItem: ShopItem) {
        if (defaultMenu == null) return
        // Uses the URL of the first media entry whose type is video.
        val videoUrl = shopItem.media
            ?.find { media: Media -> media.type == Media.Type.video }
            ?.url
        if (videoUrl != null) {
            playVisibility = true
            // An ACTION_VIEW intent lets the system pick an app that can open the URL.
            playIntent = Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl))
        } else {
            playVisibility = false
        }
    }

    private fun onPlay() {
        if (activity != null && playIntent != null) {
            // Checks that some activity can handle the intent, since startActivity throws
            // ActivityNotFoundException when none can.
            val resolveInfo = playIntent!!.resolveActivity(requireActivity().packageManager)
            if (resolveInfo != null) {
                startActivity(playIntent)
            }
        }
    }

    companion object {
        private const val ARG_SHOP_ITEMS_IDS = "shop items ids"
        private const val ARG_SHOP_ITEM_ID = "shop item id"
        private const val ARG_CURRENT_ITEM = "current item"

        /**
         * Bundle for the list form; currentItem should index the non-null entries once nulls are
         * removed.
         */
        fun fragmentBundle(baseItems: ArrayList<BaseItem>, currentItem: Int): Bundle {
            val bundle = Bundle()
            bundle.putParcelableArrayList(ARG_SHOP_ITEMS_IDS, baseItems)
            bundle.putInt(ARG_CURRENT_ITEM, currentItem)
            return bundle
        }

        /**
         * Bundle for a single product, which gives a pager with one page.
         */
        fun fragmentBundle(itemId: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_SHOP_ITEM_ID, itemId)
            return bundle
        }

        fun newInstance(args: Bundle?): ProductsNavigationFragment {
            val fragment = ProductsNavigationFragment()
            fragment.arguments = args
            // The fragment fades in when it enters.
            fragment.enterTransition = Fade()
            return fragment
        }
    }
}
