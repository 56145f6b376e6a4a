/*
 * Copies an existing order by id so it can be reordered. copyOrder starts CopyOrderIntentService
 * with the id, and the reply returns as a local broadcast on the copy action. The receiver is
 * registered in onCreate and unregistered in onDestroy. It passes the parsed Order, or an
 * IncentivioException, to the CopyOrderListener. copyOrder does not check for a listener, and
 * replies arriving while none is set are dropped.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.order.CopyOrderIntentService;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Reorder - copy order item service
 */

public class CopyOrderService extends Service {

    private static final String TAG = CopyOrderService.class.getSimpleName();
    /**
     * May stay null; the receiver then discards every result instead of calling it.
     */
    private CopyOrderListener copyOrderListener = null;
    private LocalBinder<? extends Service> binder;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a listener the broadcast is ignored entirely, errors included, so a result
            // that arrives before the listener is set is lost.
            if (copyOrderListener == null) return;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.d(TAG, "copy order response broadcast received. " + extras.toString());

                // A response extra is unpacked as the copied Order. Otherwise the error flag picks
                // one of the two error forms below, and a broadcast with neither calls no
                // listener.
                if (extras.containsKey("response")) {
                    Order copyOrderResponse = intent.getParcelableExtra("response");
                    copyOrderListener.onCopyOrderRequestServiceSuccess(copyOrderResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    // Here incentivio_code is read as an int and used as the exception's code, and
                    // incentivio_message fills both text arguments.
                    if (extras.containsKey("incentivio_code")) {
                        copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(
                                extras.getInt("incentivio_code"), extras
                                .getString("incentivio_message"), extras
                                .getString("incentivio_message")));
                    } else {
                        copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY, extras
                                .getString("exception_code"), extras
                                .getString("exception")));
                    }
                }
            } else {
                // A broadcast without extras is still reported, as a RESULT_IS_EMPTY error, so the
                // caller is not left waiting.
                copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Error survey response is empty."));
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<Service>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.copy"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void setCopyOrderListener(CopyOrderListener copyOrderListener) {
        this.copyOrderListener = copyOrderListener;
    }

    /**
     * The id is not checked; it is forwarded under order_id, and the result comes back only
     * through broadcastReceiver.
     */
    public void copyOrder(String orderID) {
        Intent intent = new Intent(getApplicationContext(), CopyOrderIntentService.class);
        intent.putExtra("order_id", orderID);
        startService(intent);
    }
}
