/*
 * Carries a list of shop items, which may be null.
 */
package com.melranor.api.responses;

import com.melranor.api.serializable_items.shop_item.ShopItem;

import java.util.List;

public class RelatedItemsResponse extends BaseResponseItem {
    public List<ShopItem> shopItems;
}
