package com.melranor.api.method_parameters;

import java.util.List;
import java.util.Map;

/**
 * Paging and filter block of the item list and search calls. ApiClient overwrites regionId with
 * the selected region before each call. Null filters are left out of the request.
 */
public class GetFiltersParamExtra {
    public String regionId;
    public int offset;
    public int limit;
    /** SortingType name, e.g. "byCostAsc". */
    public String sorting;
    public Boolean hasDiscount;
    public Double minPrice;
    public Double maxPrice;
    /** Attribute filter id to the chosen values. */
    public Map<String, List<String>> filters;

    public GetFiltersParamExtra() {
    }

    public GetFiltersParamExtra(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }
}
