/*
 * Callback pair for deleting a whole order: success carries no data, and failure carries an
 * IncentivioException.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Delete order listener
 */
public interface DeleteOrderListener {
    void onOrderDeletionSuccess();

    void onOrderDeletionError(IncentivioException incentivioException);
}
