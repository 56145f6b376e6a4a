/*
 * Sends changes to an order's items for processing and reports the outcome to a registered
 * UpdateOrderItemsListener. After binding, a caller sets the listener and calls updateOrderItems.
 * That call starts UpdateOrderIntentService with the order id and request, and returns
 * immediately. The outcome arrives as a local broadcast on the order update action. The receiver
 * registered in onCreate and removed in onDestroy maps it to a success or error callback. Success
 * carries no data, because only the presence of the response key is checked.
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

import com.ce.sdk.core.services.order.UpdateOrderIntentService;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class UpdateOrderItemsService extends Service {

    private LocalBinder<UpdateOrderItemsService> binder = null;
    /**
     * Stays null until setUpdateOrderItemsListener is called; updateOrderItems throws while it is
     * null.
     */
    private UpdateOrderItemsListener updateOrderItemsListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.update"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    public void updateOrderItems(String orderId, UpdateOrderItemsRequest updateOrderItemsRequest) throws IncentivioException {

        // Fails fast with LISTENER_NOT_AVAILABLE, so no request starts whose result could not be
        // delivered.
        if(updateOrderItemsListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "UpdateOrderItemsListener not available", "UpdateOrderItemsListener is not set");

        Intent createOrderServiceIntent = new Intent(getApplicationContext(), UpdateOrderIntentService.class);
        createOrderServiceIntent.putExtra("order_id", orderId);
        // The request travels as an intent extra under order_items, so its type must be one that
        // Intent.putExtra accepts.
        createOrderServiceIntent.putExtra("order_items", updateOrderItemsRequest);
        startService(createOrderServiceIntent);
    }

    public void setUpdateOrderItemsListener(UpdateOrderItemsListener updateOrderItemsListener){
        this.updateOrderItemsListener = updateOrderItemsListener;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            Log.d("CreateOrderService", "Update order items response broadcast received. " + extras);

            if (extras != null) {

                // The response value itself is never read; its key alone signals success, and it
                // wins over any is_error flag in the same bundle.
                if (extras.containsKey("response")) {
                    updateOrderItemsListener.onOrderItemsUpdateSuccess();

                } else if (extras.containsKey("is_error")) {
                    // A bundle whose is_error is false and that has no response key reaches no
                    // callback.
                    if (extras.getBoolean("is_error")) {

                        // With incentivio_code present, that code and incentivio_message become an
                        // INCENTIVIO_REST_CLIENT_EXCEPTION. Otherwise exception_code and exception
                        // fill a RESULT_IS_EMPTY exception. For example, is_error true with only
                        // exception_code and exception yields the second form.
                        if(extras.containsKey("incentivio_code")) {
                            updateOrderItemsListener.onOrderUpdateError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        } else {
                            updateOrderItemsListener.onOrderUpdateError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, extras.getString("exception_code"), extras.getString("exception")));
                        }

                    }
                }

            } else {
                // No extras at all, so there is no error code or message to pass on
                updateOrderItemsListener.onOrderUpdateError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, null, null));
            }
        }
    };
}
