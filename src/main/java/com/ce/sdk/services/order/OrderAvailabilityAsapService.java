/*
 * Asks whether an order can be fulfilled as soon as possible at a location and reports the answer
 * through an OrderAvailabilityAsapListener. checkOrderAvailabilityAsap packs the order id,
 * delivery address and order type into an OrderAvailabilityAsapRequest. It starts
 * OrderAvailabilityAsapIntentService with that request and the location id. The reply arrives as a
 * local broadcast on the ASAP action, and the receiver maps it onto the listener's success or
 * error method. The listener must be set through setOrderAvailabilityAsapListener before the check
 * is requested.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.order.OrderAvailabilityAsapIntentService;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityAsapRequest;
import com.ce.sdk.domain.order.OrderAvailabilityAsapResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderAvailabilityAsapService extends Service {
    private LocalBinder<OrderAvailabilityAsapService> binder = null;
    /**
     * Read by both the request guard and the receiver; replaced by each call to the setter.
     */
    private OrderAvailabilityAsapListener listener = null;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Success is tested first, so a bundle with both "response" and "is_error" goes to the
            // success callback.
            if(bundle.containsKey("response")) {
                OrderAvailabilityAsapResponse response = bundle.getParcelable("response");
                // Dispatch the success to the listener
                listener.orderAvailabilityAsapSuccess(response);
            } else if(bundle.containsKey("is_error")) {
                // A false "is_error", or a bundle carrying neither key, leaves the listener
                // without any callback.
                if (bundle.getBoolean("is_error")) {
                    // Back-end failures keep the server's code and message; other failures are
                    // wrapped as RESULT_IS_EMPTY with the local exception code and text.
                    if(bundle.containsKey("incentivio_code")) {
                        // we retrieved an error from incentivio back-end services
                        listener.orderAvailabilityAsapError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        // handle generic error
                        listener.orderAvailabilityAsapError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                bundle.getString("exception_code"),
                                bundle.getString("exception")));
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered before any client can bind, so the first reply is heard; onDestroy
        // unregisters through the same application context.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.availability.asap"));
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

    public void checkOrderAvailabilityAsap(String locationId, Address deliveryAddress, String orderId, String orderType)
            throws IncentivioException {
        // Thrown before the request is built or sent, so a missing listener costs no network call.
        if(this.listener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderAvailabilityAsapListener not available",
                    "OrderAvailabilityAsapListener is not set");
        }

        // The location id is not part of this request object; it travels as its own "location_id"
        // extra next to it.
        OrderAvailabilityAsapRequest orderAvailabilityAsapRequest = new OrderAvailabilityAsapRequest();
        orderAvailabilityAsapRequest.setOrderId(orderId);
        orderAvailabilityAsapRequest.setAddress(deliveryAddress);
        orderAvailabilityAsapRequest.setOrderType(orderType);
        Intent afsIntent = new Intent(getApplicationContext(), OrderAvailabilityAsapIntentService.class);
        afsIntent.putExtra("request", orderAvailabilityAsapRequest);
        afsIntent.putExtra("location_id", locationId);
        // Returns at once; the outcome arrives later through broadcastReceiver.
        startService(afsIntent);
    }

    public void setOrderAvailabilityAsapListener(OrderAvailabilityAsapListener listener) {
        this.listener = listener;
    }
}
