/*
 * Shows one product page and keeps it in step with ProductViewModel. onCreate injects
 * dependencies, reads AppInfo and takes the item id from the arguments. onViewCreated sets up the
 * related-products strip and the visibility flags. onActivityCreated gets the model, starts the
 * load and observes its LiveData: shopItem is drawn by bindItem, and the product card by
 * bindProduct. storedProduct copies count and favourite changes into the current product and draws
 * the card again. A tapped modification chip goes through showItem, which swaps the id, reloads
 * this page and tells the parent pager.
 */
package com.melranor.screens.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.chip.Chip
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.shop_item.ShopItem
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.custom_views.listeners.FavouriteClickListener
import com.melranor.custom_views.listeners.StepperCountListener
import com.melranor.listeners.CartListener
import com.melranor.listeners.ItemChangeListener
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.catalog.adapter.CatalogListAdapter
import com.melranor.screens.catalog.adapter.holders.BaseProductVH
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.screens.product.components.ProductViewModel
import com.melranor.utils.Logger
import com.melranor.utils.RequestCodes
import com.melranor.utils.text.CurrencyUtil
import com.melranor.utils.text.SpannableUtils
import com.melranor7589.app.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_product.*

/**
 * One page of the product pager: images, price, tags, modifications, characteristics,
 * description, stock, favourite and buy buttons, related products.
 */
class ProductFragment : Fragment() {

    // Filled by the injector in onCreate, before the model is created in onActivityCreated.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var configProvider: ConfigProvider

