/*
 * Callback pair for a single-location detail request: a Store on success, an IncentivioException
 * on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;

public interface OrderLocationDetailListener {
    void onOrderLocationDetailSuccess(Store orderLocationDetailResponse);
    void onOrderLocationDetailError(IncentivioException error);
}
