/*
 * Callbacks for a secure-status request, delivering either the SecureStatusResponse or an
 * IncentivioException describing the failure.
 */
package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.exception.IncentivioException;

public interface SecureStatusListener {
    void onSecureStatusSuccess(SecureStatusResponse paymentSecureResponse);

    void onSecureStatusError(IncentivioException exception);
}
