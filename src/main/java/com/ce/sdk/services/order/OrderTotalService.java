/*
 * Requests an order total for an order id and hands the result to a registered OrderTotalListener.
 * A caller binds to the service, sets the listener, then calls getOrderTotal. That call starts
 * CalculateOrderTotalIntentService with the id and returns at once. The answer comes back later as
 * a local broadcast on the order total action. The receiver registered in onCreate turns it into a
 * success or error callback on the listener.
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

import com.ce.sdk.core.services.order.CalculateOrderTotalIntentService;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderTotalService extends Service{

    /**
     * Stays null until setOrderTotalListener is called; getOrderTotal refuses to start a request
     * while it is null.
     */
    private OrderTotalListener orderTotalListener = null;
    private LocalBinder<OrderTotalService> binder = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registering here and unregistering in onDestroy limit total broadcasts to the lifetime
        // of this service instance.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.total"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void getOrderTotal(String orderId) throws IncentivioException {

        // Fails fast with LISTENER_NOT_AVAILABLE, so no request starts whose result could not be
        // delivered.
        if(orderTotalListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "OrderTotalListener not available", "OrderTotalListener is not set");

        Intent calculateOrderTotalIntent = new Intent(getApplicationContext(), CalculateOrderTotalIntentService.class);
        calculateOrderTotalIntent.putExtra("order_id", orderId);
        // The call is asynchronous: the method returns before any total is known, and the result
        // arrives through broadcastReceiver.
        startService(calculateOrderTotalIntent);
    }

    public void setOrderTotalListener(OrderTotalListener orderTotalListener){
        this.orderTotalListener = orderTotalListener;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            Log.d("CreateOrderService", "Order total response broadcast received. " + extras);

            if (extras != null) {

                // A response key takes priority over any is_error flag in the same bundle; its
                // Parcelable value is cast to OrderTotal.
                if (extras.containsKey("response")) {
                    OrderTotal orderTotal = (OrderTotal) extras.getParcelable("response");
                    orderTotalListener.onOrderTotalSuccess(orderTotal);

                } else if (extras.containsKey("is_error")) {
                    // A bundle whose is_error is false and that has no response key reaches no
                    // listener method.
                    if (extras.getBoolean("is_error")) {

                        // With is_error true plus incentivio_code and incentivio_message, the
                        // listener gets an INCENTIVIO_REST_CLIENT_EXCEPTION built from those two
                        // strings. Without incentivio_code it gets a RESULT_IS_EMPTY exception
                        // built from exception_code and exception.
                        if(extras.containsKey("incentivio_code")) {
                            orderTotalListener.onOrderTotalError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        } else {
                            orderTotalListener.onOrderTotalError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, extras.getString("exception_code"), extras.getString("exception")));
                        }

                    }
                }

            } else {
                // No extras at all, so there is no error code or message to pass on
                orderTotalListener.onOrderTotalError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, null, null));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);

    }
}
