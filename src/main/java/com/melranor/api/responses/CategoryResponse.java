/*
 * Holds shop categories and their total count, plus an item list that may be null when none came.
 */
package com.melranor.api.responses;

import androidx.annotation.Nullable;

import com.melranor.api.serializable_items.shop_category.ShopCategory;

import java.util.List;

public class CategoryResponse extends BaseResponseItem {
    public List<ShopCategory> categories;
    @Nullable
    public ShopItemsResponse itemsResponse;
    public int total;
}
