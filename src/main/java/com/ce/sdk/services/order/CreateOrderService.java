/*
 * Creates an order on the backend. createOrder checks that an OrderCreationListener is set and
 * then hands the Order to CreateOrderIntentService. The reply returns as a local broadcast on the
 * create action. That receiver is registered in onCreate and removed in onDestroy, and it turns
 * the reply into a success or error call on the listener. Clients reach the instance by binding,
 * then set the listener before creating orders.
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

import com.ce.sdk.core.services.order.CreateOrderIntentService;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This service calls CreateOrderIntentService to execute service call to backend.
 * Upon receiving the result, it calls appropriate OrderCreationListener.
 */
public class CreateOrderService extends Service {

    /**
     * Read without a null check by the receiver, so it must stay set for as long as creations are
     * outstanding.
     */
    private OrderCreationListener orderCreationListener = null;
    private LocalBinder<CreateOrderService> binder = null;

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<CreateOrderService>(this);
        // Registered for the service's whole lifetime, so replies to any number of overlapping
        // createOrder calls are handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.create"));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Throws before anything is sent if no listener is set, so no backend call is made whose
     * result has nowhere to go.
     */
    public void createOrder(Order order) throws IncentivioException {
        if (orderCreationListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "OrderCreationListener not available", "orderCreationListener is not set");
        }

        Intent orderCreationIntent = new Intent(getApplicationContext(), CreateOrderIntentService.class);
        orderCreationIntent.putExtra("order", order);
        startService(orderCreationIntent);
    }

    public void setOrderCreationListener(OrderCreationListener orderCreationListener) {
        this.orderCreationListener = orderCreationListener;
    }

    /**
     * A response extra becomes a CreateOrderResponse for onOrderCreationSuccess. An error flag
     * with incentivio_code becomes a REST client exception carrying that code and message. An
     * error flag without the code becomes RESULT_IS_EMPTY with exception_code and exception. A
     * broadcast with neither calls no listener.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Log.d("CreateOrderService", "Create order response broadcast received. " + extras.toString());

            if (extras != null) {
                if (extras.containsKey("response")) {
                    CreateOrderResponse createOrderResponse = extras.getParcelable("response");
                    orderCreationListener.onOrderCreationSuccess(createOrderResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    if (extras.containsKey("incentivio_code")) {
                        orderCreationListener.onOrderCreationError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"),
                                extras.getString("incentivio_message")));
                    } else {
                        orderCreationListener.onOrderCreationError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY, extras
                                .getString("exception_code"), extras
                                .getString("exception")));
                    }
                }
            } else {
                orderCreationListener.onOrderCreationError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY, extras
                        .getString("exception_code"), extras
                        .getString("exception")));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the application context, which reaches the same LocalBroadcastManager instance the
        // receiver was registered on in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
