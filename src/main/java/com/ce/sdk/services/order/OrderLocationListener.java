/*
 * Callback pair for a location-list request: a StoresResponse on success, an IncentivioException
 * on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OrderLocationListener {
    void onOrderLocationSuccess(StoresResponse orderLocationResponse);
    void onOrderLocationError(IncentivioException error);
}
