/*
 * Fetches client configuration for a client id and hands the result to a listener. The receiver is
 * registered in onCreate and removed in onDestroy, so it listens for the whole life of the service
 * rather than per request. getAppConfigs starts AppConfigIntentService with the id, and the
 * receiver turns that service's reply broadcast into exactly one success or error callback.
 */
package com.ce.sdk.services.appconfigs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appconfigs.AppConfigIntentService;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This service will get the config details for the particular client id.
 */
public class AppConfigService
        extends Service {
    /**
     * The LocalBinder object.
     */
    private LocalBinder<AppConfigService> iBinder;
    /**
     * The BroadcastReceiver to receive the broadcast from the IntentService.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Each broadcast received produces exactly one listener callback, success or error; no
        // count of pending requests is kept here.
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            Bundle bundle = intent.getExtras();

            // The action is null-checked before comparison. A foreign action or missing extras
            // gives the generic not-available error.
            if ((intent.getAction() != null) && (intent.getAction()
                                                       .equals("com.ce.sdk.services.appconfigs")) && bundle != null) {
                // The error flag is read only when the response key is present with a null value.
                // Example: a bundle holding is_error true and an incentivio_code but no
                // app_config_response key skips this block and gets the generic No AppConfig error
                // from the outer else, not a REST client error.
                if (bundle.containsKey("app_config_response")) {
                    AppConfigResponse appConfigResponse = (AppConfigResponse) bundle.get("app_config_response");

                    if (appConfigResponse != null) {
                        listener.onAppConfigSuccess(appConfigResponse);
                    } else {
                        if (bundle.containsKey("is_error") &&
                                bundle.getBoolean("is_error")) {
                            // A set error flag with a code becomes
                            // INCENTIVIO_REST_CLIENT_EXCEPTION carrying the bundle's code and
                            // message; a missing message reads as null.
                            if (bundle.containsKey("incentivio_code")) {
                                listener.onAppConfigError(
                                        new IncentivioException(
                                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                bundle.getString("incentivio_code"),
                                                bundle.getString("incentivio_message")));
                            } else {
                                listener.onAppConfigError(
                                        new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "No AppConfig",
                                                "AppConfig is not available"));
                            }
                        } else {
                            listener.onAppConfigError(
                                    new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                                            "No AppConfig",
                                                            "AppConfig is not available"));
                        }
                    }
                } else {
                    listener.onAppConfigError(
                            new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                                    "No AppConfig",
                                                    "AppConfig is not available"));
                }
            } else {
                listener.onAppConfigError(
                        new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                                "No AppConfig",
                                                "AppConfig is not available"));
            }
        }
    };
    /**
     * The AppConfigListener object.
     */
    private AppConfigListener listener;

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once and returned to every binding client by onBind.
        iBinder = new LocalBinder<AppConfigService>(this);
        // Registration and removal both go through the application context, so the same
        // LocalBroadcastManager instance is used for both.
        LocalBroadcastManager.getInstance(getApplicationContext())
                             .registerReceiver(receiver,
                                               new IntentFilter("com.ce.sdk.services.appconfigs"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                             .unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Sets the listener.
     *
     * @param listener AppConfigListener listener.
     */
    public void setAppConfigListener(AppConfigListener listener) {
        // The receiver reads this field at delivery time, so the listener in place when a reply
        // arrives is the one called.
        this.listener = listener;
    }

    /**
     * Get App Config details for a particular clientId.
     *
     * @param clientId The clientId parameter is unique key for the each particular client.
     * @throws IncentivioException if any problem occurs.
     */
    public void getAppConfigs(String clientId)
            throws IncentivioException {
        // Only the listener is checked; clientId is passed on as given, null included.
        if (listener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                                          "AppConfigListener is null",
                                          "AppConfigListener is not set");
        } else {
            Intent intent = new Intent(getApplicationContext(),
                                       AppConfigIntentService.class);
            intent.putExtra("clientId",
                            clientId);
            // Returns once the worker is started; the configuration arrives later through the
            // receiver registered in onCreate.
            startService(intent);
        }
    }
}
