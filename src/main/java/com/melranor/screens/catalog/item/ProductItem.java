/*
 * A large-layout product: a BaseProduct tagged with TYPE_PRODUCT_LARGE.
 */
package com.melranor.screens.catalog.item;

public class ProductItem extends BaseProduct {

    public ProductItem(String id) {
        super(Type.TYPE_PRODUCT_LARGE, id);
    }

}
