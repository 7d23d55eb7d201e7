/*
 * Undo action for a cart deletion: it restores the count captured when the product was removed and
 * saves the product through the injected repository.
 */
package com.melranor.custom_views.listeners;

import android.view.View;

import com.melranor.ReferenceApplication;
import com.melranor.screens.catalog.components.CatalogRepository;
import com.melranor.screens.catalog.item.BaseProduct;

import javax.inject.Inject;

public class ProductSnackBarListener implements View.OnClickListener {

	@Inject
	CatalogRepository catalogRepository;

	private final BaseProduct baseProduct;
	private final int count;

	public ProductSnackBarListener(BaseProduct baseProduct, int count) {
		this.baseProduct = baseProduct;
		this.count = count;
		ReferenceApplication.getInstance().getInjector().inject(this);
	}

	@Override
	public void onClick(View v) {
		// The old count is restored only if the count is still zero, so a quantity set since the
		// deletion (for example 2) is kept rather than overwritten.
		if (baseProduct.count == 0) baseProduct.count = count;
		catalogRepository.changeBaseProduct(baseProduct);
	}
}
