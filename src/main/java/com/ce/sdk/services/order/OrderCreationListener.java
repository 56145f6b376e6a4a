/*
 * Callbacks for creating an order: a CreateOrderResponse on success, an IncentivioException on
 * failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderCreationListener {
    void onOrderCreationSuccess(CreateOrderResponse result);
    void onOrderCreationError(IncentivioException ex);
}
