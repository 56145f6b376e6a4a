/*
 * Callbacks that deliver either the parsed out-of-stock list or the exception explaining the
 * failure.
 */
package com.ce.sdk.services.stores;

import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OutOfStockListener {
	public void onOutOfStockSuccess(OutOfStockResponse response);
	public void onOutOfStockError(IncentivioException incentivioException);
}
