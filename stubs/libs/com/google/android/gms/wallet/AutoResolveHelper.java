// Stand-in for the Google Pay (play-services-wallet) class com.google.android.gms.wallet.AutoResolveHelper, which is not served.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }

    // The stand-in payments client's payment data tasks all need the payment sheet; its stand-in answers the
    // activity's onActivityResult under requestCode, unpaid.
    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, done -> activity.startActivityForResult(new Intent(activity, PaymentSheetActivity.class), requestCode));
    }
}
