package com.melranor.api.serializable_items.shop_category;

import java.io.Serializable;

/**
 * Price bounds of an item list, {"min", "max"}, plus the bounds the user chose in the filters.
 */
public class PriceRange implements Serializable {
    public Double min;
    public Double max;
    public String userMin;
    public String userMax;
}
