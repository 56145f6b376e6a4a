/*
 * Bound Android service that applies offers to an order. applyOrderOffers checks for a listener
 * and then starts OrderOffersApplyIntentService with the order ID and the request object as
 * extras. The outcome arrives through a local broadcast receiver that onCreate registers and
 * onDestroy removes. That receiver calls either the success or the error method of the listener
 * for every broadcast it handles. The listener must be set before each request.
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

import com.ce.sdk.core.services.order.OrderOffersApplyIntentService;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderOfferApplyService extends Service {

    private static final String TAG = "OrderOfferApplyService";

    /**
     * Created in onCreate; before that onBind returns null.
     */
    private LocalBinder<OrderOfferApplyService> binder = null;
    private OrderOfferApplyListener orderOfferApplyListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<OrderOfferApplyService>(this);

        // The action registered here is the same string the receiver compares against, so
        // broadcasts that pass this filter take the receiver's main branch.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                orderOffersApplyServiceBroadcastReceiver,
                new IntentFilter(
                        "com.incentivio.sdk.core.order.broadcast_order_offers_apply"
                )
        );

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderOffersApplyServiceBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Only the listener is validated; the order ID and request object are passed on as given, null
     * included.
     */
    public void applyOrderOffers (OrderOfferApplyRequest orderOfferApplyRequestObject, String orderID) throws IncentivioException {
        if (orderOfferApplyListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderOffersApplyListener is null",
                    "OrderOffersApplyListener is no set"
            );
        }

        Intent i = new Intent(getApplicationContext(), OrderOffersApplyIntentService.class);
        i.putExtra("order_id", orderID);
        i.putExtra("get_order_offer_apply_request_object", orderOfferApplyRequestObject);
        startService(i);


    }


    public void setOrderOfferApplyListener(OrderOfferApplyListener orderOfferApplyListener) {
        this.orderOfferApplyListener = orderOfferApplyListener;
    }

    /**
     * Every broadcast ends in exactly one callback. A non-null "order_offer_apply_response" value
     * gives success. Otherwise is_error true with incentivio_code gives
     * INCENTIVIO_REST_CLIENT_EXCEPTION, and every other case gives RESULT_IS_EMPTY with fixed
     * text. For example, extras {is_error: true} with no incentivio_code give RESULT_IS_EMPTY "No
     * OrderOfferApplyResponse". Unlike the other services, no exception_code or exception extra is
     * read.
     */
    private BroadcastReceiver orderOffersApplyServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Order Offers apply BroadcastReceiver onReceive");

            Bundle b = intent.getExtras();
            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_offers_apply")) {
                if (b != null && b.containsKey("order_offer_apply_response")) {
                    OrderOfferApplyResponse orderOfferApplyResponse =
                            (OrderOfferApplyResponse) b.get("order_offer_apply_response");

                    if (orderOfferApplyResponse != null) {
                        orderOfferApplyListener.onGetOrderOfferApplySuccess(
                                orderOfferApplyResponse
                        );
                    } else {
                        // Reached when the response key exists but holds null; the error is then
                        // chosen from is_error and incentivio_code just as when the key is
                        // missing.
                        if (b.containsKey("is_error") && b.getBoolean("is_error")) {
                            if (b.containsKey("incentivio_code")) {
                                orderOfferApplyListener.onGetOrderOfferApplyError(
                                        new IncentivioException(
                                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                b.getString("incentivio_code"),
                                                b.getString("incentivio_message")
                                        )
                                );
                            } else {
                                orderOfferApplyListener.onGetOrderOfferApplyError(
                                        new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "No OrderOfferApplyResponse",
                                                "OrderOfferApplyResponse is not available"
                                        )
                                );
                            }
                        } else {
                            orderOfferApplyListener.onGetOrderOfferApplyError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No OrderOfferApplyResponse",
                                            "OrderOfferApplyResponse is not available"
                                    )
                            );
                        }
                    }
                } else {

                    // The checks on b are repeated here because this branch also covers null
                    // extras, which fall straight through to the generic error.
                    if (b != null && b.containsKey("is_error") && b.getBoolean("is_error")) {
                        if (b.containsKey("incentivio_code")) {
                            orderOfferApplyListener.onGetOrderOfferApplyError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            b.getString("incentivio_code"),
                                            b.getString("incentivio_message")
                                    )
                            );
                        } else {
                            orderOfferApplyListener.onGetOrderOfferApplyError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No OrderOfferApplyResponse",
                                            "OrderOfferApplyResponse is not available"
                                    )
                            );
                        }
                    } else {
                        orderOfferApplyListener.onGetOrderOfferApplyError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No OrderOfferApplyResponse",
                                        "OrderOfferApplyResponse is not available"
                                )
                        );
                    }
                }
            } else {
                // A broadcast with any other action goes through the same error selection, so it
                // never yields a success.
                if (b != null && b.containsKey("is_error") && b.getBoolean("is_error")) {
                    if (b.containsKey("incentivio_code")) {
                        orderOfferApplyListener.onGetOrderOfferApplyError(
                                new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        b.getString("incentivio_code"),
                                        b.getString("incentivio_message")
                                )
                        );
                    } else {
                        orderOfferApplyListener.onGetOrderOfferApplyError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No OrderOfferApplyResponse",
                                        "OrderOfferApplyResponse is not available"
                                )
                        );
                    }
                } else {
                    orderOfferApplyListener.onGetOrderOfferApplyError(
                            new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "No OrderOfferApplyResponse",
                                    "OrderOfferApplyResponse is not available"
                            )
                    );
                }
            }
        }
    };

}
