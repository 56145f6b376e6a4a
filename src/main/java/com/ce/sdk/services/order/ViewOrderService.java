/*
 * Fetches one order by id and delivers it to a registered OrderViewListener. A caller binds, sets
 * the listener, then calls viewOrder. That call starts ViewOrderIntentService with the id and
 * returns before the order is available. The result arrives as a local broadcast on the order view
 * action and is picked up by a receiver registered for the service's lifetime. It is passed on
 * either as an Order or as an IncentivioException.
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

import com.ce.sdk.core.services.order.ViewOrderIntentService;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class ViewOrderService extends Service{

    private LocalBinder<ViewOrderService> binder = null;
    /**
     * This must be set before viewOrder. The receiver reads this field when each broadcast
     * arrives, so results go to whichever listener is set at that moment.
     */
    private OrderViewListener orderViewListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.view"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void viewOrder(String orderId) throws IncentivioException {

        // Throws LISTENER_NOT_AVAILABLE rather than starting a fetch whose result could not be
        // delivered.
        if(orderViewListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "OrderViewListener not available", "OrderViewListener is not set");

        Intent viewOrderServiceIntent = new Intent(getApplicationContext(), ViewOrderIntentService.class);
        viewOrderServiceIntent.putExtra("order_id", orderId);
        startService(viewOrderServiceIntent);
    }

    public void setOrderViewListener(OrderViewListener orderViewListener){
        this.orderViewListener = orderViewListener;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            Log.d("CreateOrderService", "Create order response broadcast received. " + extras);

            if (extras != null) {

                if (extras.containsKey("response")) {
                    // The Order is read as a Parcelable and cast. This branch is chosen whenever
                    // response is present, whatever is_error says.
                    Order order = (Order) extras.getParcelable("response");
                    orderViewListener.onOrderViewSuccess(order);

                } else if (extras.containsKey("is_error")) {
                    // When is_error is false and there is no response, no callback is made.
                    if (extras.getBoolean("is_error")) {

                        // The presence of incentivio_code selects the REST client error built from
                        // incentivio_code and incentivio_message. Otherwise a RESULT_IS_EMPTY
                        // error is built from exception_code and exception.
                        if(extras.containsKey("incentivio_code")) {
                            orderViewListener.onOrderViewError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        } else {
                            orderViewListener.onOrderViewError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, extras.getString("exception_code"), extras.getString("exception")));
                        }

                    }
                }

            } else {
                // No extras at all, so there is no error code or message to pass on
                orderViewListener.onOrderViewError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, null, null));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops view broadcasts from reaching this service's listener once the
        // service is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
