/*
 * Callback pair through which a caller receives the saved offers, or the IncentivioException
 * explaining why they could not be fetched.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Save offer listener
 */
public interface SavedOffersListener {
    void onGetSavedOffersSuccess(OffersResponse offersResponse);

    void onGetSavedOffersError(IncentivioException incentivioException);
}
