package com.ce.sdk.services.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.devicemanager.GCMDeviceUnregisterIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Service to unregister GCM device
 */
public class GCMDeviceUnregisterService extends Service {

    /**
     * Used for debugging purpose
     */
    private static final String TAG = GCMDeviceUnregisterService.class.getSimpleName();
    /**
     * Used to bind to the service
     */
    private LocalBinder<? extends Service> binder;
    /**
     * The listener that will inform the status of the unregister action
     */
    private GCMDeviceUnregisterListener gcmDeviceUnregisterListener;

    /**
     * This will hold number of actions that are registered for notification
     */
    private int numberOfActionsRegistered = 0;

    /**
     * Will be called once during the whole run time of the service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<>(this);
    }

    /**
     * This is where we return the instance of the LocalBinder
     *
     * @param intent the intent
     * @return iBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Unregisters the receiver when the service is destroyed
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmUnregisterServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /**
     * @param providerId the device id
     * @throws IncentivioException the incentivio exception
     *                             <p>
     *                             Please note that before calling this method,
     *                             You should set the GCMDeviceUnregisterListener Object
     *                             by calling
     *                             setGCMDeviceUnregisterListener(GCMDeviceUnregisterListener)
     *                             </p>
     */
    public void unregisterDevice(String providerId) throws IncentivioException {
        // Prepare listener to receive response
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(GCMDeviceUnregisterService.this)
                    .registerReceiver(gcmUnregisterServiceBroadcastReceiver,
                            new IntentFilter("com.incentivio.sdk.services.devicemanager.broadcast_device_unregister"));
        }
        numberOfActionsRegistered++;

        // Create an intent to call the GCMDeviceUnregisterIntentService
        Intent intentToStart = new Intent(GCMDeviceUnregisterService.this, GCMDeviceUnregisterIntentService.class);
        intentToStart.putExtra("deviceId", providerId);

        startService(intentToStart);
    }

    /**
     * This listener will receive the callback once the server
     * responds to the call made by the GCMDeviceUnregisterIntentService
     */
    private BroadcastReceiver gcmUnregisterServiceBroadcastReceiver = new BroadcastReceiver() {

        /**
         * Called by the system; the data received from
         * the server will be on the Intent parameter
         *
         * @param context any context
         * @param intent actual intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // Handle success callback first
            if (bundle.containsKey("is_success") && bundle.getBoolean("is_success")) {
                gcmDeviceUnregisterListener.onUnregisterDeviceSuccess();
                numberOfActionsRegistered--;
            } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                if (bundle.containsKey("incentivio_code")) {
                    gcmDeviceUnregisterListener.onUnregisterError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));

                } else {
                    gcmDeviceUnregisterListener.onUnregisterError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                            bundle.getString("exception_code"), bundle.getString("exception")));
                }
                numberOfActionsRegistered--;
            }

            // Unregister if no pending actions
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(gcmUnregisterServiceBroadcastReceiver);
            }
        }
    };

    /**
     *
     * @param gcmDeviceUnregisterListener listener to be set
     */
    public void setGCMDeviceUnregisterListener(GCMDeviceUnregisterListener gcmDeviceUnregisterListener) {
        this.gcmDeviceUnregisterListener = gcmDeviceUnregisterListener;
    }
}
