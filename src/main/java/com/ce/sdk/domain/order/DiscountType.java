/*
 * Tells whether a discount applies to a single item or to the whole order.
 */
package com.ce.sdk.domain.order;

public enum DiscountType {
    ITEM,
    ORDER
}
