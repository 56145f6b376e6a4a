/*
 * Callbacks that receive the success or error outcome of a card-deletion request.
 */
package com.ce.sdk.services.payment;

import com.ce.sdk.exception.IncentivioException;

public interface DeleteCardListener {
    void onCardDeleteSuccess(Boolean isSuccess);

    void onCardDeleteError(IncentivioException exception);
}
