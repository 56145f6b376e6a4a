// Stand-in for the Braintree google-payment class com.braintreepayments.api.GooglePayment, which is not served:
// it hands out tokenization parameters with no Braintree configuration behind them, so the wallet stand-in
// answers the payment request unpaid; it tokenizes nothing.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.util.Collections;

public final class GooglePayment {
    private GooglePayment() {
    }

    public static void getTokenizationParameters(BraintreeFragment fragment, TokenizationParametersListener listener) {
        listener.onResult(new PaymentMethodTokenizationParameters(), Collections.<Integer>emptyList());
    }

    public static void tokenize(BraintreeFragment fragment, PaymentData paymentData) {
    }
}
