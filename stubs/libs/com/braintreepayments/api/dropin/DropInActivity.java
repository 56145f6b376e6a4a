// Stand-in for the Braintree drop-in screen com.braintreepayments.api.dropin.DropInActivity, which is not served:
// billing can't be had, so it answers every request cancelled (no nonce).
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
