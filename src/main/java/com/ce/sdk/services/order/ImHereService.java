/*
 * Marks a user as arrived for an order and reports the outcome to the caller as a single message
 * string. markImHere stores the listener passed with the call and starts ImHereIntentService with
 * the user and order ids. The reply comes back as a local broadcast that the receiver registered
 * in onCreate reads. Success, back-end error and local error all reach the same
 * onImHereResponseMessage callback, so the listener sees text rather than a typed result.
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

import com.ce.sdk.R;
import com.ce.sdk.core.services.order.ImHereIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class ImHereService extends Service {
    /**
     * Set only by markImHere, which rejects null, so it is filled before any request is sent.
     */
    private ImHereListener listener;
    private LocalBinder<ImHereService> binder;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // On success, the "response" string itself is the message shown to the listener.
                if (bundle.containsKey("response")) {
                    // Dispatch the success to the listener
                    String response = bundle.getString("response");
                    listener.onImHereResponseMessage(response);
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        if (bundle.containsKey("incentivio_code")) {
                            // we retrieved an error from incentivio back-end services
                            listener.onImHereResponseMessage(bundle.getString("incentivio_message"));
                        } else {
                            // handle generic error
                            listener.onImHereResponseMessage(bundle.getString("exception"));
                        }
                    }
                }
            } else {
                // A broadcast without extras is reported as the localized bad-request string from
                // the SDK's resources.
                listener.onImHereResponseMessage(getString(R.string.bad_request_localized_error_message));
            }
        }
    };

    public ImHereService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // This action name uses a different prefix from the other order services, and the intent
        // service must broadcast on exactly this string.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.ce.sdk.services.order.imhere"));
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same manager instance as registration, since getInstance resolves to one
        // per-process manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    public void markImHere(String userId, String orderId, ImHereListener imHereListener) throws IncentivioException {
        if(imHereListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "ImHereListener not available",
                    "ImHereListener is not set");
        }

        // Each call replaces the stored listener, so the reply to an earlier call that is still
        // pending goes to the newest listener.
        this.listener = imHereListener;

        Intent afsIntent = new Intent(getApplicationContext(), ImHereIntentService.class);
        afsIntent.putExtra("user_id", userId);
        afsIntent.putExtra("order_id", orderId);
        startService(afsIntent);
    }
}
