/*
 * Shows the shopping cart and controls checkout from it. onCreate injects dependencies and reads
 * the app settings. onViewCreated builds the list. onActivityCreated gets the view model and
 * subscribes to its live data. The cart observer switches between an empty-cart state and a list
 * state, and each state shows or hides the bottom bar and the checkout action. Totals and the shop
 * minimum come from other observers and are cached in fields, and the checkout action compares
 * them. viewModel is only assigned in onActivityCreated, so promo callbacks and activity results
 * depend on that having run.
 */
package com.melranor.screens.cart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade

import com.melranor.ReferenceApplication
import com.melranor.actions.CatalogClickListener
import com.melranor.activity.FragmentControlInterface
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.custom_views.navigation.BottomNavigationControlInterface
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener
import com.melranor.listeners.CatalogListener
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.cart.components.CartViewModel
import com.melranor.screens.catalog.adapter.CatalogListAdapter
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.PlaceholderItem
import com.melranor.screens.catalog.item.Type
import com.melranor.utils.Logger
import com.melranor.utils.MenuUtils
import com.melranor.utils.ValuesUtils
import com.melranor.utils.text.CurrencyUtil
import com.melranor.utils.text.KeyboardUtils
import com.melranor7589.app.R

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_cart.view.*

import ru.terrakok.cicerone.Router

class CartFragment : InjectAbstractFragment(), CatalogBottomNavigationListener {

    /**
     * Passed to the view model's init and matched again in onActivityResult to recognise the
     * promo-apply result.
     */
    private val REQ_APPLY = 300
    private var defaultMenu: Menu? = null

    private lateinit var router: Router

    private lateinit var appInfo: AppInfo
    private lateinit var catalogAdapter: CatalogListAdapter

    /**
     * Both start at 0.0, so checkout passes the minimum check (0.0 >= 0.0) until shop info or cart
     * info arrive.
     */
    private var minPrice = 0.0
    private var cartSum = 0.0

    private lateinit var viewModel: CartViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var configProvider: ConfigProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
        router = ReferenceApplication.getInstance().router
        setHasOptionsMenu(true)
        appInfo = configProvider.config.settings.appInfo
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When promo is shown in the cart, the list gets 120 dp of bottom padding.
        if (appInfo.showPromoInCart) {
            val height = ValuesUtils.dpToPx(120)
            requireView().cartRecyclerView.setPadding(0, 0, 0, height)
        }

        catalogAdapter = CatalogListAdapter(configProvider, this)
        val layoutManager = LinearLayoutManager(context)
        requireView().cartRecyclerView.layoutManager = layoutManager
        requireView().cartRecyclerView.adapter = catalogAdapter
        (activity as? CatalogListener)?.let {
            requireView().catalogButton.setOnClickListener(CatalogClickListener(it))
        }

