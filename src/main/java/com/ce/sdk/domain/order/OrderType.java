package com.ce.sdk.domain.order;

/*
 * Enumerated fulfillment types
 */
public enum OrderType {
    DELIVERY,
    PICKUP,
    DINEIN
}
