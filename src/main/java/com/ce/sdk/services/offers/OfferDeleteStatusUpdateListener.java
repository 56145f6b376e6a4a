/*
 * Callback pair that OfferDeleteStatusUpdateService calls with either the status update response
 * or the error, once for each result broadcast it handles.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

public interface OfferDeleteStatusUpdateListener {
    void onOfferDeleteStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);
    void onOfferDeleteStatusUpdateError(IncentivioException incentivioException);
}
