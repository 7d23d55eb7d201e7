package com.melranor.api.serializable_items.checkout;

/**
 * CASH finishes the order at once; other types pay online through the order's payment link, and
 * YANDEX_MONEY may offer saved cards.
 */
public enum PaymentType {
    CASH,
    YANDEX_MONEY
}
