/*
 * Callbacks that deliver a StoresResponse or the IncentivioException for a failed stores lookup.
 */
package com.ce.sdk.services.stores;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

public interface StoresListener {

	public void onStoreServiceSuccess(StoresResponse storesResponse);
	
	public void onStoreServiceError(IncentivioException exception);
}
