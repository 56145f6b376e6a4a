/*
 * Callbacks for an init-payment request: the InitPaymentResponse on success, or an
 * IncentivioException on failure.
 */
package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.exception.IncentivioException;

public interface InitPaymentListener {
    void onInitPaymentServiceSuccess(InitPaymentResponse response);

    void onInitPaymentServiceError(IncentivioException exception);
}
