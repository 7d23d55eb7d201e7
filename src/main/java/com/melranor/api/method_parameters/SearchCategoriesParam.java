/*
 * Immutable block holding a region id and a category id; neither is checked for null.
 */
package com.melranor.api.method_parameters;

public class SearchCategoriesParam {
    private final String regionId;
    private final String categoryId;

    public SearchCategoriesParam(String regionId, String categoryId) {
        this.regionId = regionId;
        this.categoryId = categoryId;
    }
}
