/*
 * Reacts to a stepper's new value for a product's cart quantity. It logs add_to_cart when the
 * count goes from zero to non-zero and remove_from_cart when it goes to zero, and shows an
 * added-to-cart toast on any increase. It then stores the new count, saves the product and
 * notifies the optional listener. Both event checks compare against the old count, so they must
 * run before the count is overwritten.
 */
package com.melranor.custom_views.listeners;

import android.content.Context;
import android.os.Bundle;

import com.melranor.ReferenceApplication;
import com.melranor.configModel.ConfigProvider;
import com.melranor.custom_views.Stepper;
import com.melranor.custom_views.navigation.CatalogBottomNavigationListener;
import com.melranor.screens.catalog.components.CatalogRepository;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.utils.ToastProvider;
import com.melranor.utils.text.CurrencyUtil;
import com.melranor7589.app.R;

import javax.inject.Inject;

public class StepperCountListener implements Stepper.OnValueChangeListener {

	@Inject
	CatalogRepository catalogRepository;

	@Inject
	ConfigProvider configProvider;

	private final BaseProduct baseProduct;
	private final CatalogBottomNavigationListener listener;

	/**
	 * Without a listener, changes are still saved but no navigation callback fires.
	 */
	public StepperCountListener(BaseProduct baseProduct) {
		this.baseProduct = baseProduct;
		this.listener = null;
		init();
	}

	public StepperCountListener(BaseProduct baseProduct, CatalogBottomNavigationListener listener) {
		this.listener = listener;
		this.baseProduct = baseProduct;
		init();
	}

	private void init() {
		ReferenceApplication.getInstance().getInjector().inject(this);
	}

	@Override
	public void onValueChange(int number, Stepper stepper) {
		addEvent(number);
		removeEvent(number);
		// For example, going from 2 to 3 shows the toast and going from 3 to 2 does not, while
		// going from 0 to 1 shows the toast and also logs add_to_cart.
		if (number > baseProduct.count) {
			Context context = ReferenceApplication.getInstance().getApplicationContext();
			ToastProvider.Companion.showReleaseToast(context, context.getString(R.string.item_added_to_cart));
		}
		baseProduct.count = number;
		catalogRepository.changeBaseProduct(baseProduct);
		if (listener != null) listener.onItemClick();
	}

	//событие когда добавили продукт в корзину
	private void addEvent(int number){
		if (baseProduct.count == 0 && number != 0) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", baseProduct.id);
			bundle.putString("item_name", baseProduct.title);
			// The quantity logged is the new value, since the old count is zero.
			bundle.putLong("quantity", number);
			bundle.putDouble("price", baseProduct.priceD);
			bundle.putString("currency", CurrencyUtil.INSTANCE.getConfigCurrency(configProvider));
			ReferenceApplication.getInstance().getFirebaseAnalytics().logEvent("add_to_cart",bundle);
		}
	}


	//событие когда удалили продукт из корзины
	private void removeEvent(int number){
		if (baseProduct.count != 0 && number == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", baseProduct.id);
			bundle.putString("item_name", baseProduct.title);
			// The quantity logged is the old count, since the new value is zero; for example,
			// going from 4 to 0 logs 4.
			bundle.putLong("quantity", baseProduct.count);
			bundle.putDouble("price", baseProduct.priceD);
			bundle.putString("currency", CurrencyUtil.INSTANCE.getConfigCurrency(configProvider));
			ReferenceApplication.getInstance().getFirebaseAnalytics().logEvent("remove_from_cart",bundle);
		}
	}

}
