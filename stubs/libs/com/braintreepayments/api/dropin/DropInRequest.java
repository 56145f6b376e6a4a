// Stand-in for the Braintree drop-in class com.braintreepayments.api.dropin.DropInRequest, which is not served:
// its Intent opens the stand-in DropInActivity, which answers cancelled.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {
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

    /**
     * Holds none of the settings above, unlike Braintree's, whose Intent carries this request as
     * an extra for the drop-in screen.
     */
    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class);
    }
}
