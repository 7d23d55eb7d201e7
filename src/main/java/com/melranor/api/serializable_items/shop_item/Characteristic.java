/*
 * Pairs a characteristic's title with its value, both plain strings.
 */
package com.melranor.api.serializable_items.shop_item;

import java.io.Serializable;

public class Characteristic implements Serializable {
    public String title;
    public String value;
}
