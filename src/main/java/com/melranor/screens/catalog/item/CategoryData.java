/*
 * Plain holder for one response of a catalog listing, filled through setters. It is filled either
 * by the repository or by CatalogDataSource.search, and read field by field by CatalogDataSource
 * when it builds a page and its filter state. Fields left unset stay null, 0 or false. The
 * no-argument instance therefore reads as an empty page with a total of 0, no price range, no
 * discount and no filters.
 */
package com.melranor.screens.catalog.item;

import com.melranor.api.serializable_items.shop_category.Filter;
import com.melranor.api.serializable_items.shop_category.PriceRange;
import com.melranor.api.serializable_items.shop_category.ShopCategory;

import java.util.List;

/**
 * One loaded page of a catalog listing: the current category, its items, and for the first page
 * the subcategory chips, the total, the price range and the attribute filters.
 */
public class CategoryData {
    private ShopCategory shopCategory;
    private List<BaseItem> subcategoryItems;
    private List<BaseItem> baseItems;
    /**
     * The server's total number of items, used by loadInitial to work out how far paging goes.
     */
    private int totalCount;
    private int shopItemsSize;
    private PriceRange priceRange;
    /**
     * Whether the listing offers a discount filter; postFilterData reads it as
     * isDiscountAvailable.
     */
    private boolean hasDiscount;
    private List<Filter> filters;

    /**
     * Used as is for a search without text, which gives a page with no items.
     */
    public CategoryData() {
    }

    /**
     * Sets only the category; every other field keeps its default.
     */
    public CategoryData(ShopCategory shopCategory) {
        this.shopCategory = shopCategory;
    }

    public ShopCategory getShopCategory() {
        return shopCategory;
    }

    public void setShopCategory(ShopCategory shopCategory) {
        this.shopCategory = shopCategory;
    }

    public List<BaseItem> getSubcategoryItems() {
        return subcategoryItems;
    }

    public void setSubcategoryItems(List<BaseItem> subcategoryItems) {
        this.subcategoryItems = subcategoryItems;
    }

    public List<BaseItem> getBaseItems() {
        return baseItems;
    }

    public void setBaseItems(List<BaseItem> baseItems) {
        this.baseItems = baseItems;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setShopItemsSize(int shopItemsSize) {
        this.shopItemsSize = shopItemsSize;
    }

    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    public boolean isHasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }
}
