/*
 * Bound service with two backend operations on an order. addOrderItem sends an item straight to
 * AddOrderItemIntentService, and getOrderItemPrice sends it to GetOrderItemPriceIntentService
 * after a two-second debounce. Both receivers are registered in onCreate and unregistered in
 * onDestroy, and each turns a broadcast result into a call on its own listener. Each operation
 * throws IncentivioException if its listener has not been set. Price requests leave their
 * arguments in shared fields that the delayed runnable reads, so a newer call replaces the pending
 * arguments.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.order.AddOrderItemIntentService;
import com.ce.sdk.core.services.order.GetOrderItemPriceIntentService;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This service calls AddOrderItemIntentService to execute service call to backend.
 * Upon receiving the result, it calls appropriate AddOrderItemListener.
 */
public class AddOrderItemService extends Service {

    /**
     * The Handler is bound to the looper of the thread that constructs the service, and the
     * delayed price request is posted here.
     */
    private final Handler mHandler = new Handler();
    /**
     * orderId and addOrderItemRequest hold the latest getOrderItemPrice arguments; mRunnable reads
     * them only when the delay expires, and addOrderItem uses its own parameters instead.
     */
    private String orderId;
    private AddOrderItemRequest addOrderItemRequest;
    private LocalBinder<AddOrderItemService> binder = null;
    private AddOrderItemListener addOrderItemListener = null;
    private GetOrderItemPriceListener getOrderItemPriceListener = null;

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<AddOrderItemService>(this);
        // Both receivers are registered up front, so a reply can arrive for any call made while
        // the service exists.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.add_item"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(getOrderItemPriceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.order.get_order_item_price"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only the listener is checked; orderId and the request go into the intent unchanged, and the
     * result arrives later through broadcastReceiver.
     */
    public void addOrderItem(String orderId, AddOrderItemRequest addOrderItemRequest) throws IncentivioException {

        if (addOrderItemListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "AddOrderItemListener not available", "AddOrderItemListener is not set");
        }

        Intent addOrderItemIntent = new Intent(getApplicationContext(), AddOrderItemIntentService.class);
        addOrderItemIntent.putExtra("order_id", orderId);
        addOrderItemIntent.putExtra("item", addOrderItemRequest);
        startService(addOrderItemIntent);
    }

    /**
     * Maps the add-item reply. A response extra means success. An error flag with incentivio_code
     * becomes a REST client exception. An error flag without the code becomes RESULT_IS_EMPTY
     * built from exception_code and exception. A broadcast with neither a response nor a true
     * error flag calls no listener.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if (extras.containsKey("response")) {
                AddOrderItemResponse addOrderItemResponse = extras.getParcelable("response");
                addOrderItemListener.onOrderItemAddSuccess(addOrderItemResponse);
            } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                if (extras.containsKey("incentivio_code")) {
                    addOrderItemListener.onOrderItemAddError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            extras.getString("incentivio_code"),
                            extras.getString("incentivio_message")));
                } else {
                    addOrderItemListener.onOrderItemAddError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY, extras
                            .getString("exception_code"), extras
                            .getString("exception")));
                }
            }
        }
    };

    /**
     * Must be set before getOrderItemPrice; the price receiver calls it without a null check.
     */
    public void setGetOrderItemPriceListener(GetOrderItemPriceListener getOrderItemPriceListener) {
        this.getOrderItemPriceListener = getOrderItemPriceListener;
    }

    public void setAddOrderItemListener(AddOrderItemListener addOrderItemListener) {
        this.addOrderItemListener = addOrderItemListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes both receivers from the shared LocalBroadcastManager so it no longer holds this
        // destroyed service.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(getOrderItemPriceBroadcastReceiver);
    }

    /**
     * Reads the fields when it runs, not when it is posted, so the request carries whatever the
     * last getOrderItemPrice call stored.
     */
    final Runnable mRunnable = () -> {
        Intent getOrderItemPriceIntent = new Intent(getApplicationContext(), GetOrderItemPriceIntentService.class);
        getOrderItemPriceIntent.putExtra("get_order_id_request_object", orderId);
        getOrderItemPriceIntent.putExtra("get_order_item_price_request_object", addOrderItemRequest);
        startService(getOrderItemPriceIntent);
    };

    public void getOrderItemPrice(String orderId, AddOrderItemRequest addOrderItemRequest) throws IncentivioException {

        if (getOrderItemPriceListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AddOrderItemListener not available",
                    "AddOrderItemListener is not set");
        }
        // These are stored before rescheduling, so the pending runnable will send these newest
        // values.
        this.orderId = orderId;
        this.addOrderItemRequest = addOrderItemRequest;
        // Debounce: only the last request within the delay is sent
        mHandler.removeCallbacks(mRunnable);
        // Example: calls at 0 s and 1.5 s. The second call removes the first post, and a single
        // request with the second call's arguments is sent at 3.5 s.
        mHandler.postDelayed(mRunnable, 2000L);
    }

    /**
     * Maps the price reply the same way as the add-item receiver, delivering an OrderTotal on
     * success. A broadcast without extras is reported as an Empty Response error.
     */
    private final BroadcastReceiver getOrderItemPriceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.d("CreateOrderService", "Add order item response broadcast received. " + extras.toString());

                if (extras.containsKey("get_order_item_price_response_object")) {
                    OrderTotal orderTotal = extras.getParcelable("get_order_item_price_response_object");
                    getOrderItemPriceListener.onGetOrderItemPriceSuccess(orderTotal);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    if (extras.containsKey("incentivio_code")) {
                        getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"),
                                extras.getString("incentivio_message")));
                    } else {
                        getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY, extras
                                .getString("exception_code"), extras
                                .getString("exception")));
                    }
                }
            } else {
                getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Order item price response is empty."));
            }
        }
    };
}
