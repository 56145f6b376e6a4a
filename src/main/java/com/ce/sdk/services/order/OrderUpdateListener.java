/*
 * Callbacks that report whether an order update succeeded or failed.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

public interface OrderUpdateListener {
    void onOrderUpdateSuccess();
    void onOrderUpdateError(IncentivioException incentivioException);
}
