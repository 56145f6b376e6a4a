/*
 * Callback pair through which AddOrderItemService reports the response for an added order item, or
 * the IncentivioException for a failed add.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Add Order Item Listener
 */

public interface AddOrderItemListener {
    void onOrderItemAddSuccess(AddOrderItemResponse addOrderItemResponse);

    void onOrderItemAddError(IncentivioException incentivioException);
}
