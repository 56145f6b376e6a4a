/*
 * Lets a bound client delete an order and hear the outcome through a DeleteOrderListener. The
 * caller binds, sets the listener, then calls deleteOrder. That starts DeleteOrderIntentService
 * with the order id and returns at once. The reply comes back later as a local broadcast on the
 * delete action. The receiver registered in onCreate turns it into a success or error callback.
 * The listener field is the state shared between the request path and the receiver, so it must be
 * set before the request and kept until the reply arrives.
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

import com.ce.sdk.core.services.order.DeleteOrderIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DeleteOrderService extends Service {
    /**
     * Set through setDeleteOrderListener and read both by deleteOrder's guard and by the receiver
     * when a reply arrives.
     */
    private DeleteOrderListener deleteOrderListener = null;
    /**
     * Built in onCreate, which runs before onBind, so onBind has a binder to hand back.
     */
    private LocalBinder<DeleteOrderService> binder = null;

    public DeleteOrderService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registering here, before any client can bind and call deleteOrder, keeps a reply from
        // arriving before the receiver is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.delete"));
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d("CreateOrderService", "Delete order response broadcast received. " + bundle.toString());
            if(bundle != null) {
                // A "response" key takes priority over "is_error": when present, only the success
                // callback fires and the value itself is not read.
                if (bundle.containsKey("response")) {
                    // Dispatch the success to the listener
                    deleteOrderListener.onOrderDeletionSuccess();
                } else if (bundle.containsKey("is_error")) {
                    // An "is_error" of false, or a bundle with neither key, produces no callback
                    // at all.
                    if (bundle.getBoolean("is_error")) {
                        // The presence of "incentivio_code" marks an error reported by the back
                        // end. Any other error is reported as RESULT_IS_EMPTY built from the
                        // "exception_code" and "exception" strings.
                        if (bundle.containsKey("incentivio_code")) {
                            // we retrieved an error from incentivio back-end services
                            deleteOrderListener.onOrderDeletionError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            bundle.getString("incentivio_code"),
                                            bundle.getString("incentivio_message")));
                        } else {
                            // handle generic error
                            deleteOrderListener.onOrderDeletionError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            bundle.getString("exception_code"),
                                            bundle.getString("exception")));
                        }
                    }
                }
            } else {
                deleteOrderListener.onOrderDeletionError(
                        new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                bundle.getString("exception_code"),
                                bundle.getString("exception")));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void deleteOrder(String orderId) throws IncentivioException {
        // The request is refused before anything is started, so no reply can come back to a
        // missing listener.
        if (this.deleteOrderListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "DeleteOrderListener not available",
                    "DeleteOrderListener is not set");
        }

        Intent afsIntent = new Intent(getApplicationContext(), DeleteOrderIntentService.class);
        afsIntent.putExtra("order_id", orderId);
        // The work runs in a separately started service; this method returns at once and the
        // result arrives later through broadcastReceiver.
        startService(afsIntent);
    }

    public void setDeleteOrderListener(DeleteOrderListener deleteOrderListener) {
        this.deleteOrderListener = deleteOrderListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the receiver gets no more broadcasts, so no callback reaches the listener
        // once the service is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

}
