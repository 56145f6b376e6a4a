/*
 * Callback pair reporting the outcome of a distributed offer status update: an
 * OfferStatusUpdateResponse on success, or an IncentivioException on failure.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

public interface DistributedOfferUpdateStatusListener {
   void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse distributedOfferStatusUpdateResponse);

   void onDistributedOfferUpdateStatusError(IncentivioException incentivioException);
}
