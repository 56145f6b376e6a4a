/*
 * Lists the two order states, OPEN and CLOSED.
 */
package com.ce.sdk.domain.order;

public enum OrderStatus {
    OPEN, CLOSED
}
