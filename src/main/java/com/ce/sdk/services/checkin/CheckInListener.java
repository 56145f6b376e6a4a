/*
 * Callbacks that CheckInService uses to report a check-in response or an error exception.
 */
package com.ce.sdk.services.checkin;

import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.exception.IncentivioException;

public interface CheckInListener {

    void onCheckInSuccess(CheckInResponse response);

    void onCheckInError(IncentivioException incentivioException);
}
