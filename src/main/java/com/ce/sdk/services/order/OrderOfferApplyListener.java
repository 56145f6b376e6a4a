/*
 * Callback pair for applying offers to an order: an OrderOfferApplyResponse on success, an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderOfferApplyListener {
    void onGetOrderOfferApplySuccess(OrderOfferApplyResponse orderOfferApplyResponse);
    void onGetOrderOfferApplyError(IncentivioException exception);
}
