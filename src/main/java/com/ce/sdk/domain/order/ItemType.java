/*
 * Marks an order item as a single item or a package. AddOrderItemRequest writes these to a Parcel
 * by name, so the constant names are part of the parcel format.
 */
package com.ce.sdk.domain.order;

public enum ItemType {
    PACKAGE,
    ITEM
}
