package com.ce.sdk.services.appconfigs;

import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.exception.IncentivioException;

public interface AppConfigListener {

    /**
     * Method used to notify the client upon a successful retrieval of client configuration.
     *
     * @param appConfigResponse Contains the response of the service call.
     */
    void onAppConfigSuccess(AppConfigResponse appConfigResponse);

    /**
     * Method used to notify the client when there is an error occurred while trying to retrieve the client configuration.
     *
     * @param incentivioException Contains the exception occurred while retrieving client configuration.
     */
    void onAppConfigError(IncentivioException incentivioException);
}
