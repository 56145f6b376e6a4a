/*
 * Callbacks for an order history request: the OrderHistoryResponse on success, an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderHistoryListener {
    void onGetOrderHistorySuccess(OrderHistoryResponse result);
    void onGetOrderHistoryError(IncentivioException ex);
}
