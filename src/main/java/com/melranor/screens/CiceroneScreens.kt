/*
 * Defines one navigation destination per fragment for the Cicerone router. Each nested class
 * extends SupportAppScreen, and its getFragment builds the matching fragment when the navigator
 * asks for it. Screens that take a constructor bundle keep it in args and pass it unchanged to the
 * fragment's newInstance factory, so the keys inside it are agreed between the caller and that
 * fragment alone. Screens with no bundle create fragments that get no caller data through this
 * path. The outer class only groups the screens and keeps no state.
 */
package com.melranor.screens

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.melranor.screens.account.FieldCheckFragment
import com.melranor.screens.account.LoginFragment
import com.melranor.screens.account.PasswordRecoveryFragment
import com.melranor.screens.account.ProfileFragment
import com.melranor.screens.account.RegistrationFragment
import com.melranor.screens.account.VerificationFragment
import com.melranor.screens.cart.CartFragment
import com.melranor.screens.catalog.CatalogFragment
import com.melranor.screens.catalog.FilterFragment
import com.melranor.screens.checkout.NewProcedureCheckoutFragment
import com.melranor.screens.checkout.OrderSuccessFragment
import com.melranor.screens.favourites.FavouritesFragment
import com.melranor.screens.feedback.FeedBackFragment
import com.melranor.screens.history.common.OrderFragment
import com.melranor.screens.history.list.OrdersListFragment
import com.melranor.screens.main.LaunchFragment
import com.melranor.screens.menu.MenuFragment
import com.melranor.screens.news.NewsDetailFragment
import com.melranor.screens.news.NewsFragment
import com.melranor.screens.points.AddressPointsFragment
import com.melranor.screens.points.MapPointFragment
import com.melranor.screens.points.PointFragment
import com.melranor.screens.product.PhotoGalleryFragment
import com.melranor.screens.product.ProductFragment
import com.melranor.screens.product.ProductsNavigationFragment
import com.melranor.screens.product.ZoomPhotoFragment
import com.melranor.screens.region.ChooseRegionFragment
import com.melranor.screens.region.RegionPickerFragment
import com.melranor.screens.region.SearchRegionFragment
import com.melranor.screens.start.StartScreensFragment
import com.melranor.screens.web.WebContentFragment
import com.melranor.screens.web.WebStaticFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * The nested classes are not inner, so they are built as CiceroneScreens.LoginScreen() with no
 * outer instance. Cicerone's default screen key comes from the class name, so two screens of one
 * class that differ only in args share a key, which matters for backTo and similar lookups.
 */
class CiceroneScreens {
    /**
     * args defaults to null, so LoginScreen() with no bundle compiles. How a null bundle is
     * treated is up to LoginFragment.newInstance.
     */
    class LoginScreen(val args: Bundle? = null) : SupportAppScreen() {
        /**
         * The navigator calls this each time it needs the fragment, so each call builds a new
         * fragment. All those fragments get the same stored args.
         */
        override fun getFragment(): Fragment {
            return LoginFragment.newInstance(args)
        }
    }

    /**
     * There is no default here, so callers must pass a bundle or an explicit null.
     */
    class RegistrationScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return RegistrationFragment.newInstance(args)
        }
    }

    class ProfileScreen(val args: Bundle? = null) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return ProfileFragment.newInstance(args)
        }
    }

    class PasswordRecoveryScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return PasswordRecoveryFragment.newInstance(args)
        }
    }

    class VerificationScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return VerificationFragment.newInstance(args)
        }
    }

    class FieldCheckScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return FieldCheckFragment.newInstance(args)
        }
    }

    class WebScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return WebStaticFragment.newInstance(args)
        }
    }

    class WebContentScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return WebContentFragment.newInstance(args)
        }
    }

    /**
     * No bundle is taken, so nothing from the caller reaches the checkout fragment through this
     * screen.
     */
    class CheckoutScreen() : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return NewProcedureCheckoutFragment.newInstance()
        }
    }

    /**
     * Defaults to null, like LoginScreen and ProfileScreen, so LaunchScreen() is valid.
     */
    class LaunchScreen(val args: Bundle? = null) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return LaunchFragment.newInstance(args)
        }
    }

    class CatalogScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return CatalogFragment.newInstance(args)
        }
    }

    /**
     * Takes no arguments. The cart fragment is built from its parameterless factory.
     */
    class CartScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return CartFragment.newInstance()
        }
    }
    /**
     * Calls the fragment constructor directly rather than a factory, so the new MenuFragment has
     * no arguments set by this screen.
     */
    class MenuScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return MenuFragment()
        }
    }

    /**
     * The bundle goes to ProductsNavigationFragment, which is a different class from
     * ProductFragment used by ProductScreen below.
     */
    class ProductNavigationScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return ProductsNavigationFragment.newInstance(args)
        }
    }

    class ProductScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return ProductFragment.newInstance(args)
        }
    }

    /**
     * Like MenuScreen, this uses the plain constructor with no arguments.
     */
    class FavouritesScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return FavouritesFragment()
        }
    }

    class NewsScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return NewsFragment.newInstance(args)
        }
    }

    class NewsDetailScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return NewsDetailFragment.newInstance(args)
        }
    }

    /**
     * GalleryScreen and ZoomPhotoScreen both forward their own bundle. Neither screen derives one
     * from the other.
     */
    class GalleryScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return PhotoGalleryFragment.newInstance(args)
        }
    }

    class ZoomPhotoScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return ZoomPhotoFragment.newInstance(args)
        }
    }

    class FiltersScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return FilterFragment.newInstance(args)
        }
    }

    /**
     * Defaults to null, so ChooseRegionScreen() works without a bundle.
     */
    class ChooseRegionScreen(val args: Bundle? = null) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return ChooseRegionFragment.newInstance(args)
        }
    }

    /**
     * Defaults to null. The screen's name differs from its fragment, AddressPointsFragment.
     */
    class AddressScreen(val args: Bundle? = null) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return AddressPointsFragment.newInstance(args)
        }
    }

    class MapPointsScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return MapPointFragment.newInstance(args)
        }
    }

    class PointScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return PointFragment.newInstance(args)
        }
    }
    /**
     * This is a separate destination from ChooseRegionScreen and RegionPickerScreen, each with its
     * own fragment class.
     */
    class SearchRegionScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return SearchRegionFragment.newInstance(args)
        }
    }
    /**
     * Takes no bundle. RegionPickerFragment comes from its parameterless factory.
     */
    class RegionPickerScreen() : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return RegionPickerFragment.newInstance()
        }
    }
    /**
     * Builds OrdersListFragment by its constructor, with no arguments from this screen.
     */
    class OrdersListScreen() : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return OrdersListFragment()
        }
    }
    /**
     * The single order view is OrderFragment from the history package. It gets only the bundle the
     * caller supplies.
     */
    class OrderScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return OrderFragment.newInstance(args)
        }
    }
    /**
     * The bundle is forwarded to the post-order fragment. That is the only data this screen passes
     * on.
     */
    class OrderSuccessScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return OrderSuccessFragment.newInstance(args)
        }
    }
    class FeedbackScreen(val args: Bundle?) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return FeedBackFragment.newInstance(args)
        }
    }
    /**
     * Uses the plain StartScreensFragment constructor, so no caller data reaches it through this
     * screen.
     */
    class StartScreen() : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return StartScreensFragment()
        }
    }
}
