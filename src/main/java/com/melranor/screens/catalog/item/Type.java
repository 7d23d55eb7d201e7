/*
 * Integer view-type codes for catalog items, passed up to BaseItem's constructor; the product
 * subclasses use TYPE_PRODUCT_LARGE, TYPE_PRODUCT_SMALL and TYPE_PRODUCT_COMPACT. The thirteen
 * values are distinct and cover 0 to 12, though they are not declared in numeric order.
 */
package com.melranor.screens.catalog.item;

public class Type {
    public static final int TYPE_NULL = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_PRODUCT_LARGE = 2;
    public static final int TYPE_CATEGORY_SMALL = 8;
    public static final int TYPE_PROGRESS = 3;
    public static final int TYPE_PLACEHOLDER = 6;
    public static final int TYPE_IMAGE = 9;
    public static final int TYPE_PRODUCT_SMALL = 5;
    public static final int TYPE_PRODUCT_COMPACT = 4;
    public static final int TYPE_PRODUCT = 11;
    public static final int TYPE_FAVOURITE = 7;
    public static final int TYPE_CATEGORY_LIST = 10;
    public static final int TYPE_CATEGORY_ROUND = 12;
}
