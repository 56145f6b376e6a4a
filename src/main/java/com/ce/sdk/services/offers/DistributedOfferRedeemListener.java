/*
 * Callback pair through which DistributedOfferRedeemService reports a redeem status response or a
 * failed redeem request.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

public interface DistributedOfferRedeemListener {
   void onDistributedOfferRedeemServiceSuccess(OfferStatusUpdateResponse response);

   void onDistributedOfferRedeemServiceError(IncentivioException incentivioException);
}
