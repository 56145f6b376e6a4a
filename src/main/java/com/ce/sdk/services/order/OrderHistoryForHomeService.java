/*
 * Fetches order history for the home screen and hands it to an OrderHistoryForHomeListener.
 * getOrderForHomeHistory checks that a listener is set, then starts OrderHistoryIntentService. It
 * passes an optional Paging and the im-here flag. The reply arrives as a local broadcast on the
 * history-for-home action. The receiver registered in onCreate converts it into an
 * OrderHistoryResponse or an IncentivioException for the listener. The listener must be set before
 * the request, and it is read again when the reply comes in.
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

public class OrderHistoryForHomeService extends Service {

    /**
     * Created in onCreate and returned by onBind so bound clients can call this service's methods.
     */
    private LocalBinder<OrderHistoryForHomeService> binder = null;
    /**
     * Set through setOrderHistoryForHomeListener; checked before each request and read by the
     * receiver when the reply arrives.
     */
    private OrderHistoryForHomeListener orderHistoryForHomeListener = null;

    public OrderHistoryForHomeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered before any client can bind, so the reply to the first request is not lost;
        // onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.history.for.home"));
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d("OrderHistoryForHomeService", "Order history response broadcast received." + bundle.toString());
            if(bundle != null) {
                // Success is checked before the error flag, so a bundle with both keys is handled
                // as success.
                if(bundle.containsKey("response")) {
                    OrderHistoryResponse results = (OrderHistoryResponse) bundle.getParcelable("response");
                    // Dispatch the success to the listener
                    if(orderHistoryForHomeListener != null) {
                        orderHistoryForHomeListener.onGetOrderHistorySuccess(results);
                    }
                } else if(bundle.containsKey("is_error")) {
                    // When "is_error" is false, or neither key is present, no callback is made.
                    if (bundle.getBoolean("is_error")) {
                        // A back-end error keeps the server's code and message; other failures are
                        // wrapped as RESULT_IS_EMPTY with the local exception code and text.
                        if(bundle.containsKey("incentivio_code")) {
                            // we retrieved an error from incentivio back-end services
                            orderHistoryForHomeListener.onGetOrderHistoryError(new IncentivioException(
                                    IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                    bundle.getString("incentivio_code"),
                                    bundle.getString("incentivio_message")));
                        } else {
                            // handle generic error
                            orderHistoryForHomeListener.onGetOrderHistoryError(
                                    new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                            bundle.getString("exception_code"),
                                            bundle.getString("exception")));
                        }
                    }
                }
            } else {
                orderHistoryForHomeListener.onGetOrderHistoryError(
                        new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                bundle.getString("exception_code"),
                                bundle.getString("exception")));
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void getOrderForHomeHistory(Paging paging, boolean isImHere) throws IncentivioException {
        if(this.orderHistoryForHomeListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderHistoryListener not available",
                    "OrderHistoryListener is not set");
        }

        Intent afsIntent = new Intent(getApplicationContext(), OrderHistoryIntentService.class);
        // With no Paging the extra is left out entirely, and the intent service decides the
        // default page.
        if(paging != null) {
            afsIntent.putExtra("paging", paging);
        }
        // The im-here flag is always sent, so the intent service sees an explicit true or false.
        afsIntent.putExtra("im_here", isImHere);
        startService(afsIntent);
    }

    public void setOrderHistoryForHomeListener(OrderHistoryForHomeListener orderHistoryForHomeListener) {
        this.orderHistoryForHomeListener = orderHistoryForHomeListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops replies reaching the listener after the service is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

}
