package com.melranor.api.serializable_items.shop_item;

import java.io.Serializable;
import java.util.Map;

/**
 * A price action: {"data": {"lower_to": 80.0}}, keyed by the lower-cased DataType name.
 */
public class Marketing implements Serializable {
    public Map<String, Double> data;

    public enum DataType {
        LOWER_TO
    }
}
