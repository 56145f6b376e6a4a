/*
 * Callback pair through which a new-offers request reports either its response or the error that
 * ended it.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

public interface NewOffersListener {
    void onGetNewOffersSuccess(OffersResponse newOffersResponse);
    void onGetNewOffersError(IncentivioException incentivioException);
}
