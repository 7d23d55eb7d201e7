package com.melranor.api.serializable_items.checkout;

/**
 * Kind of delivery cost; only a CONST cost has a fixed value to show.
 */
public enum DeliveryType {
    CONST
}
