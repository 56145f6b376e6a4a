package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.exception.IncentivioException;

public interface AppContentListener {

    /**
     * Method used to notify the client upon a successful retrieval of app content.
     *
     * @param appContentResponse Contains the response of the service call.
     */
    void onAppContentServiceSuccess(AppContentResponse appContentResponse);

    /**
     * Method used to notify the client when there is an error occurred while trying to retrieve the app content.
     *
     * @param incentivioException Contains the exception occurred while retrieving app content.
     */
    void onAppContentServiceError(IncentivioException incentivioException);
}
