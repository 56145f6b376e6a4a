/*
 * Bound Android service that removes offers from an order, with the same structure as the apply
 * service. removeOrderOffers checks that a listener is set and then starts
 * OrderOffersRemoveIntentService with the order ID and the removal request as extras. A local
 * broadcast receiver registered in onCreate and removed in onDestroy maps each reply to the
 * listener's success or error method. A client therefore sets the listener first, then calls
 * removeOrderOffers, and waits for the callback.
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

import com.ce.sdk.core.services.order.OrderOffersRemoveIntentService;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderOfferRemoveService extends Service {

    private static final String TAG = "OrderOfferRemoveService";

    /**
     * Built in onCreate around this instance; null before that.
     */
    private LocalBinder<OrderOfferRemoveService> binder = null;
    private OrderOfferRemoveListener orderOfferRemoveListener = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<OrderOfferRemoveService>(this);
        // The removal action here is also the value the receiver compares the incoming action
        // with.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                orderOffersRemoveServiceBroadcastReceiver,
                new IntentFilter(
                        "com.incentivio.sdk.core.order.broadcast_order_offers_remove"
                )
        );
    }

    @Override
    public void onDestroy() {
        // Removing the receiver before super.onDestroy means no callback can reach the listener
        // after teardown begins.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderOffersRemoveServiceBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Throws LISTENER_NOT_AVAILABLE when no listener is set. The order ID and request are not
     * checked and go into the intent unchanged. The method returns once the work service is
     * started.
     */
    public void removeOrderOffers(OrderOfferRemoveRequest orderOfferRemoveRequest, String orderID) throws IncentivioException {
        if (orderOfferRemoveListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderOffersRemoveListener is null",
                    "OrderOffersRemoveListener is no set"
            );
        }

        Intent i = new Intent(getApplicationContext(), OrderOffersRemoveIntentService.class);
        i.putExtra("order_id", orderID);
        i.putExtra("get_order_offer_remove_request_object", orderOfferRemoveRequest);
        startService(i);

    }


    public void setOrderOfferRemoveListener(OrderOfferRemoveListener orderOfferRemoveListener) {
        this.orderOfferRemoveListener = orderOfferRemoveListener;
    }

    /**
     * Every broadcast handled here ends in one callback. Only a non-null
     * "order_offer_remove_response" gives success. An is_error of true with incentivio_code gives
     * a REST client error carrying that code and message. Anything else, including missing extras,
     * gives RESULT_IS_EMPTY "No OrderOfferRemoveResponse". For example, extras {is_error: false}
     * are reported as that empty-result error.
     */
    private BroadcastReceiver orderOffersRemoveServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Order Offers remove BroadcastReceiver onReceive");

            Bundle b = intent.getExtras();
            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_offers_remove")) {
                if (b != null && b.containsKey("order_offer_remove_response")) {
                    OrderOfferRemoveResponse orderOfferRemoveResponse =
                            (OrderOfferRemoveResponse) b.get("order_offer_remove_response");

                    if (orderOfferRemoveResponse != null) {
                        orderOfferRemoveListener.onOrderOfferRemoveSuccess(
                                orderOfferRemoveResponse
                        );
                    } else {
                        // The response key is present but its value is null, so the error type is
                        // chosen from the error flags.
                        if (b.containsKey("is_error") && b.getBoolean("is_error")) {
                            if (b.containsKey("incentivio_code")) {
                                orderOfferRemoveListener.onOrderOfferRemoveError(
                                        new IncentivioException(
                                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                b.getString("incentivio_code"),
                                                b.getString("incentivio_message")
                                        )
                                );
                            } else {
                                orderOfferRemoveListener.onOrderOfferRemoveError(
                                        new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "No OrderOfferRemoveResponse",
                                                "OrderOfferRemoveResponse is not available"
                                        )
                                );
                            }
                        } else {
                            orderOfferRemoveListener.onOrderOfferRemoveError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No OrderOfferRemoveResponse",
                                            "OrderOfferRemoveResponse is not available"
                                    )
                            );
                        }
                    }
                } else {

                    // The null test on b is needed because null extras also land in this branch.
                    if (b != null && b.containsKey("is_error") && b.getBoolean("is_error")) {
                        if (b.containsKey("incentivio_code")) {
                            orderOfferRemoveListener.onOrderOfferRemoveError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            b.getString("incentivio_code"),
                                            b.getString("incentivio_message")
                                    )
                            );
                        } else {
                            orderOfferRemoveListener.onOrderOfferRemoveError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No OrderOfferRemoveResponse",
                                            "OrderOfferRemoveResponse is not available"
                                    )
                            );
                        }
                    } else {
                        orderOfferRemoveListener.onOrderOfferRemoveError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No OrderOfferRemoveResponse",
                                        "OrderOfferRemoveResponse is not available"
                                )
                        );
                    }
                }
            } else {
                // A broadcast with a different action cannot succeed; it only goes through the
                // error selection.
                if (b != null && b.containsKey("is_error") && b.getBoolean("is_error")) {
                    if (b.containsKey("incentivio_code")) {
                        orderOfferRemoveListener.onOrderOfferRemoveError(
                                new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        b.getString("incentivio_code"),
                                        b.getString("incentivio_message")
                                )
                        );
                    } else {
                        orderOfferRemoveListener.onOrderOfferRemoveError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No OrderOfferRemoveResponse",
                                        "OrderOfferRemoveResponse is not available"
                                )
                        );
                    }
                } else {
                    orderOfferRemoveListener.onOrderOfferRemoveError(
                            new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "No OrderOfferRemoveResponse",
                                    "OrderOfferRemoveResponse is not available"
                            )
                    );
                }
            }
        }
    };

}
