/*
 * Callback pair through which CopyOrderService delivers the copied Order for a reorder, or the
 * failure as an IncentivioException.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Reorder - copy order item listener
 */

public interface CopyOrderListener {
    void onCopyOrderRequestServiceSuccess(Order response);

    void onCopyOrderRequestServiceError(IncentivioException exception);
}
