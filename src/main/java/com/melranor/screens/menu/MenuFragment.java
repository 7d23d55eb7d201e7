/*
 * Builds the menu screen: an account row, an optional region row, and menu items inflated one by
 * one into a LinearLayout. onCreate injects dependencies and gets the router. onActivityCreated
 * reads the region flag from config, obtains and initialises MenuViewModel, and observes its
 * loading state, menu items, cabinet profile, errors, region list and current region. The latest
 * menu items and regions are copied into fragment fields, which later rebuilds and the region
 * click read. Row and item clicks are delayed through RippleAnimationUtils using the one shared
 * Handler.
 */
package com.melranor.screens.menu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.melranor.GlideApp;
import com.melranor.ReferenceApplication;
import com.melranor.actions.ActionHandler;
import com.melranor.actions.ItemActionClickListener;
import com.melranor.api.serializable_items.Region;
import com.melranor.cabinet_api.CabinetApiClient;
import com.melranor.configModel.ConfigProvider;
import com.melranor.screens.CiceroneScreens;
import com.melranor.screens.InjectAbstractFragment;
import com.melranor.screens.menu.components.MenuViewModel;
import com.melranor.screens.menu.item.MenuItem;
import com.melranor.screens.region.ChooseRegionFragment;
import com.melranor.utils.Logger;
import com.melranor.utils.text.RippleAnimationUtils;
import com.melranor7589.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ru.terrakok.cicerone.Router;

public class MenuFragment extends InjectAbstractFragment {

    @Inject
    ViewModelProvider.Factory viewModelFactory;
    @Inject
    ConfigProvider configProvider;
    @BindView(R.id.items_layout)
    LinearLayout layout;
    @BindView(R.id.account_layout)
    ViewGroup accountLayout;
    @BindView(R.id.name_text_view)
    TextView nameTextView;
    @BindView(R.id.signin_text_view)
    TextView signInTextView;
    @BindView(R.id.region_layout)
    ViewGroup regionLayout;
    @BindView(R.id.progress_view)
    ProgressBar progressBar;
    @BindView(R.id.region_text_view)
    TextView regionTextView;

    private MenuViewModel viewModel;
    private Router router;

