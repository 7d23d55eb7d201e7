package com.melranor.screens.catalog.item;

/**
 * A row without data of its own, such as the related products row at the end of the cart.
 */
public class PlaceholderItem extends BaseItem {

    public PlaceholderItem(int type, String id) {
        super(type, id);
    }
}
