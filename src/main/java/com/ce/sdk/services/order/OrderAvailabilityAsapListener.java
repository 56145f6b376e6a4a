/*
 * Callbacks for an as-soon-as-possible availability check: the response on success, an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderAvailabilityAsapResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderAvailabilityAsapListener {
    void orderAvailabilityAsapSuccess(OrderAvailabilityAsapResponse orderAvailabilityAsapResponse);
    void orderAvailabilityAsapError(IncentivioException ex);
}
