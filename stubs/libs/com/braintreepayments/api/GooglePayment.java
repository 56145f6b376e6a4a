// Stand-in for the Braintree google-payment class com.braintreepayments.api.GooglePayment, which is not served:
// without a reachable Braintree configuration it hands out no tokenization parameters and tokenizes nothing.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.google.android.gms.wallet.PaymentData;

public final class GooglePayment {
    private GooglePayment() {
    }

    public static void getTokenizationParameters(BraintreeFragment fragment, TokenizationParametersListener listener) {
    }

    public static void tokenize(BraintreeFragment fragment, PaymentData paymentData) {
    }
}
