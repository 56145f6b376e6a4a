// Stand-in for the Google Pay payment sheet, which play-services-wallet shows to resolve a payment data request
// and which is not served: billing can't be had, so the sheet closes unpaid (cancelled, no payment data).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.os.Bundle;

public class PaymentSheetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
