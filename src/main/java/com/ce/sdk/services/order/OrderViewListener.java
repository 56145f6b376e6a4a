/*
 * Callbacks that deliver a fetched Order, or the exception explaining why the fetch failed.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

public interface OrderViewListener {
    void onOrderViewSuccess(Order order);
    void onOrderViewError(IncentivioException incentivioException);
}
