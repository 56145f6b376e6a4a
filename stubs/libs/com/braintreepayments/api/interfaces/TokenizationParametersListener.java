// Stand-in for the Braintree SDK interface com.braintreepayments.api.interfaces.TokenizationParametersListener, which is not served.
package com.braintreepayments.api.interfaces;

import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.util.Collection;

public interface TokenizationParametersListener {
    void onResult(PaymentMethodTokenizationParameters parameters, Collection<Integer> allowedCardNetworks);
}
