package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/** RequestPasswordResetRequestListener Interface
 * This interface should be implemented by any class whose instances are intended to be notified of
 * the success or failure of a reset password request.
 * It contains two methods, one for when the SDK successfully requests the reset password, and one for
 * any errors encountered during execution.
 */
public interface RequestPasswordResetRequestListener {

    /**
     * This method is invoked when the password reset request was successful.
     * @param sdkRequestPasswordResetResponse The response from the API.
     */
    void onRequestPasswordResetRequestSuccess(UpdateUserDetailsResponse sdkRequestPasswordResetResponse);

    /**
     * This method is invoked when the SDK encounters an error while requesting to change the user's
     * password.
     * @param e The error encountered.
     */
    void onRequestPasswordResetRequestError(IncentivioException e);
}
