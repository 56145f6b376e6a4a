package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Callback listener for check {@link OfferRedeemStatusUpdateService#offerRedeemStatusUpdate} final result if its success or error
 * {@link #onOfferRedeemStatusUpdateSuccess(OfferStatusUpdateResponse)} implement it to get a callback for success
 * {@link #onOfferRedeemStatusUpdateError(IncentivioException)} this call back will trigger when an error occurred
 */
public interface OfferRedeemStatusUpdateListener {
    void onOfferRedeemStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);
    void onOfferRedeemStatusUpdateError(IncentivioException incentivioException);
}
