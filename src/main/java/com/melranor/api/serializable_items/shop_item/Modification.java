package com.melranor.api.serializable_items.shop_item;

import java.io.Serializable;

public class Modification implements Serializable {
    public String currentValue;
}
