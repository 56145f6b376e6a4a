package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedMessagesResponse;
import com.ce.sdk.exception.IncentivioException;

public interface ActivityBasedMessagesListener {
    /**
     * Method used to notify the client upon a successful retrieval of messages.
     *
     * @param activityBasedMessagesResponse Contains the response of the service call.
     */
    void onActivityBasedMessagesServiceSuccess(ActivityBasedMessagesResponse activityBasedMessagesResponse);

    /**
     * Method used to notify the client when there is an error occurred while trying to retrieve the activity based messages.
     *
     * @param incentivioException Contains the exception occurred while retrieving messages.
     */
    void onActivityBasedMessagesServiceError(IncentivioException incentivioException);
}
