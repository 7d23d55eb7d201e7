package com.melranor.api.storage;

/**
 * Keys of the catalog filter preferences kept by FiltersStorage.
 */
public enum FilterType {
    SORTING_POSITION,
    HAS_DISCOUNT,
    MIN_PRICE,
    MAX_PRICE
}
