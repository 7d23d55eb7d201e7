package com.melranor.api.serializable_items.history;

import com.melranor.api.serializable_items.shop_item.ShopItem;

import java.io.Serializable;

/**
 * One line of a past order: {"shopItem": ShopItem, "count": 2}.
 */
public class OrderItem implements Serializable {
    private ShopItem shopItem;
    private int count;

    public ShopItem getShopItem() {
        return shopItem;
    }

    public int getCount() {
        return count;
    }
}
