/*
 * Undo action for a product dropped from the favourites list: on tap it marks the product as
 * favourite again and saves it through the repository injected in the constructor.
 */
package com.melranor.custom_views.listeners;

import android.view.View;

import com.melranor.ReferenceApplication;
import com.melranor.screens.catalog.components.CatalogRepository;
import com.melranor.screens.catalog.item.BaseProduct;

import javax.inject.Inject;

public class FavSnackBarClickListener implements View.OnClickListener {

	@Inject
	CatalogRepository catalogRepository;

	private final BaseProduct baseProduct;

	public FavSnackBarClickListener(BaseProduct baseProduct) {
		this.baseProduct = baseProduct;
		ReferenceApplication.getInstance().getInjector().inject(this);
	}

	@Override
	public void onClick(View v) {
		baseProduct.isFavourite = true;
		catalogRepository.changeBaseProduct(baseProduct);
	}
}
