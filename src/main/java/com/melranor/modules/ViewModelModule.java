/*
 * Registers the screens' ViewModels in a Dagger multibound map so that one factory can create any
 * of them. Each @Binds @IntoMap method adds an entry keyed by the class named in its
 * @ViewModelKey, and the value comes from the bound ViewModel's own binding. The last method makes
 * AppViewModuleFactory the ViewModelProvider.Factory that injected code receives. Because every
 * method is an abstract @Binds, the module holds no state and Dagger never instantiates it. Each
 * concrete ViewModel must itself be constructible by Dagger, typically through an @Inject
 * constructor.
 */
package com.melranor.modules;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melranor.AppViewModuleFactory;
import com.melranor.activity.components.MainActivityViewModel;
import com.melranor.activity.components.SplashActivityViewModel;
import com.melranor.screens.account.components.LoginViewModel;
import com.melranor.screens.account.components.PasswordRecoveryViewModel;
import com.melranor.screens.account.components.ProfileViewModel;
import com.melranor.screens.account.components.RegistrationViewModel;
import com.melranor.screens.cart.components.CartViewModel;
import com.melranor.screens.catalog.components.CatalogViewModel;
import com.melranor.screens.checkout.components.CheckoutViewModel;
import com.melranor.screens.checkout.components.OrderSuccessViewModel;
import com.melranor.screens.favourites.components.FavouritesViewModel;
import com.melranor.screens.feedback.components.FeedbackViewModel;
import com.melranor.screens.history.common.components.OrderViewModel;
import com.melranor.screens.history.list.components.OrdersListViewModel;
import com.melranor.screens.main.components.CardsSliderViewModel;
import com.melranor.screens.main.components.MainViewModel;
import com.melranor.screens.menu.components.MenuViewModel;
import com.melranor.screens.news.components.NewsViewModel;
import com.melranor.screens.points.components.ListPointViewModel;
import com.melranor.screens.points.components.MapPointViewModel;
import com.melranor.screens.points.components.PointViewModel;
import com.melranor.screens.product.components.ProductNavigationViewModel;
import com.melranor.screens.product.components.ProductViewModel;
import com.melranor.screens.region.components.ChooseRegionViewModel;
import com.melranor.screens.region.components.RegionPickerViewModel;
import com.melranor.screens.start.components.StartScreensViewModel;
import com.melranor.screens.web.components.WebViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;

@dagger.Module
public abstract class ViewModelModule {

    /**
     * The key should name the same class as the parameter type. A key naming one class bound to a
     * different ViewModel would put the wrong object under that key.
     */
    @ViewModelKey(SplashActivityViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsSplashViewModel(SplashActivityViewModel viewModel);

    @ViewModelKey(MainActivityViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsMainActivityViewModel(MainActivityViewModel viewModel);

    /**
     * These bindings add no scope of their own. How long an instance lives is decided by the
     * concrete class's binding and by the ViewModelStore that keeps it, since ViewModelProvider
     * only calls the factory when the store lacks an instance.
     */
    @ViewModelKey(CheckoutViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsCheckoutViewModel(CheckoutViewModel viewModel);

    @ViewModelKey(ProductNavigationViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsProductNavigationViewModel(ProductNavigationViewModel viewModel);

    @ViewModelKey(FeedbackViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsFeedbackViewModel(FeedbackViewModel viewModel);

    @ViewModelKey(OrderSuccessViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindOrderSuccessViewModel(OrderSuccessViewModel viewModel);

    @ViewModelKey(CartViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindCartViewModel(CartViewModel viewModel);

    /**
     * Method names do not matter to Dagger; only the key, the return type and the parameter type
     * do. That is why the naming styles here can vary freely.
     */
    @ViewModelKey(CatalogViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindCatalogVM(CatalogViewModel catalogViewModel);

    @ViewModelKey(MenuViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindMenuViewModel(MenuViewModel viewModel);

    @ViewModelKey(ChooseRegionViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindChooseRegionViewModel(ChooseRegionViewModel viewModel);

    @ViewModelKey(FavouritesViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindFavouritesViewModel(FavouritesViewModel viewModel);

    @ViewModelKey(NewsViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindNewsViewModel(NewsViewModel viewModel);

    @ViewModelKey(ProductViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindProductViewModel(ProductViewModel viewModel);

    @ViewModelKey(OrderViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsOrderViewModel(OrderViewModel viewModel);

    @ViewModelKey(OrdersListViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsOrdersListViewModel(OrdersListViewModel viewModel);

    @ViewModelKey(PasswordRecoveryViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsPasswordRecoveryViewModel(PasswordRecoveryViewModel viewModel);

    @ViewModelKey(RegistrationViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsRegistrationViewModel(RegistrationViewModel viewModel);

    @ViewModelKey(LoginViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsLoginViewModel(LoginViewModel viewModel);

    @ViewModelKey(MainViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindMainViewModel(MainViewModel viewModel);

    @ViewModelKey(ProfileViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsProfileViewModel(ProfileViewModel viewModel);

    @ViewModelKey(ListPointViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsListPointViewModel(ListPointViewModel viewModel);

    @ViewModelKey(MapPointViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsMapPointViewModel(MapPointViewModel viewModel);

    @ViewModelKey(StartScreensViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindStartScreensViewModel(StartScreensViewModel viewModel);

    @ViewModelKey(CardsSliderViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindCardsSliderViewModel(CardsSliderViewModel viewModel);

    @ViewModelKey(PointViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsPointViewModel(PointViewModel viewModel);

    @ViewModelKey(RegionPickerViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindRegionPickerViewModel(RegionPickerViewModel regionPickerViewModel);

    @ViewModelKey(WebViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindsWebViewModel(WebViewModel webViewModel);

    /**
     * Binding the interface to AppViewModuleFactory lets injected code ask for
     * ViewModelProvider.Factory. The map above reaches the factory only through what its own
     * constructor requests. A second Factory binding anywhere in the graph would be a
     * duplicate-binding build error.
     */
    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(AppViewModuleFactory factory);
}
