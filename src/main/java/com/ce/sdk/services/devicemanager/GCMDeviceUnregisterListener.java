/*
 * Callbacks that report whether a device unregister request succeeded or failed.
 */
package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

public interface GCMDeviceUnregisterListener {
    void onUnregisterDeviceSuccess();

    void onUnregisterError(IncentivioException exception);
}
