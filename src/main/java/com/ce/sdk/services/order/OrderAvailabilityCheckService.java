/*
 * Runs two kinds of check for a bound client and reports both through one
 * OrderAvailabilityCheckListener. checkOrderAvailability starts OrderAvailabilityIntentService
 * with store, order and delivery details. checkOrderWithinDeliveryRadius starts
 * WithinDeliveryRadiusIntentService with a store id and a Location. One receiver is registered for
 * both reply actions and uses the broadcast's action to tell the two successes apart. Errors from
 * either check share the same error callback. Both request methods require the listener to be set
 * first.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.order.OrderAvailabilityIntentService;
import com.ce.sdk.core.services.order.WithinDeliveryRadiusIntentService;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderAvailabilityCheckService extends Service {
    private LocalBinder<OrderAvailabilityCheckService> binder = null;
    /**
     * Shared by both request guards and by the receiver for every reply, whichever check it
     * answers.
     */
    private OrderAvailabilityCheckListener orderAvailabilityCheckListener = null;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d("OrderAvailabilityCheckService", "Order Availability Check response broadcast received. " + bundle.toString());

            // Success is tested before the error flag, so a bundle with both "response" and
            // "is_error" is treated as success.
            if(bundle.containsKey("response")) {
                // The action decides how "response" is read: a parcelable
                // OrderAvailabilityResponse for the availability action, or a boolean for the
                // radius action.
                if(intent.getAction().equals("com.incentivio.sdk.services.order.availability")) {
                    OrderAvailabilityResponse response = bundle.getParcelable("response");
                    // Dispatch the success to the listener
                    orderAvailabilityCheckListener.orderAvailabilityCheckSuccess(response);
                } else if(intent.getAction().equals("com.incentivio.sdk.services.order.location.within.radius")) {
                    // getBoolean gives false when the stored value is not a boolean, so a
                    // malformed reply reads as outside the radius.
                    boolean isLocationWithInRadius = bundle.getBoolean("response");
                    orderAvailabilityCheckListener.checkWithinDeliveryRadiusSuccess(isLocationWithInRadius);
                }
            } else if (bundle.containsKey("is_error")) {
                if (bundle.getBoolean("is_error")) {
                    // A back-end error keeps its server code and message; any other failure
                    // becomes RESULT_IS_EMPTY with the local exception code and text.
                    if(bundle.containsKey("incentivio_code")) {
                        // we retrieved an error from incentivio back-end services
                        orderAvailabilityCheckListener.orderAvailabilityCheckError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        // handle generic error
                        orderAvailabilityCheckListener.orderAvailabilityCheckError(new IncentivioException(
                               IncentivioException.RESULT_IS_EMPTY,
                               bundle.getString("exception_code"),
                               bundle.getString("exception")));
                    }
                }
            }
        }
    };

    public OrderAvailabilityCheckService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // The same receiver is registered twice, once per action, so one onReceive serves both
        // kinds of reply.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.availability"));
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.location.within.radius"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each argument is copied into its own extra. The order id and preset config id use the keys
     * "orderid" and "presetorderconfigid", and the intent service must read them under those exact
     * names.
     */
    public void checkOrderAvailability( String storeId, String language, Address deliveryAddress, String presetOrderConfigId, String orderId, String selectedDate)
            throws IncentivioException {
        if(this.orderAvailabilityCheckListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderAvailabilityCheckListener not available",
                    "OrderAvailabilityCheckListener is not set");
        }

        Intent afsIntent = new Intent(getApplicationContext(), OrderAvailabilityIntentService.class);
        afsIntent.putExtra("store_id", storeId);
        afsIntent.putExtra("presetorderconfigid", presetOrderConfigId);
        afsIntent.putExtra("orderid", orderId);
        afsIntent.putExtra("language", language);
        afsIntent.putExtra("address", deliveryAddress);
        afsIntent.putExtra("selected_date", selectedDate);
        startService(afsIntent);
    }

    /**
     * Only the store id and the Location are sent; the result comes back as a boolean through
     * checkWithinDeliveryRadiusSuccess.
     */
    public void checkOrderWithinDeliveryRadius(String storeId, Location location)
            throws IncentivioException {
        if(this.orderAvailabilityCheckListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderAvailabilityCheckListener not available",
                    "OrderAvailabilityCheckListener is not set");
        }

        Intent afsIntent = new Intent(getApplicationContext(), WithinDeliveryRadiusIntentService.class);
        afsIntent.putExtra("store_id", storeId);
        afsIntent.putExtra("location", location);
        startService(afsIntent);
    }

    public void setOrderAvailabilityCheckListener(OrderAvailabilityCheckListener orderAvailabilityCheckListener) {
        this.orderAvailabilityCheckListener = orderAvailabilityCheckListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregisterReceiver call removes this receiver for both of the actions registered in
        // onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.broadcastReceiver);
    }
}
