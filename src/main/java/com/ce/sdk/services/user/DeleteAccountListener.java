package com.ce.sdk.services.user;

import com.ce.sdk.exception.IncentivioException;

/** DeleteAccountListener Interface
 * This interface should be implemented by any class whose instances are intended to be notified of
 * the success or failure of a delete user account request.
 * It contains two methods, one for when the SDK successfully deletes the user's account, and one for
 * any errors encountered during execution.
 */
public interface DeleteAccountListener {

    /**
     * This method is invoked when the SDK successfully performs an account delete request.
     */
    void onDeleteAccountSuccess();

    /**
     * This method is invoked when the SDK encounters an error deleting the user's account
     * @param e The error encountered.
     */
    void onDeleteAccountError(IncentivioException e);
}
