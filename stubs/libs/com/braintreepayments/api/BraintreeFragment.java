// Stand-in for the Braintree SDK class com.braintreepayments.api.BraintreeFragment, which is not served: it never reaches Braintree, so no nonce is ever created.
package com.braintreepayments.api;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;

public class BraintreeFragment {
    private final String authorization;
    private PaymentMethodNonceCreatedListener nonceCreatedListener;

    private BraintreeFragment(String authorization) {
        this.authorization = authorization;
    }

    public static BraintreeFragment newInstance(AppCompatActivity activity, String authorization) {
        return new BraintreeFragment(authorization);
    }

    public void addListener(PaymentMethodNonceCreatedListener listener) {
        this.nonceCreatedListener = listener;
    }
}
