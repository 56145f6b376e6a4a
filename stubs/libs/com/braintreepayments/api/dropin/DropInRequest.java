// Stand-in for the Braintree drop-in class com.braintreepayments.api.dropin.DropInRequest, which is not served:
// its Intent names no activity (nothing in the app answers it), so the drop-in never returns a paid result unless a test sets paidNonce.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {
    private static final String ACTION_DROP_IN = "com.braintreepayments.api.dropin.DROP_IN";

    /** Set only by tests: the drop-in then answers paid with this nonce (by default it never pays). */
    public static String paidNonce;

    private String clientToken;
    private boolean vaultManager;
    private boolean payPalEnabled = true;
    private boolean venmoEnabled = true;
    private boolean googlePaymentEnabled = true;
    private String amount;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public DropInRequest vaultManager(boolean vaultManager) {
        this.vaultManager = vaultManager;
        return this;
    }

    public DropInRequest disablePayPal() {
        payPalEnabled = false;
        return this;
    }

    public DropInRequest disableVenmo() {
        venmoEnabled = false;
        return this;
    }

    public DropInRequest disableGooglePayment() {
        googlePaymentEnabled = false;
        return this;
    }

    public DropInRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(ACTION_DROP_IN);
        return paidNonce == null ? intent : intent.putExtra(DropInResult.EXTRA_DROP_IN_RESULT, new DropInResult(paidNonce));
    }
}
