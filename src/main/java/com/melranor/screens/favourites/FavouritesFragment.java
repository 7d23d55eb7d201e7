/*
 * Shows the user's favourite products in a two-column grid, or an empty-state hint with an image,
 * text and a button leading to the catalog. The order of lifecycle calls matters. onCreate injects
 * the view model factory and configProvider. onViewCreated then builds the adapter from
 * configProvider, sets up the grid and fills in the hint. onActivityCreated obtains the view model
 * and switches between the list and the hint on each favourites update. Item clicks come back
 * through onItemClick, which asks the hosting activity to show its bottom menu.
 */
package com.melranor.screens.favourites;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.annimon.stream.Stream;
import com.melranor.ReferenceApplication;
import com.melranor.actions.CatalogClickListener;
import com.melranor.configModel.ConfigProvider;
import com.melranor.custom_views.navigation.BottomNavigationControlInterface;
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener;
import com.melranor.listeners.CatalogListener;
import com.melranor.screens.InjectAbstractFragment;
import com.melranor.screens.catalog.adapter.CatalogListAdapter;
import com.melranor.screens.catalog.item.BaseItem;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.screens.catalog.item.Type;
import com.melranor.screens.favourites.components.FavouritesViewModel;
import com.melranor.utils.text.SpannableUtils;
import com.melranor7589.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FavouritesFragment extends InjectAbstractFragment implements CatalogBottomNavigationListener {

    @BindView(R.id.titleTextView)
    TextView titleTV;
    @BindView(R.id.info_text_view)
    TextView infoTV;
    @BindView(R.id.products)
    RecyclerView recyclerView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.catalog_button)
    Button catalogButton;
    @BindView(R.id.fav_image_view)
    ImageView imageView;


    /**
     * Filled by the injector in onCreate and used once, in onActivityCreated, to obtain
     * FavouritesViewModel.
     */
    @Inject
    ViewModelProvider.Factory factory;
    @Inject
    ConfigProvider configProvider;
    private FavouritesViewModel viewModel;
    private CatalogListAdapter catalogAdapter;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_favourites;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onViewCreated, because the adapter built there
        // needs configProvider.
        ReferenceApplication.getInstance().getInjector().inject(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment passes itself as the bottom-navigation listener, so item clicks in the
        // adapter reach onItemClick.
        catalogAdapter = new CatalogListAdapter(configProvider, this);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // The adapter's span lookup decides how many of the two grid columns each item takes.
        layoutManager.setSpanSizeLookup(catalogAdapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(catalogAdapter);
        // The catalog button is wired only when the hosting activity implements CatalogListener;
        // otherwise tapping it does nothing.
        if (getActivity() instanceof CatalogListener) {
            catalogButton.setOnClickListener(new CatalogClickListener((CatalogListener) getActivity()));
        }
        setHintWithImage(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this, factory).get(FavouritesViewModel.class);

        // The observer is bound to the view's lifecycle, so it stops once the view is destroyed
        // and never touches views that have been unbound.
        viewModel.getFavouriteItems().observe(getViewLifecycleOwner(), products -> {
            // The spinner is hidden on the first emission of any kind, including null.
            progressBar.setVisibility(View.GONE);
            List<BaseItem> prepared = new ArrayList<>();
            // Null shows the empty hint but does not touch the adapter. For example, after a list
            // of three products and then a null, the three stay in the adapter behind the hidden
            // grid.
            if (products == null) {
                setInitialState();
            } else if (!products.isEmpty()) {
                setNormalState();
                Stream.of(products).forEach(item -> {
                    // Each product object is changed in place to TYPE_FAVOURITE before the adapter
                    // sees it.
                    item.type = Type.TYPE_FAVOURITE;
                    prepared.add(item);
                });
                catalogAdapter.submitList(prepared);
            } else {
                // An empty list shows the hint and submits an empty list, which clears any
                // products shown earlier.
                setInitialState();
                catalogAdapter.submitList(prepared);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.favourites);
    }

    /**
     * Called by the adapter on an item click. It does nothing unless the activity implements
     * BottomNavigationControlInterface.
     */
    @Override
    public void onItemClick() {
        if (getActivity() instanceof BottomNavigationControlInterface) {
            ((BottomNavigationControlInterface) getActivity()).showBottomMenu();
        }
    }

    /**
     * Builds the empty-state text from the favourites_empty_text string, with the like_accent
     * drawable placed into it by SpannableUtils.
     */
    private void setHintWithImage(Context context) {
        String infoText = getString(R.string.favourites_empty_text);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.like_accent);

        infoTV.setText(SpannableUtils.INSTANCE.placeImage(infoText, icon));
    }

    /**
     * setInitialState and setNormalState each set all five views, so the screen is never left half
     * in one state. Neither one touches the progress bar.
     */
    private void setInitialState() {
        recyclerView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        titleTV.setVisibility(View.VISIBLE);
        infoTV.setVisibility(View.VISIBLE);
        catalogButton.setVisibility(View.VISIBLE);
    }

    private void setNormalState() {
        recyclerView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        titleTV.setVisibility(View.GONE);
        infoTV.setVisibility(View.GONE);
        catalogButton.setVisibility(View.GONE);
    }
}