    // Assigned in onActivityCreated; onActivityResult and showItem use it, so they depend on that
    // step having run.
    private lateinit var viewModel: ProductViewModel
    // Read once in onCreate; its flags decide which controls onViewCreated, bindItem and
    // bindProduct show.
    private lateinit var appInfo: AppInfo
    // Starts from the arguments and is replaced by showItem, so chip clicks and reloads in
    // onActivityResult always use the id shown now.
    private var itemId: String? = null
    // Built again in each onViewCreated, because the view and its RecyclerView are recreated.
    private var relatedAdapter: CatalogListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the next line, which reads the injected configProvider.
        ReferenceApplication.getInstance().injector.inject(this)
        appInfo = configProvider.config.settings.appInfo
        // Null when there are no arguments or no id in them; the page then neither loads nor
        // observes anything.
        itemId = arguments?.getString(ARG_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_product, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Related products reuse the catalog list adapter, laid out as a horizontal strip on the
        // next lines.
        relatedAdapter = CatalogListAdapter(configProvider)
        relatedRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        relatedRecyclerView.adapter = relatedAdapter
        cartFab.visibility = if (appInfo.isShowProductFAB) View.VISIBLE else View.GONE
        cartFab.setOnClickListener { ReferenceApplication.getInstance().router.navigateTo(CiceroneScreens.CartScreen()) }
        favouriteButton.visibility = if (appInfo.isFavouritesEnabled) View.VISIBLE else View.GONE
        stepper.visibility = if (appInfo.isShowBuyButtonOnProduct) View.VISIBLE else View.GONE
        // Hidden until a balance arrives. The model only asks for one when availability is
        // enabled, so otherwise this stays hidden.
        availabilityTextView.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The model is scoped to this fragment, so each pager page has its own, and it survives
        // recreation of the view.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ProductViewModel::class.java)
        // Without an id, the page stays empty and registers no observers.
        val id = itemId ?: return
        // On recreation with the same id, load returns at once if the item is already there, and
        // the observers below get the values it holds.
        viewModel.load(id)
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // A null value counts as not loading.
            progressBar.visibility = if (it == true) View.VISIBLE else View.GONE
        })
        // load sets product to null first, so these let calls skip the value while an item is
        // being swapped.
        viewModel.shopItem.observe(viewLifecycleOwner, Observer { it?.let(::bindItem) })
        viewModel.product.observe(viewLifecycleOwner, Observer { it?.let(::bindProduct) })
        // Count and favourite changed on other screens (cart, favourites) reach this page here.
        viewModel.storedProduct.observe(viewLifecycleOwner, Observer { stored ->
            val product = viewModel.product.value ?: return@Observer
            // No stored row means not in the cart and not a favourite. For example, a product
            // taken out of the cart elsewhere comes back as count 0. The same product instance
            // held by the model is changed, and then drawn again.
            product.count = stored?.count ?: 0
            product.isFavourite = stored?.isFavourite ?: false
            bindProduct(product)
        })
        viewModel.relatedItems.observe(viewLifecycleOwner, Observer {
            // A null or empty list hides both the title and the strip.
            val visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
            relatedTitleTextView.visibility = visibility
            relatedRecyclerView.visibility = visibility
            relatedAdapter?.submitList(it?.toMutableList())
        })
        viewModel.balance.observe(viewLifecycleOwner, Observer {
            availabilityTextView.visibility = View.VISIBLE
            // A count of 3 shows in_stock filled with 3; zero, negative or null shows
            // not_in_stock.
            availabilityTextView.text = if (it != null && it > 0) getString(R.string.in_stock, it) else getString(R.string.not_in_stock)
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { Logger.showThrowable(it, context, this) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // load only goes ahead when no item is held yet or the id differs, so after a failed first
        // load this retry actually fetches again.
        if (requestCode == RequestCodes.INIT_LOAD && resultCode == Activity.RESULT_OK) itemId?.let { viewModel.load(it) }
    }

    private fun bindItem(item: ShopItem) {
        titleTextView.text = item.getTitle()
        val urls = item.getUrlsForImages()
        // Falls back to the item's default icon when it has no image urls.
        GlideApp.with(this).load(urls.firstOrNull() ?: item.icon?.defaultIcon).into(imageView)
        imageView.setOnClickListener {
            // With no image urls, a tap does nothing.
            if (urls.isNotEmpty()) ReferenceApplication.getInstance().router
                .navigateTo(CiceroneScreens.GalleryScreen(PhotoGalleryFragment.fragmentBundle(urls, false)))
        }
        BaseProductVH.bindTags(tagsLayout, item.getTags())
        // bindItem runs for every loaded item, so the old chips are removed before new ones are
        // built.
        modificationsGroup.removeAllViews()
        item.modifications.forEach { modification ->
            val values = modification.values ?: modification.currentValue?.let { mapOf(it to item.getId()) }.orEmpty()
            values.forEach { (value, id) ->
                val chip = layoutInflater.inflate(R.layout.view_chip_choice, modificationsGroup, false) as Chip
                chip.text = value
                // The chip whose label equals currentValue starts checked.
                chip.isChecked = value == modification.currentValue
                // A chip for another item loads that item. Tapping the chip already shown sets it
                // checked again, so the current choice stays marked.
                chip.setOnClickListener { if (id != itemId) showItem(id) else chip.isChecked = true }
                modificationsGroup.addView(chip)
            }
        }
        // The group is hidden when no modification produced a chip.
        modificationsGroup.visibility = if (modificationsGroup.childCount > 0) View.VISIBLE else View.GONE
        characteristicsTextView.visibility = if (item.hasCharacteristics()) View.VISIBLE else View.GONE
        characteristicsTextView.text = item.getCharacteristicsSpan(context)
        // The WebView is used only when the setting is on and there is a description. An empty
        // description hides both views.
        val inWebView = appInfo.showDescriptionInWebView && item.description.isNotEmpty()
        descriptionWebView.visibility = if (inWebView) View.VISIBLE else View.GONE
        descriptionTextView.visibility = if (!inWebView && item.description.isNotEmpty()) View.VISIBLE else View.GONE
        // The HTML goes into the WebView with no base URL; otherwise it is parsed in compact mode
        // into the TextView.
        if (inWebView) descriptionWebView.loadDataWithBaseURL(null, item.description, "text/html", "UTF-8", null)
        else descriptionTextView.text = HtmlCompat.fromHtml(item.description, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    /** Shows the item of a chosen modification on this page and tells the pager. */
    private fun showItem(id: String) {
        // Set first, so chip clicks and onActivityResult compare against the new id.
        itemId = id
        // Stored in the arguments as well, so a recreated fragment starts from the chosen item.
        // Nothing is stored when there are no arguments.
        arguments?.putString(ARG_ID, id)
        // A different id passes the early return in load, clears its pending requests and switches
        // storedProduct to the new row.
        viewModel.load(id)
        (parentFragment as? ItemChangeListener)?.onShopItemIdChange(id)
    }

    private fun bindProduct(product: BaseProduct) {
        // One formatted price feeds both the cost text and the stepper.
        val price = CurrencyUtil.getFormattedSum(configProvider, CurrencyUtil.getPrice(product))
        val showPrices = appInfo.isShowPrices
        // When prices are off the text is still set, only hidden.
        costTextView.visibility = if (showPrices) View.VISIBLE else View.GONE
        costTextView.text = price
        // The old price shows only when prices are on and the product has one.
        oldCostTextView.visibility = if (showPrices && product.hasOldPrice()) View.VISIBLE else View.GONE
        oldCostTextView.text = SpannableUtils.strikethroughString(CurrencyUtil.getFormattedSum(configProvider, product.getOldPriceD()))
        favouriteButton.text = getString(if (product.isFavourite) R.string.removed_from_favourites else R.string.item_add_to_favourites)
        favouriteButton.icon = ContextCompat.getDrawable(requireContext(), if (product.isFavourite) R.drawable.like_pressed else R.drawable.like)
        // New listeners are built from the current product on every bind, so a rebind from
        // storedProduct replaces ones holding stale state.
        favouriteButton.setOnClickListener(FavouriteClickListener(product, null))
        stepper.setOnValueChangeListener(StepperCountListener(product))
        stepper.setCartListener(activity as? CartListener)
        stepper.cost = price
        // The stepper starts from the cart count, which is 0 for a product not in the cart.
        stepper.setStepperParams(product.count)
    }

    companion object {
        /**
         * The key shared by fragmentBundle, onCreate and showItem.
         */
        private const val ARG_ID = "product id"

        fun newInstance(args: Bundle?): ProductFragment = ProductFragment().apply { arguments = args }

        /**
         * A null id gives a page that loads nothing.
         */
        fun fragmentBundle(id: String?): Bundle = Bundle().apply { putString(ARG_ID, id) }
    }
}
