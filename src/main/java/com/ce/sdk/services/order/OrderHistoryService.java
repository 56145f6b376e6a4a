/*
 * Bound Android service that starts an order-history request and reports its outcome to an
 * OrderHistoryListener. A client must call setOrderHistoryListener and then getOrderHistory, which
 * checks for the listener and starts OrderHistoryIntentService with the paging and im_here values
 * as intent extras. The answer arrives separately, through a local broadcast receiver that
 * onCreate registers and onDestroy removes. That receiver maps the broadcast's extras to a success
 * or error callback. It reads the listener field when the broadcast comes in, so whichever
 * listener is set at that moment gets the reply.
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

import com.ce.sdk.core.services.order.OrderHistoryIntentService;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderHistoryService extends Service {

    /**
     * Stays null until onCreate runs, so onBind hands out whatever onCreate built around this
     * instance.
     */
    private LocalBinder<OrderHistoryService> binder = null;
    /**
     * Shared between the request method, which refuses to run while it is null, and the receiver,
     * which delivers results to it.
     */
    private OrderHistoryListener orderHistoryListener = null;

    public OrderHistoryService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<OrderHistoryService>(this);

        // Registration happens once per service instance, so every order-history broadcast on this
        // action reaches the receiver while the service is alive.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver,
                new IntentFilter(
                        "com.incentivio.sdk.services.order.history"
                ));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Fails fast with LISTENER_NOT_AVAILABLE when no listener is set, because otherwise the result
     * would have nowhere to go. It returns as soon as the work service is started and gives no
     * result itself.
     */
    public void getOrderHistory (Paging paging, boolean imHere) throws IncentivioException {
        if (orderHistoryListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderHistoryListener not available",
                    "OrderHistoryListener is not set"
            );
        }

        Intent i = new Intent(getApplicationContext(), OrderHistoryIntentService.class);
        // A null paging adds no "paging" key at all, so the receiving side sees a missing key
        // rather than a null value.
        if (paging != null) {
            i.putExtra("paging", paging);
        }
        // Unlike paging, the im_here flag is always written, so false is sent explicitly.
        i.putExtra("im_here", imHere);

        startService(i);
    }

    public void setOrderHistoryListener(OrderHistoryListener orderHistoryListener) {
        this.orderHistoryListener = orderHistoryListener;
    }


    /**
     * Handles the reply in order: a "response" key wins and yields success; otherwise an
     * "is_error" key set to true yields an error; null extras yield an "Empty Response" error. For
     * example, extras {is_error: true, exception_code: "E", exception: "M"} have no
     * incentivio_code, so the listener gets RESULT_IS_EMPTY with code "E" and message "M".
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Log.d("OrderHistoryService", "Order history response broadcast received." + extras);

            if (extras != null) {
                if (extras.containsKey("response")) {
                    OrderHistoryResponse orderHistoryResponse = extras.getParcelable("response");
                    // A success that arrives after the listener was cleared is dropped without a
                    // callback.
                    if (orderHistoryListener != null) {
                        orderHistoryListener.onGetOrderHistorySuccess(orderHistoryResponse);
                    }
                } else if (extras.containsKey("is_error")) {
                    // When is_error is present but false and there is no response, no callback is
                    // made at all.
                    if (extras.getBoolean("is_error")) {
                        // The presence of incentivio_code separates a REST client error, whose
                        // code and message are passed on, from a generic failure that reads
                        // exception_code and exception instead.
                        if (extras.containsKey("incentivio_code")) {
                            orderHistoryListener.onGetOrderHistoryError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            extras.getString("incentivio_code"),
                                            extras.getString("incentivio_message")
                                    )
                            );
                        } else {
                            orderHistoryListener.onGetOrderHistoryError(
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
                orderHistoryListener.onGetOrderHistoryError(
                        new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "Empty Response",
                                "Order history response is empty."
                        )
                );
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops broadcasts from reaching a destroyed service's listener.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
