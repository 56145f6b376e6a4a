package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.exception.IncentivioException;

public interface ActivityBasedOffersListener {
    /**
     * Method used to notify the client upon a successful retrieval of offers.
     *
     * @param activityBasedOffersResponse Contains the response of the service call.
     */
    void onActivityBasedOffersServiceSuccess(ActivityBasedOffersResponse activityBasedOffersResponse);

    /**
     * Method used to notify the client when there is an error occurred while trying to retrieve the activity based offers.
     *
     * @param incentivioException Contains the exception occurred while retrieving offers.
     */
    void onActivityBasedOffersServiceError(IncentivioException incentivioException);
}
