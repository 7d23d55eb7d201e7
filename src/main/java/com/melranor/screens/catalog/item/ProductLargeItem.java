package com.melranor.screens.catalog.item;

/**
 * Fixes the item type to TYPE_PRODUCT, the large catalog card; all state lives in BaseProduct.
 */
public class ProductLargeItem extends BaseProduct {

    public ProductLargeItem(String id) {
        super(Type.TYPE_PRODUCT, id);
    }
}
