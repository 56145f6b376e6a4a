// Stand-in for the Braintree SDK interface com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener, which is not served.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
