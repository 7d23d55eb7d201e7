/*
 * Toggles a product's favourite flag on tap, saves it through the injected CatalogRepository and
 * tells the optional bottom-navigation listener. It then updates the tapped view from a drawable
 * and text pair chosen by the new flag. Image views get only the icon, while material buttons get
 * the text and, when there is one, the icon. Turning the flag on logs an add_to_wishlist analytics
 * event. Turning it off on a favourites-list card shows an undo snackbar and leaves the icon
 * unchanged.
 */
package com.melranor.custom_views.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.melranor.ReferenceApplication;
import com.melranor.configModel.ConfigProvider;
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener;
import com.melranor.screens.catalog.components.CatalogRepository;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.screens.catalog.item.Type;
import com.melranor.utils.SnackBarProvider;
import com.melranor.utils.text.CurrencyUtil;
import com.melranor7589.app.R;

import javax.inject.Inject;

public class FavouriteClickListener implements View.OnClickListener {

	@Inject
	CatalogRepository catalogRepository;

	@Inject
	ConfigProvider configProvider;

	private BaseProduct baseProduct;
	private CatalogBottomNavigationListener listener;

	public FavouriteClickListener(BaseProduct baseProduct, CatalogBottomNavigationListener listener) {
		init(baseProduct);
		this.listener = listener;
	}

	private void init(BaseProduct baseProduct) {
		this.baseProduct = baseProduct;
		ReferenceApplication.getInstance().getInjector().inject(this);
	}

	@Override
	public void onClick(View v) {
		// Views of any other type are ignored entirely, so the flag is neither toggled nor saved
		// for them.
		if (v instanceof ImageView) {
			onFavouritesClick((ImageView) v);

		} else if (v instanceof MaterialButton){
			onFavouritesClick((MaterialButton) v);
		}
	}

	private void onFavouritesClick(ImageView v){
		prepareFavourites();
		Drawable drawable = getFavouritePair(v.getContext()).first;
		// The drawable is null when an item was removed from the favourites list; the snackbar
		// undo stands in for the icon change there.
		if (drawable != null)
			v.setImageDrawable(drawable);
	}

	private void onFavouritesClick(MaterialButton v) {
		prepareFavourites();
		Pair<Drawable, String> favouritePair = getFavouritePair(v.getContext());
		v.setText(favouritePair.second);
		if (favouritePair.first != null){
			v.setIcon(favouritePair.first);
		}
	}

	private void prepareFavourites() {
		// The flip must come first, because getFavouritePair reads the new value to pick the icon,
		// the text and whether to log.
		baseProduct.isFavourite = !baseProduct.isFavourite;
		catalogRepository.changeBaseProduct(baseProduct);
		// The listener may be null; the tap still toggles and saves the product.
		if (listener != null) listener.onItemClick();
	}

	private Pair<Drawable, String> getFavouritePair(Context context) {
		Drawable drawable;
		String str;
		// True here means this tap just made the product a favourite, so the wishlist event is
		// logged only on this branch.
		if (baseProduct.isFavourite) {
			addEvent();
			drawable = ContextCompat.getDrawable(context, R.drawable.like_pressed);
			str = context.getString(R.string.removed_from_favourites);
		} else {
			// favourite-list products offer an undo action instead of an icon
			if (baseProduct.type == Type.TYPE_FAVOURITE) {
				// The undo listener sets the flag back to true and saves the product; it does not
				// redraw this view.
				SnackBarProvider.getSnackBar(context, context.getString(R.string.product_del)).
						setAction(context.getString(R.string.undo), new FavSnackBarClickListener(baseProduct)).show();
				drawable = null;
			} else {
				drawable = ContextCompat.getDrawable(context, R.drawable.like);
			}
			str = context.getString(R.string.item_add_to_favourites);
		}
		return new Pair<>(drawable, str);
	}

	private void addEvent(){
		Bundle bundle = new Bundle();
		bundle.putString("item_id", baseProduct.id);
		bundle.putString("item_name", baseProduct.title);
		bundle.putLong("quantity", baseProduct.count);
		bundle.putDouble("price", baseProduct.priceD);
		bundle.putString("currency", CurrencyUtil.INSTANCE.getConfigCurrency(configProvider));

		ReferenceApplication.getInstance().getFirebaseAnalytics().logEvent("add_to_wishlist", bundle);
	}
}
