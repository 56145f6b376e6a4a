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

import com.ce.sdk.core.services.order.OrderUpdateIntentService;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * The class that creates access to the order update feature.
 */
public class OrderUpdateService extends Service {

    private static final String TAG = "OrderUpdateService";
    private OrderUpdateListener orderUpdateListener;
    private LocalBinder<OrderUpdateService> binder = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(orderUpdateServiceBroadcastReceiver,
                        new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_update"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderUpdateServiceBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Updates the order in the Incentivio environment.
     *
     * @param orderUpdateRequest wrapper request object containing data on how the order will be updated.
     * @param orderId The ID of the order to be updated.
     * @throws IncentivioException The exception thrown when there is an error regarding the process of this function.
     */
    public void updateOrder(OrderUpdateRequest orderUpdateRequest, String orderId) throws IncentivioException{

        if(orderUpdateListener == null){
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "OrderUpdateListener is null", "OrderUpdateListener is no set");
        }

        Intent updateOrderRequestIntent = new Intent(getApplicationContext(), OrderUpdateIntentService.class);
        updateOrderRequestIntent.putExtra("get_order_update_request_data", orderUpdateRequest);
        updateOrderRequestIntent.putExtra("order_id", orderId);
        startService(updateOrderRequestIntent);
    }

    /**
     * This method is where you should set your class inheriting from {@link OrderUpdateListener} as the listener so that your class will notified on the result of {@link #updateOrder(OrderUpdateRequest, String)} function.
     * @param orderUpdateListener The OrderUpdateListener to be registered.
     */
    public void setOrderUpdateListener(OrderUpdateListener orderUpdateListener){
        this.orderUpdateListener = orderUpdateListener;
    }

    private BroadcastReceiver orderUpdateServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Order Update onReceive");

            Bundle extras = intent.getExtras();

            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_update") && (extras != null)){
                if(extras.getBoolean("is_error")){

                    if(extras.containsKey("incentivio_code")) {
                        orderUpdateListener.onOrderUpdateError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"),
                                extras.getString("incentivio_message")));
                    } else {
                        orderUpdateListener.onOrderUpdateError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "No OrderUpdateResponse", "OrderUpdateResponse is not available"));
                    }
                } else {
                    orderUpdateListener.onOrderUpdateSuccess();
                }
            }

        }
    };
}
