/*
 * Bound Android service that offers two independent lookups, a list of order locations and the
 * detail of one location. Each lookup has its own listener field and its own local broadcast
 * receiver. A request method checks its listener and starts the matching intent service with the
 * request data as an extra. The matching receiver then turns the broadcast extras into a success
 * or error callback. Both receivers are registered in onCreate and removed in onDestroy, and each
 * listener must be set before its request is made.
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

import com.ce.sdk.core.services.order.OrderLocationDetailIntentService;
import com.ce.sdk.core.services.order.OrderLocationIntentService;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderLocationService extends Service {

    /**
     * Null until onCreate, so a bind before creation would return null from onBind.
     */
    private LocalBinder<OrderLocationService> binder = null;
    private OrderLocationListener orderLocationListener = null;
    /**
     * Kept separate from the list listener, so a client can set only the one it needs; each
     * request method checks only its own.
     */
    private OrderLocationDetailListener orderLocationDetailListener = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only the listener is checked; the request object is put under "stores_request" as given,
     * even when it is null.
     */
    public void getOrderLocations(StoresRequest orderLocationRequest) throws IncentivioException {
        if (orderLocationListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderLocationService not available",
                    "OrderLocationService is not set"
            );
        }

        Intent i = new Intent(getApplicationContext(), OrderLocationIntentService.class);
        i.putExtra("stores_request", orderLocationRequest);
        startService(i);
    }

    /**
     * The listener check comes first, so with neither a listener nor an ID the caller gets
     * LISTENER_NOT_AVAILABLE rather than PARAMETER_REQUIRED.
     */
    public void getOrderLocationsDetail(String orderLocationID) throws IncentivioException {
        if (orderLocationDetailListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderLocationDetailListener not available",
                    "OrderLocationDetailListener is not set"
            );
        }

        // A null ID is rejected here, but an empty string passes through to the intent service.
        if (orderLocationID == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "OrderLocationID not available",
                    "OrderLocationID is required."
            );
        }

        Intent i = new Intent(getApplicationContext(), OrderLocationDetailIntentService.class);
        i.putExtra("extra_order_location_id", orderLocationID);
        startService(i);
    }

    public void setOrderLocationListener(OrderLocationListener orderLocationListener) {
        this.orderLocationListener = orderLocationListener;
    }

    public void setOrderLocationDetailListener(OrderLocationDetailListener orderLocationDetailListener) {
        this.orderLocationDetailListener = orderLocationDetailListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<OrderLocationService>(this);

        // Each receiver gets its own action, so a list reply never reaches the detail listener and
        // the reverse.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                orderLocationsBroadcastReceiver,
                new IntentFilter(
                        "com.incentivio.sdk.services.order.location"
                )
        );
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                orderLocationDetailBroadcastReceiver,
                new IntentFilter(
                        "com.incentivio.sdk.core.order.order_location_detail"
                )
        );
    }

    @Override
    public void onDestroy() {
        // Both receivers are removed before super.onDestroy, so neither can fire into a service
        // that is being torn down.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderLocationsBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderLocationDetailBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Decision order: a "response" key means success, then an is_error key set to true means an
     * error, and null extras mean an "Empty Response" error. Every callback here is guarded by a
     * null check on the listener. For example, extras {is_error: true, incentivio_code: "C",
     * incentivio_message: "M"} give INCENTIVIO_REST_CLIENT_EXCEPTION with "C" and "M".
     */
    private BroadcastReceiver orderLocationsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.d("CreateOrderService", "Order location response broadcast received. " + extras.toString());

                if (extras.containsKey("response")) {
                    StoresResponse orderLocationResponse = extras.getParcelable("response");
                    if (orderLocationListener != null) {
                        orderLocationListener.onOrderLocationSuccess(orderLocationResponse);
                    }
                } else if (extras.containsKey("is_error") && orderLocationListener != null) {
                    // An is_error of false with no response produces no callback.
                    if (extras.getBoolean("is_error")) {
                        if (extras.containsKey("incentivio_code")) {
                            orderLocationListener.onOrderLocationError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            extras.getString("incentivio_code"),
                                            extras.getString("incentivio_message")
                                    )
                            );
                        } else {
                            orderLocationListener.onOrderLocationError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            extras.getString("exception_code"),
                                            extras.getString("exception")
                                    )
                            );
                        }
                    }
                }
            } else if (orderLocationListener != null) {
                orderLocationListener.onOrderLocationError(
                        new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "Empty Response",
                                "Order location response is empty."
                        )
                );
            }
        }
    };

    /**
     * Returns at once when no detail listener is set, which is why the branches below call it
     * without further null checks.
     */
    private BroadcastReceiver orderLocationDetailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("CreateOrderService", "Order location detail response broadcast received.");
            if (orderLocationDetailListener == null) {
                return;
            }

            Bundle extras = intent.getExtras();

            if (extras != null) {
                // The detail reply uses its own key, "extra_order_location_detail", not the
                // "response" key that the list receiver reads.
                if (extras.containsKey("extra_order_location_detail")) {
                    Store orderLocationDetailResponse = extras.getParcelable("extra_order_location_detail");
                    orderLocationDetailListener.onOrderLocationDetailSuccess(orderLocationDetailResponse);
                } else if (extras.containsKey("is_error")) {
                    if (extras.getBoolean("is_error")) {
                        // With incentivio_code present the REST code and message are used;
                        // otherwise the generic exception_code and exception values are passed on
                        // under RESULT_IS_EMPTY.
                        if (extras.containsKey("incentivio_code")) {
                            orderLocationDetailListener.onOrderLocationDetailError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            extras.getString("incentivio_code"),
                                            extras.getString("incentivio_message")
                                    )
                            );
                        } else {
                            orderLocationDetailListener.onOrderLocationDetailError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            extras.getString("exception_code"),
                                            extras.getString("exception")
                                    )
                            );
                        }
                    }
                }
            } else {
                // A broadcast with no extras at all is reported as an empty response.
                orderLocationDetailListener.onOrderLocationDetailError(
                        new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "Empty Response",
                                "Order location detail response is empty."
                        )
                );
            }
        }
    };
}
