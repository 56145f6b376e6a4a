/*
 * Callbacks reporting the success or failure of an order items update.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

public interface UpdateOrderItemsListener {
    void onOrderItemsUpdateSuccess();
    void onOrderUpdateError(IncentivioException incentivioException);
}