    /**
     * new Handler() binds to the looper of the thread that creates the fragment. It is shared by
     * the row clicks and by every menu item's click listener.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the last non-null region list; clickRegion does nothing while it is empty.
     */
    private final List<Region> regionList = new ArrayList<>();
    /**
     * Holds the last non-null menu list; addAllMenuItems rebuilds the layout from it.
     */
    private final List<MenuItem> menuItems = new ArrayList<>();

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_menu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReferenceApplication.getInstance().getInjector().inject(this);
        router = ReferenceApplication.getInstance().getRouter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account row starts out visible; the cabinet observer may hide it later.
        showPersonalData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean regionEnabled = configProvider.getConfig().getSettings().getAppInfo().getRegionInfo().isEnabled();
        // When regions are disabled only the row is hidden; the region observers below still run
        // and fill regionList.
        regionLayout.setVisibility(regionEnabled ? View.VISIBLE : View.GONE);

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MenuViewModel.class);

        viewModel.init();

        viewModel.getLoadingStatus().observe(getViewLifecycleOwner(), isLoading -> {
            // A null loading value counts as not loading.
            if (isLoading != null && isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
        viewModel.getMenuItems().observe(getViewLifecycleOwner(), menuItems -> {
            // Null emissions are ignored, so the menu built last stays on screen.
            if (menuItems != null) {
                this.menuItems.clear();
                this.menuItems.addAll(menuItems);
                addAllMenuItems();
            }
        });
        viewModel.getCabinet().observe(getViewLifecycleOwner(), cabinetProfileResponse -> {
            // There are three outcomes. With a profile, a cabinet and a valid token, the row shows
            // the profile name and "go to account". With a cabinet but no profile or no valid
            // token, it shows the generic "my account" and "sign" texts. With no cabinet, the row
            // is hidden. For example, a non-null profile whose token check fails takes the second
            // branch.
            if (cabinetProfileResponse != null && isCabinetExist() && isTokenExist()) {
                showPersonalData();
                showCheckIn(cabinetProfileResponse.name);
            } else if (isCabinetExist()) {
                showPersonalData();
                showCheckOut();
            } else {
                accountLayout.setVisibility(View.GONE);
            }
        });
        viewModel.getError().observe(getViewLifecycleOwner(),
                error -> Logger.Companion.showThrowable(error, getContext(), this));
        viewModel.getRegionList().observe(getViewLifecycleOwner(), regions -> {
            if (regions != null) {
                regionList.clear();
                regionList.addAll(regions);
            }
        });
        viewModel.getAppRegion().observe(getViewLifecycleOwner(), region -> {
            if (region != null) {
                regionTextView.setText(region.fullTitle);
            }
        });
    }

    @OnClick(R.id.account_layout)
    protected void click(View view) {
        // Opens the profile (with argument false) only after the ripple delay has run.
        RippleAnimationUtils.delayClick(handler, () -> ActionHandler.Companion.openProfile(false));
    }

    @OnClick(R.id.region_layout)
    protected void clickRegion() {
        if (!regionList.isEmpty()) {
            // A copy is taken so that region lists emitted during the ripple delay do not change
            // the list passed to the dialog bundle.
            ArrayList<Region> tempList = new ArrayList<>(regionList);
            RippleAnimationUtils.delayClick(handler, () -> router.navigateTo(
                    new CiceroneScreens.ChooseRegionScreen(ChooseRegionFragment.Companion.fragmentBundleDialog(tempList))
            ));
        }
    }

    private void showPersonalData() {
        accountLayout.setVisibility(View.VISIBLE);
    }

    private void showCheckIn(String name) {
        nameTextView.setText(name);
        signInTextView.setText(getString(R.string.go_to_account));
    }

    private void showCheckOut() {
        nameTextView.setText(getString(R.string.my_account));
        signInTextView.setText(getString(R.string.sign));
    }

    private boolean isCabinetExist() {
        return ReferenceApplication.getInstance().isCabinetExist();
    }

    /**
     * Both checks must pass: the API client must report a cabinet, and its access-token holder
     * must accept the token.
     */
    private boolean isTokenExist() {
        return CabinetApiClient.getInstance().isCabinetExist() && CabinetApiClient.getInstance().getAccessTokenHolder().checkAccessToken();
    }

    private void addAllMenuItems() {
        // All views are removed first, so a repeated emission replaces the menu instead of adding
        // to it. Items whose type is neither MENU_ITEM nor FOOTER_ITEM are skipped.
        layout.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            switch (menuItems.get(i).type) {
                case MENU_ITEM:
                    createRegularItem(i);
                    break;
                case FOOTER_ITEM:
                    createFooterItem(i);
                    break;
            }
        }
    }

    private void createRegularItem(int i) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.holder_menu, layout, false);
        TextView tv_title = itemView.findViewById(R.id.menu_title);
        ImageView icon = itemView.findViewById(R.id.menu_icon);
        MenuItem menuItem = menuItems.get(i);
        tv_title.setText(menuItem.title);
        // A null or empty icon URL hides the icon view; otherwise Glide loads the icon with a
        // cross-fade.
        if (menuItem.iconUrl != null && !menuItem.iconUrl.isEmpty()) {
            GlideApp.with(getContext())
                    .load(menuItem.iconUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        // Items without an action get no click listener and do nothing when tapped.
        if (menuItem.action != null) {
            itemView.setOnClickListener(new ItemActionClickListener(menuItem.action, handler));
        }
        layout.addView(itemView);
    }

    private void createFooterItem(int i) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.holder_menu_footer, layout, false);
        TextView tv_title = itemView.findViewById(R.id.menu_title);
        MenuItem menuItem = menuItems.get(i);
        // '$' in the footer title is a placeholder for the app version name
        int start = menuItem.title.indexOf('$');
        if (start != -1) {
            try {
                String version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                // replace swaps every '$' for the version name and writes the result back into the
                // MenuItem itself. A title such as "v$" becomes "v" followed by the version name,
                // and later rebuilds find no '$' left.
                menuItem.title = menuItem.title.replace("$", version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        tv_title.setText(menuItem.title);
        if (menuItem.action != null) {
            itemView.setOnClickListener(new ItemActionClickListener(menuItem.action, handler));
        }
        layout.addView(itemView);
    }

    @Override
    public String getTitle() {
        return null;
    }
}
