package com.melranor.api.serializable_items.shop_category;

import com.melranor.api.serializable_items.shop_item.ItemIcon;

import java.io.Serializable;

/**
 * {"id", "title", "description", "icon": {"defaultIcon"}, "offerCount"}; icon must always be sent.
 */
public class ShopCategory implements Serializable {
    public String id;
    public String title;
    public String description;
    public ItemIcon icon;
    public int offerCount;

    public ShopCategory() {
    }

    public ShopCategory(String id) {
        this.id = id;
    }
}
