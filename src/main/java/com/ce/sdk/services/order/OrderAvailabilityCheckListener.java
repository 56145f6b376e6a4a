/*
 * Callbacks for availability checks: a full availability response, a within-delivery-radius
 * answer, or an IncentivioException for either check.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderAvailabilityCheckListener {
    void orderAvailabilityCheckSuccess(OrderAvailabilityResponse orderAvailabilityResponse);
    void checkWithinDeliveryRadiusSuccess(Boolean isLocationWithInRadius);
    void orderAvailabilityCheckError(IncentivioException ex);
}
