/*
 * Bound Android service that fetches the offers of an order. getOrderOffers checks that a listener
 * is set and then starts OrderOffersIntentService with the request object as an extra. A local
 * broadcast receiver registered in onCreate and removed in onDestroy turns each reply into exactly
 * one success or error callback. The listener must be set before the request is made.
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

import com.ce.sdk.core.services.order.OrderOffersIntentService;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderOffersService extends Service {

    private static final String TAG = "OrderOffersService";

    /**
     * Null until onCreate creates it around this service.
     */
    private LocalBinder<OrderOffersService> binder = null;
    private OrderOffersListener orderOffersListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<OrderOffersService>(this);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                orderOffersServiceBroadcastReceiver,
                new IntentFilter(
                        "com.incentivio.sdk.core.order.broadcast_order_offers"
                )
        );

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderOffersServiceBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Throws LISTENER_NOT_AVAILABLE when no listener is set; the request object itself is not
     * checked.
     */
    public void getOrderOffers(OrderOfferRequest orderOfferRequestObject) throws IncentivioException{
        if (orderOffersListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderOffersListener is null",
                    "OrderOffersListener is no set"
            );
        }

        Intent i = new Intent(getApplicationContext(), OrderOffersIntentService.class);
        i.putExtra("get_order_offer_request_object", orderOfferRequestObject);
        startService(i);

    }


    public void setOrderOffersListener(OrderOffersListener orderOffersListener)  {
        this.orderOffersListener = orderOffersListener;
    }

    /**
     * Only a non-null "order_offer_response" value gives success. The REST error path is reached
     * only when that key exists but holds null, is_error is true and incentivio_code is present.
     * For example, extras {is_error: true, incentivio_code: "C"} without the response key give
     * RESULT_IS_EMPTY, not a REST error, because the key-absent branch never reads is_error.
     */
    private BroadcastReceiver orderOffersServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Order Offers onReceive");

            Bundle b = intent.getExtras();
            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_offers")) {
                if (b != null && b.containsKey("order_offer_response")) {
                    // The value is read untyped and cast, so it must have been stored as an
                    // OrderOffersResponse.
                    OrderOffersResponse orderOfferResponse = (OrderOffersResponse) b.get("order_offer_response");

                    if (orderOfferResponse != null) {
                        orderOffersListener.onGetOrderOffersSuccess(
                                orderOfferResponse
                        );
                    } else {
                        // The error flags are examined only in this branch, where the response key
                        // is present but null.
                        if (b.containsKey("is_error") && b.getBoolean("is_error")) {
                            if (b.containsKey("incentivio_code")) {
                                orderOffersListener.onGetOrderOffersError(
                                        new IncentivioException(
                                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                b.getString("incentivio_code"),
                                                b.getString("incentivio_message")
                                        )
                                );
                            } else {
                                orderOffersListener.onGetOrderOffersError(
                                        new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "No OrderOffersResponse",
                                                "OrderOffersResponse is not available"
                                        )
                                );
                            }
                        } else {
                            orderOffersListener.onGetOrderOffersError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No OrderOffersResponse",
                                            "OrderOffersResponse is not available"
                                    )
                            );
                        }
                    }
                } else {
                    orderOffersListener.onGetOrderOffersError(
                            new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "No OrderOffersResponse",
                                    "OrderOffersResponse is not available"
                            )
                    );
                }
            } else {
                // Broadcasts whose action differs from the registered one are reported as an empty
                // result.
                orderOffersListener.onGetOrderOffersError(
                        new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No OrderOffersResponse",
                                "OrderOffersResponse is not available"
                        )
                );
            }
        }
    };
}
