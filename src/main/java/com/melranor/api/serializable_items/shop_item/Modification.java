package com.melranor.api.serializable_items.shop_item;

import java.io.Serializable;
import java.util.Map;

public class Modification implements Serializable {
    public String currentValue;
    /** Each value of this modification, the current one included, to the id of the item that has it. */
    public Map<String, String> values;
}
