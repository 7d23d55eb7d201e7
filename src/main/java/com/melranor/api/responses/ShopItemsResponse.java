/*
 * Carries a list of shop items with its price bounds, a discount flag, attribute filters and a
 * total count; SearchResponse reuses this shape.
 */
package com.melranor.api.responses;

import com.melranor.api.serializable_items.shop_category.Filter;
import com.melranor.api.serializable_items.shop_category.PriceRange;
import com.melranor.api.serializable_items.shop_item.ShopItem;

import java.util.List;

public class ShopItemsResponse extends BaseResponseItem {
    public List<ShopItem> shopItems;
    public PriceRange priceRange;
    public boolean hasDiscount;
    public int totalCount;
    public List<Filter> filters;
}
