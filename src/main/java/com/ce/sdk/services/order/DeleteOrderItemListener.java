/*
 * Callback pair through which DeleteOrderItemService reports the removal of an item from an order,
 * or the IncentivioException if removal failed.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Delete Order Item Listener
 */

public interface DeleteOrderItemListener {
    void onOrderItemDeletionSuccess(DeleteOrderItemResponse deleteOrderItemResponse);

    void onOrderIntemDelettionError(IncentivioException incentivioException);
}
