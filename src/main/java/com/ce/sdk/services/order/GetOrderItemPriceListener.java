/*
 * Callbacks for an item price request: an OrderTotal on success, an IncentivioException on
 * failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;

public interface GetOrderItemPriceListener {
    void onGetOrderItemPriceSuccess(OrderTotal result);
    void onGetOrderItemPriceError(IncentivioException ex);
}
