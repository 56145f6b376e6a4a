package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

/**
 * An interface that will inform about the status of device registration.
 */
public interface GCMDeviceRegisterListener {

    /**
     * Is called when the user registration is successful
     */
    void onRegisterDeviceSuccess();

    /**
     * Is called when there's an error in user registration
     * @param e the incentivio exception
     */
    void onRegisterError(IncentivioException e);
}
