/*
 * Callback pair for fetching the offers of an order: an OrderOffersResponse on success, an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderOffersListener {
    void onGetOrderOffersSuccess(OrderOffersResponse orderOffersResponse);
    void onGetOrderOffersError(IncentivioException exception);
}
