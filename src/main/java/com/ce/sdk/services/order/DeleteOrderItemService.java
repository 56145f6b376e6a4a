/*
 * Removes one item from an order. deleteOrderItem checks for a DeleteOrderItemListener, then
 * starts DeleteOrderItemIntentService with the order id and item id. The reply comes back as a
 * local broadcast on the delete_item action, and the receiver reports it to the listener as a
 * response or an IncentivioException. The receiver is registered in onCreate and removed in
 * onDestroy, so results are delivered only while the service exists.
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

import com.ce.sdk.core.services.order.DeleteOrderItemIntentService;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This service calls DeleteOrderItemIntentService to execute service call to backend.
 * Upon receiving the result, it calls appropriate DeleteOrderItemListener.
 */
public class DeleteOrderItemService extends Service {

    /**
     * Set through setDeleteOrderItemListener; deleteOrderItem refuses to run while this is null,
     * and the receiver calls it without a null check.
     */
    private DeleteOrderItemListener deleteOrderItemListener = null;
    private LocalBinder<DeleteOrderItemService> binder = null;

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<DeleteOrderItemService>(this);
        // Registered once for the service's lifetime rather than per call, so every outstanding
        // deletion shares this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.delete_item"));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * The listener check is the only validation; the two ids are forwarded unchanged under
     * order_id and item_id.
     */
    public void deleteOrderItem(String orderId, String orderItemId) throws IncentivioException {
        if (deleteOrderItemListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DeleteOrderItemListener not available", "DeleteOrderItemListener is not set");
        }

        Intent deleteOrderItemIntent = new Intent(getApplicationContext(), DeleteOrderItemIntentService.class);
        deleteOrderItemIntent.putExtra("order_id", orderId);
        deleteOrderItemIntent.putExtra("item_id", orderItemId);
        startService(deleteOrderItemIntent);
    }

    public void setDeleteOrderItemListener(DeleteOrderItemListener deleteOrderItemListener) {
        this.deleteOrderItemListener = deleteOrderItemListener;
    }

    /**
     * A response extra becomes a DeleteOrderItemResponse for the success callback. An error flag
     * with incentivio_code becomes a REST client exception. An error flag without the code becomes
     * RESULT_IS_EMPTY from exception_code and exception. A broadcast with neither calls no
     * listener.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Log.d("CreateOrderService", "Delete order item response broadcast received. " + extras.toString());

            if (extras != null) {
                if (extras.containsKey("response")) {
                    DeleteOrderItemResponse deleteOrderItemResponse = extras.getParcelable("response");
                    deleteOrderItemListener.onOrderItemDeletionSuccess(deleteOrderItemResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    // The backend's own code and message are kept so the caller can tell why the
                    // deletion failed.
                    if (extras.containsKey("incentivio_code")) {
                        deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"),
                                extras.getString("incentivio_message")));
                    } else {
                        deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY, extras
                                .getString("exception_code"), extras
                                .getString("exception")));
                    }
                }
            } else {
                deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY, extras
                        .getString("exception_code"), extras
                        .getString("exception")));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops delivery to this instance; replies broadcast after this point reach no listener.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
