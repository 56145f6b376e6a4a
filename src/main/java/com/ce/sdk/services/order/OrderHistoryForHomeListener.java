/*
 * Callbacks for the home screen's order history: an OrderHistoryResponse on success, an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderHistoryForHomeListener {
    void onGetOrderHistorySuccess(OrderHistoryResponse response);
    void onGetOrderHistoryError(IncentivioException ex);
}
