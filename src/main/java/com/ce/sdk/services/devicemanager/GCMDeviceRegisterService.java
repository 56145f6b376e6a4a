package com.ce.sdk.services.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.devicemanager.GCMDeviceRegisterIntentService;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Service to register a GCM device
 */
public class GCMDeviceRegisterService extends Service {

    /**
     * Used for debugging purpose
     */
    private static final String TAG = GCMDeviceRegisterService.class.getSimpleName();

    /**
     * Listener to listen for registration related events.
     */
    private GCMDeviceRegisterListener gcmDeviceRegisterListener;

    /**
     * Used to bind to the service
     */
    private LocalBinder<? extends Service> binder;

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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmRegisterServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /**
     * @param deviceRegisterRequest the device registration request object
     * @param providerId            the device id
     * @throws IncentivioException the incentivio exception
     *                             <p>
     *                             Please note that before calling this method
     *                             You are supposed to set the GCMDeviceRegisterListener
     *                             using setGCMDeviceRegisterListener(GCMDeviceRegisterListener)
     *                             method so that the consumer of the SDK can be informed
     *                             about the registration.
     *                             </p>
     */
    public void registerDevice(DeviceRegisterRequest deviceRegisterRequest,
                               String providerId) throws IncentivioException {
        if (deviceRegisterRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "DeviceRegisterRequest is null", "DeviceRegisterRequest parameter should be provided");
        }

        if (gcmDeviceRegisterListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "GCMDeviceRegisterListener is null", "GCMDeviceRegisterListener is no set");
        }

        // Prepare listener to receive response
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(GCMDeviceRegisterService.this)
                    .registerReceiver(gcmRegisterServiceBroadcastReceiver,
                            new IntentFilter("com.incentivio.sdk.services.devicemanager.broadcast_device_register"));
        }
        numberOfActionsRegistered++;

        // Create an intent to call the GCMDeviceRegisterIntentService
        Intent intentToStart = new Intent(GCMDeviceRegisterService.this, GCMDeviceRegisterIntentService.class);
        intentToStart.putExtra("deviceRegisterRequestObject", deviceRegisterRequest);
        intentToStart.putExtra("deviceId", providerId);
        startService(intentToStart);
    }

    /**
     * This listener will receive the callback once the server
     * responds to the call made by the GCMDeviceRegisterIntentService
     */
    private BroadcastReceiver gcmRegisterServiceBroadcastReceiver = new BroadcastReceiver() {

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
                gcmDeviceRegisterListener.onRegisterDeviceSuccess();
                numberOfActionsRegistered--;
            } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                if (bundle.containsKey("incentivio_code")) {
                    gcmDeviceRegisterListener.onRegisterError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    gcmDeviceRegisterListener.onRegisterError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                            bundle.getString("exception_code"), bundle.getString("exception")));
                }
                numberOfActionsRegistered--;
            }

            // Unregister if no pending actions
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(gcmRegisterServiceBroadcastReceiver);
            }
        }
    };

    /**
     * @param gcmDeviceRegisterListener the GCMDeviceRegisterListener object
     */
    public void setGCMDeviceRegisterListener(GCMDeviceRegisterListener gcmDeviceRegisterListener) {
        this.gcmDeviceRegisterListener = gcmDeviceRegisterListener;
    }
}
