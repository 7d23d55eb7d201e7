/*
 * Declares the Dagger component that joins the application, network, config, shop and analytics
 * modules into one object graph. Dagger generates its implementation. Each inject method fills the
 * @Inject-annotated members of an object that the framework or a view creates itself, such as
 * activities, fragments, workers, receivers, custom views and click listeners, since Dagger cannot
 * construct those. Bindings marked @Singleton in the listed modules, such as Gson, OkHttpClient,
 * ConfigProvider and StartUseCase, are created once per component instance. Every target injected
 * through that instance shares them, so callers must all use the same component instance to get
 * the same objects.
 */
package com.melranor.modules;

import com.melranor.ReferenceApplication;
import com.melranor.actions.ItemActionClickListener;
import com.melranor.activity.MainActivity;
import com.melranor.activity.SplashActivity;
import com.melranor.activity.components.MainActivityRepository;
import com.melranor.custom_views.Stepper;
import com.melranor.custom_views.listeners.DeleteClickListener;
import com.melranor.custom_views.listeners.FavSnackBarClickListener;
import com.melranor.custom_views.listeners.FavouriteClickListener;
import com.melranor.custom_views.listeners.ProductSnackBarListener;
import com.melranor.custom_views.listeners.StepperCountListener;
import com.melranor.push_logic.CampaignReceiver;
import com.melranor.push_logic.ProfileUpdateWorker;
import com.melranor.screens.account.FieldCheckFragment;
import com.melranor.screens.account.LoginFragment;
import com.melranor.screens.account.PasswordRecoveryFragment;
import com.melranor.screens.account.ProfileFragment;
import com.melranor.screens.account.RegistrationFragment;
import com.melranor.screens.account.VerificationFragment;
import com.melranor.screens.cart.CartFragment;
import com.melranor.screens.catalog.CatalogFragment;
import com.melranor.screens.catalog.FilterFragment;
import com.melranor.screens.checkout.NewProcedureCheckoutFragment;
import com.melranor.screens.checkout.OrderSuccessFragment;
import com.melranor.screens.favourites.FavouritesFragment;
import com.melranor.screens.feedback.FeedBackFragment;
import com.melranor.screens.history.common.OrderFragment;
import com.melranor.screens.history.list.OrdersListFragment;
import com.melranor.screens.main.CardsSliderFragment;
import com.melranor.screens.main.LaunchFragment;
import com.melranor.screens.menu.MenuFragment;
import com.melranor.screens.news.NewsDetailFragment;
import com.melranor.screens.news.NewsFragment;
import com.melranor.screens.points.AddressPointsFragment;
import com.melranor.screens.points.ListPointFragment;
import com.melranor.screens.points.MapPointFragment;
import com.melranor.screens.points.PointFragment;
import com.melranor.screens.product.PhotoGalleryFragment;
import com.melranor.screens.product.ProductFragment;
import com.melranor.screens.product.ProductsNavigationFragment;
import com.melranor.screens.region.ChooseRegionFragment;
import com.melranor.screens.region.RegionClickListener;
import com.melranor.screens.region.RegionPickerFragment;
import com.melranor.screens.start.StartScreensFragment;
import com.melranor.screens.web.WebStaticFragment;
import com.melranor.utils.check_providers.InstagramCheckProvider;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, NetModule.class, ConfigModule.class, ShopModule.class, AnaliticsModule.class})
public interface Injector {

    // Members injection works on the declared parameter type. A subclass passed here only gets the
    // fields declared in this class and its supertypes, so a subclass with its own @Inject fields
    // needs its own overload.
    void inject(ReferenceApplication target);

    // Until this call runs on a target, its @Inject fields stay null, so the activity must make
    // this call before reading any of them.
    void inject(MainActivity target);

    void inject(SplashActivity target);

    void inject(ProfileUpdateWorker target);

    // Listener and custom-view targets are plain objects, not Android components. They still
    // inject themselves here, so their dependencies come from the same singletons the screens use.
    void inject(ItemActionClickListener target);

    void inject(Stepper target);

    void inject(DeleteClickListener target);

    void inject(FieldCheckFragment target);

	void inject(RegionClickListener target);

    void inject(RegistrationFragment target);

    void inject(FavSnackBarClickListener target);

    void inject(LoginFragment target);

    void inject(VerificationFragment target);

    void inject(NewsDetailFragment target);

    void inject(FavouriteClickListener target);

    void inject(NewsFragment target);

    void inject(PasswordRecoveryFragment target);

    void inject(CatalogFragment target);

    void inject(MapPointFragment target);

    void inject(ListPointFragment target);

    void inject(AddressPointsFragment target);

    void inject(CartFragment target);

    void inject(ProductFragment target);

    void inject(ProductSnackBarListener target);

    // Each new instance of a target needs its own inject call; fields set on an earlier instance
    // are not carried over to a later one.
    void inject(CampaignReceiver target);

    void inject(ProfileFragment target);

    void inject(MenuFragment target);

    void inject(OrderFragment target);

    void inject(OrderSuccessFragment target);

    void inject(StepperCountListener target);

    void inject(CardsSliderFragment target);

    void inject(OrdersListFragment target);

    void inject(WebStaticFragment target);

    void inject(PhotoGalleryFragment target);

    void inject(StartScreensFragment target);

	void inject(ProductsNavigationFragment target);

    void inject(RegionPickerFragment target);

    void inject(FilterFragment target);

    void inject(LaunchFragment target);

    void inject(PointFragment target);

    void inject(FavouritesFragment target);

    void inject(FeedBackFragment target);

    void inject(ChooseRegionFragment target);

    void inject(NewProcedureCheckoutFragment target);

	// Overloads are chosen by the exact static type at compile time, so adding a new screen, view
	// or listener that injects itself means adding a method here.
	void inject(InstagramCheckProvider target);

    // Lets actions store a region the way the start flow does.
    MainActivityRepository getMainActivityRepository();
}
