package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Callback listener for the final result of an offer save status update, success or error
 * {@link #onOfferSaveStatusUpdateSuccess(OfferStatusUpdateResponse)} implement it to get a callback for success
 * {@link #onOfferSaveStatusUpdateError(IncentivioException)} this call back will trigger when an error occurred
 */
public interface OfferSaveStatusUpdateListener {
    void onOfferSaveStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);
    void onOfferSaveStatusUpdateError(IncentivioException incentivioException);
}
