// Stand-in for the Braintree SDK class com.braintreepayments.api.models.PaymentMethodNonce, which is not served.
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce {
    protected String mNonce;

    public String getNonce() {
        return mNonce;
    }
}
