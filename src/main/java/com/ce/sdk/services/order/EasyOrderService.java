/*
 * Fetches a preset order configuration for a bound client and reports it through an
 * EasyOrderListener. retrieveEasyOrder checks that a listener is set, then starts
 * EasyOrderIntentService with the PreConfigOrderRequest. The result returns as a local broadcast
 * on the "easy" order action. The receiver registered in onCreate unpacks it into a
 * PresetOrderConfig or an IncentivioException. The listener must be set before the call and stay
 * set until the reply broadcast arrives.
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

import com.ce.sdk.core.services.order.EasyOrderIntentService;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class EasyOrderService extends Service {
    /**
     * Created in onCreate and returned from every onBind, so clients reach this service instance
     * directly.
     */
    private LocalBinder<EasyOrderService> binder = null;
    /**
     * Shared between retrieveEasyOrder's guard and the receiver; replaced by each
     * setEasyOrderListener call.
     */
    private EasyOrderListener easyOrderListener = null;

    public EasyOrderService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered before any client can bind, so a reply to the first request is not missed;
        // onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.easy"));
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d("CreateOrderService", "Create order response broadcast received. " + bundle.toString());
            if(bundle != null) {
                // The success check comes first, so a bundle carrying both "response" and
                // "is_error" is treated as success.
                if (bundle.containsKey("response")) {
                    // A null stored under "response" is passed on to the listener as null.
                    PresetOrderConfig response = bundle.getParcelable("response");
                    // Dispatch the success to the listener
                    easyOrderListener.onEasyOrderRetrieveSuccess(response);
                } else if (bundle.containsKey("is_error")) {
                    // When "is_error" is false, nothing is dispatched and the listener hears
                    // nothing for this reply.
                    if (bundle.getBoolean("is_error")) {
                        // Back-end errors carry their own code and message; other failures fall
                        // back to RESULT_IS_EMPTY with the local exception code and text.
                        if (bundle.containsKey("incentivio_code")) {
                            // we retrieved an error from incentivio back-end services
                            easyOrderListener.onEasyOrderError(new IncentivioException(
                                    IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                    bundle.getString("incentivio_code"),
                                    bundle.getString("incentivio_message")));
                        } else {
                            // handle generic error
                            easyOrderListener.onEasyOrderError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                bundle.getString("exception_code"),
                                bundle.getString("exception")));
                        }
                    }
                }
            } else {
                easyOrderListener.onEasyOrderError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY,
                        bundle.getString("exception_code"),
                        bundle.getString("exception")));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void retrieveEasyOrder(PreConfigOrderRequest preConfigOrderRequest) throws IncentivioException {
        if(this.easyOrderListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "OrderViewListener not available",
                    "OrderViewListener is not set");
        }

        // The request object travels as an extra under "preset_order_key"; the work and the
        // network call happen in the started intent service, not here.
        Intent afsIntent = new Intent(getApplicationContext(), EasyOrderIntentService.class);
        afsIntent.putExtra("preset_order_key", preConfigOrderRequest);
        startService(afsIntent);
    }

    public void setEasyOrderListener(EasyOrderListener easyOrderListener) {
        this.easyOrderListener = easyOrderListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends delivery of replies once the service is gone.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

}
