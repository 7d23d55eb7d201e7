package com.melranor.api.serializable_items.shop_category;

import java.io.Serializable;
import java.util.List;

/**
 * An attribute filter of an item list, {"id", "title", "values"}. The chosen values are sent back
 * under the id (GetFiltersParamExtra.filters).
 */
public class Filter implements Serializable {
    public String id;
    public String title;
    public List<String> values;
}
