/*
 * A compact-layout product: a BaseProduct tagged with TYPE_PRODUCT_COMPACT.
 */
package com.melranor.screens.catalog.item;

public class ProductCompactItem extends BaseProduct {

    public ProductCompactItem(String id) {
        super(Type.TYPE_PRODUCT_COMPACT, id);
    }

}
