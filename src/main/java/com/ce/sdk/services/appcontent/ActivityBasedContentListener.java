package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;

public interface ActivityBasedContentListener {

    /**
     * Method used to notify the client upon a successful retrieval of activity based contents.
     *
     * @param activityBasedContentResponse Contains the response of the service call.
     */
    void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse);

    /**
     * Method used to notify the client when there is an error occurred while trying to retrieve the activity based contents.
     *
     * @param incentivioException Contains the exception occurred while retrieving activity based contents.
     */
    void onActivityBasedContentServiceError(IncentivioException incentivioException);
}
