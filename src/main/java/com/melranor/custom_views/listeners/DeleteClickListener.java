/*
 * Removes a product from the cart when its delete control is tapped. It first logs a
 * remove_from_cart analytics event with the current quantity, then offers an undo snackbar for
 * large product cards. It then zeroes the count, saves the product through the injected
 * CatalogRepository and notifies the bottom-navigation listener. The constructor fills the
 * repository and config provider from the application injector, so both are ready by the first
 * click.
 */
package com.melranor.custom_views.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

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

public class DeleteClickListener implements View.OnClickListener {

	@Inject
	CatalogRepository catalogRepository;

	@Inject
	ConfigProvider configProvider;

	private final BaseProduct baseProduct;
	private final CatalogBottomNavigationListener listener;

	public DeleteClickListener(BaseProduct baseProduct, CatalogBottomNavigationListener listener) {
		this.baseProduct = baseProduct;
		this.listener = listener;

		ReferenceApplication.getInstance().getInjector().inject(this);
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		// The event is logged before the count is reset, so it carries the quantity being removed
		// (for example 3 rather than 0).
		removeEvent();
		// cart products offer an undo action
		if (baseProduct.type == Type.TYPE_PRODUCT_LARGE) {
			// The current count is passed by value to the undo listener before it is zeroed below,
			// which lets undo restore the old quantity.
			SnackBarProvider.getSnackBar(context, context.getString(R.string.product_del)).setAction(context.getString(R.string.undo), new ProductSnackBarListener(baseProduct, baseProduct.count)).show();
		}
		baseProduct.count = 0;
		catalogRepository.changeBaseProduct(baseProduct);
		listener.onItemClick();
	}

	private void removeEvent(){
		Bundle bundle = new Bundle();
		bundle.putString("item_id", baseProduct.id);
		bundle.putString("item_name", baseProduct.title);
		bundle.putLong("quantity", baseProduct.count);
		bundle.putDouble("price", baseProduct.priceD);
		bundle.putString("currency", CurrencyUtil.INSTANCE.getConfigCurrency(configProvider));

		ReferenceApplication.getInstance().getFirebaseAnalytics().logEvent("remove_from_cart",bundle);
	}
}