        // While blockLayout is visible (during loading) it takes clicks and only logs them, so the
        // rows under it can't be tapped.
        requireView().blockLayout.setOnClickListener { Logger.i(javaClass.name, "Blocked click") }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(CartViewModel::class.java)
        // The view model is scoped to this fragment, so init and the related-items request run
        // again on every activity creation.
        viewModel.init(appInfo.showPromoInCart, REQ_APPLY)
        viewModel.updateRelatedItems()
        // Observers use viewLifecycleOwner, so they stop at onDestroyView and requireView() inside
        // them stays valid.
        viewModel.cartItems.observe(viewLifecycleOwner, Observer {
            // The spinner is hidden on every emission, including null.
            requireView().progressBar.visibility = View.GONE
            if (it != null) {
                if (it.isEmpty()) {
                    setInitialState()
                } else {
                    setNormalState()
                }
                // A fresh list is built on every emission. Each cart item is retyped in place as a
                // large product row, and a placeholder is appended, so two cart items give three
                // rows.
                val itemsList = ArrayList<BaseItem>()
                it.forEach {
                    // view type of a cart row
                    it.type = Type.TYPE_PRODUCT_LARGE
                    itemsList.add(it)
                }
                // trailing placeholder row after the cart items
                itemsList.add(PlaceholderItem(Type.TYPE_PLACEHOLDER, ""))
                catalogAdapter.submitList(itemsList)
                requireView().blockLayout.visibility = View.GONE
            } else {
                setInitialState()
            }
        })
        viewModel.cartInfo.observe(viewLifecycleOwner, Observer {
            // Missing cart info counts as a total of 0.0, and that value is forwarded to the view
            // model as the order price.
            cartSum = it?.totalPrice ?: 0.0
            viewModel.setOrderPrice(cartSum)
        })
        viewModel.relatedItems.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                catalogAdapter.setRelatedItems(it)
            }
        })
        viewModel.shopInfo.observe(viewLifecycleOwner, Observer {
            // Missing shop info sets the minimum to 0.0, which lets any cart total through the
            // checkout check.
            minPrice = it?.minPrice ?: 0.0
        })
        viewModel.promoSuccess.observe(viewLifecycleOwner, Observer {
            // Only an explicit true shows the alert; false and null are ignored.
            if (it == true) {
                showAlert(getString(R.string.promo_success), null)
                KeyboardUtils.hideKeyboard(activity)
            }
        })
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                requireView().blockLayout.visibility = View.VISIBLE
                requireView().progressBar.visibility = View.VISIBLE
            } else {
                requireView().progressBar.visibility = View.GONE
                requireView().blockLayout.visibility = View.GONE
            }
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            // Every error emission is handed to Logger with this fragment and its context.
            Logger.showThrowable(it, context, this)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? FragmentControlInterface)?.onHideBottomBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK are required. The promo string is null when the
        // activity does not implement FragmentControlInterface.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_APPLY) {
            viewModel.applyPromo((activity as? FragmentControlInterface)?.promoString)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_checkout, menu)
        // The menu is kept so that the state switches can toggle the checkout item later; it stays
        // null until this callback runs.
        defaultMenu = menu
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_checkout -> {
                // The check is inclusive. A total of 450.0 against a minimum of 500.0 shows the
                // formatted 500.0 in an error alert, while exactly 500.0 navigates to checkout.
                if (cartSum >= minPrice) {
                    router.navigateTo(CiceroneScreens.CheckoutScreen())
                } else {
                    val formattedSum = CurrencyUtil.getFormattedSum(configProvider, minPrice)
                    val message = getString(R.string.min_order_sum, formattedSum)
                    showAlert(message, getString(R.string.error))
                }
                // The checkout item counts as handled whether it navigated or showed the alert.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getTitle(): String {
        return getString(R.string.cart)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_cart
    }

    /**
     * The click is forwarded to the activity's bottom menu only when the activity implements
     * BottomNavigationControlInterface.
     */
    override fun onItemClick() {
        (activity as? BottomNavigationControlInterface)?.showBottomMenu()
    }

    /**
     * Empty-cart state: hides the list, shows the image, texts and catalog button, hides the
     * bottom bar and removes the checkout action.
     */
    private fun setInitialState() {
        requireView().cartRecyclerView.visibility = View.GONE
        requireView().cartImageView.visibility = View.VISIBLE
        requireView().titleTextView.visibility = View.VISIBLE
        requireView().infoTextView.visibility = View.VISIBLE
        requireView().catalogButton.visibility = View.VISIBLE
        (activity as? FragmentControlInterface)?.onHideBottomBar()
        MenuUtils.setSafeVisibility(defaultMenu, R.id.action_checkout, false)

    }

    private fun setNormalState() {
        requireView().cartRecyclerView.visibility = View.VISIBLE
        requireView().cartImageView.visibility = View.GONE
        requireView().titleTextView.visibility = View.GONE
        requireView().infoTextView.visibility = View.GONE
        requireView().catalogButton.visibility = View.GONE
        (activity as? FragmentControlInterface)?.onShowBottomBar({
            viewModel.applyPromo((activity as? FragmentControlInterface)?.promoString)
        }, {
            viewModel.removePromoPrice()
        })
        MenuUtils.setSafeVisibility(defaultMenu, R.id.action_checkout, true)
    }

    /**
     * A null title leaves the dialog without one. Because the dialog is not cancelable, only OK
     * closes it. Nothing is shown when the fragment has no context.
     */
    private fun showAlert(message: String, title: String?) {
        context?.let {
            AlertDialog.Builder(it)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }.show()
        }
    }

    companion object {
        fun newInstance(): CartFragment {
            val fragment = CartFragment()
            // Sets a fade as the reenter transition, used when the cart is shown again after the
            // screen on top of it is popped.
            fragment.reenterTransition = Fade()
            return fragment
        }
    }
}
