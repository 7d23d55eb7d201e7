/*
 * Holds extra item data; article is its only field, a string.
 */
package com.melranor.api.serializable_items.shop_item;

import java.io.Serializable;

public class ShopItemExtra implements Serializable {
    public String article;
}
