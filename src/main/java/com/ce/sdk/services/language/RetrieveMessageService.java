/*
 * Bound service that starts a background intent service to fetch the system error messages and
 * relays the outcome to one listener. Clients bind to get the instance, set the listener, then
 * call retrieveErrorMessages. The receiver registered in onCreate for the local broadcast action
 * then maps the reply extras to a success or error callback. Registration lasts from onCreate to
 * onDestroy, so results are delivered only while the service exists.
 */
package com.ce.sdk.services.language;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.language.RetrieveMessageIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This class is a service class for triggering the intent to retrieve available error messages.
 */
public class RetrieveMessageService extends Service {

    private static final String TAG = RetrieveMessageService.class.getSimpleName();

    /**
     * Created in onCreate and returned from onBind so bound clients can reach this instance
     * directly.
     */
    private LocalBinder<RetrieveMessageService> binder = null;
    /**
     * Receives every broadcast outcome; set it before calling retrieveErrorMessages, since the
     * receiver calls it directly.
     */
    private RetrieveMessageListener retrieveMessageListener = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered once for the service lifetime rather than per request; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.ce.sdk.services.language.broadcast_error_messages"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Trigger intent to retrieve available system error messages.
     */
    public void retrieveErrorMessages() {
        // Returns at once; the result comes back later through the broadcast receiver, not from
        // this call.
        startService(new Intent(getApplicationContext(), RetrieveMessageIntentService.class));
    }

    /**
     * Set retrieveMessageListener object.
     *
     * @param retrieveMessageListener {@link RetrieveMessageListener}
     */
    public void setRetrieveMessageListener(RetrieveMessageListener retrieveMessageListener) {
        this.retrieveMessageListener = retrieveMessageListener;
    }

    /**
     * BroadcastReceiver object to receive broadcasted response of error message retrieval request from IntentService.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {

                Log.d(TAG, "Error message response broadcast received. " + bundle.toString());

                // A "response" key counts as success whatever its value; the messages themselves
                // are not passed to the listener. A bundle with neither key, or with is_error
                // false, produces no callback.
                if (bundle.containsKey("response")) {
                    retrieveMessageListener.onMessageRetrieveSuccess();
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // The REST code key marks a server error carrying its code and message;
                    // without it the generic exception code and text are used.
                    if (bundle.containsKey("incentivio_code")) {
                        retrieveMessageListener.onMessageRetrieveError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        retrieveMessageListener.onMessageRetrieveError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // A broadcast without extras is reported as an empty-result error.
                retrieveMessageListener.onMessageRetrieveError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Error message response is empty."));
            }
        }
    };
}
