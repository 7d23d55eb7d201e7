/*
 * A small-layout product: a BaseProduct tagged with TYPE_PRODUCT_SMALL.
 */
package com.melranor.screens.catalog.item;

public class ProductSmallItem extends BaseProduct {

    public ProductSmallItem(String id) {
        super(Type.TYPE_PRODUCT_SMALL, id);
    }
}
