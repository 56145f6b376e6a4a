/*
 * Callbacks for a make-payment request, delivering either the MakePaymentResponse or the
 * IncentivioException describing the failure.
 */
package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;

public interface MakePaymentListener {
    void onMakePaymentServiceSuccess(MakePaymentResponse makePaymentResponse);

    void onMakePaymentServiceError(IncentivioException exception);
}
