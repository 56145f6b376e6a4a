package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/** UpdatePasswordListener Interface
 *  Implement this interface to be able to observe the response to a UpdatePasswordRequest
 */
public interface UpdatePasswordListener {

    /**
     * Notifies the listener that a updatePassword request was sent successfully.
     * @param updatePasswordResponse The response from the server.
     */
    void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse updatePasswordResponse);

    /**
     * Notifies the listener that a updatePassword request failed.
     * @param e The error that occurred during the update password process.
     */
    void onUpdatePasswordServiceError(IncentivioException e);


}
