/*
 * Callback pair for an order-total request: an OrderTotal on success, an IncentivioException on
 * failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;

public interface OrderTotalListener {
    void onOrderTotalSuccess(OrderTotal orderTotal);
    void onOrderTotalError(IncentivioException error);
}
