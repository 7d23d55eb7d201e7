/*
 * Holds an icon image address; ShopCategory uses it.
 */
package com.melranor.api.serializable_items.shop_item;

import java.io.Serializable;

/**
 * {"defaultIcon": "<image url>"}.
 */
public class ItemIcon implements Serializable {
    public String defaultIcon;
}
