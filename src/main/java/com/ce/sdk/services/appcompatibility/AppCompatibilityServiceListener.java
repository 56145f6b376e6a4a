package com.ce.sdk.services.appcompatibility;

import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.exception.IncentivioException;

public interface AppCompatibilityServiceListener {

    /**
     * Method used to notify the client upon a successful retrieval of app compatibility.
     *
     * @param appCompatibilityResponse Contains the response of the service call.
     */
    void onAppCompatibilityServiceSuccess(AppCompatibilityResponse appCompatibilityResponse);

    /**
     * Method used to notify the client when there is an error occurred while trying to retrieve app compatibility.
     *
     * @param incentivioException Contains the exception occurred while checking app compatibility.
     */
    void onAppCompatibilityServiceError(IncentivioException incentivioException);
}
