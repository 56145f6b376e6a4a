/*
 * Callback pair for a request for expired offers, receiving an OffersResponse on success or an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

public interface ExpiredOffersListener {
   void onGetExpiredOffersSuccess(OffersResponse expiredOffersResponse);

   void onGetExpiredOffersError(IncentivioException incentivioException);
}
