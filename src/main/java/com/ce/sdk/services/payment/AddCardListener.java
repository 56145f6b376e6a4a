/*
 * Callbacks that receive the outcome of an add-card request.
 */
package com.ce.sdk.services.payment;

import com.ce.sdk.exception.IncentivioException;

public interface AddCardListener {
    void onAddCardSuccess(Boolean isSuccess);

    void onAddCardError(IncentivioException exception);
}
