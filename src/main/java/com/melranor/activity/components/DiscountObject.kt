package com.melranor.activity.components

/**
 * The signed-in user's personal discount as a fraction (0.1 = 10 %), written by MainActivity from
 * the cabinet profile and read by the price formatting.
 */
object DiscountObject {
    var discountValue: Double = 0.0
}
