/*
 * Tells whether a discount value is a fixed amount or a percentage.
 */
package com.ce.sdk.domain.order;

public enum DiscountValueType {
    AMOUNT,
    PERCENTAGE
}
