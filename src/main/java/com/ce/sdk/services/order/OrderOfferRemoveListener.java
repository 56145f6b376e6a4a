/*
 * Callback pair for removing offers from an order: an OrderOfferRemoveResponse on success, an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderOfferRemoveListener {
    void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse orderOfferRemoveResponse);
    void onOrderOfferRemoveError(IncentivioException exception);
}
