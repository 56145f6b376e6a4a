/*
 * Runs app-compatibility checks for a bound client and reports each result through a listener. A
 * client binds, reaches this service through the binder built in onCreate, sets an
 * AppCompatibilityServiceListener, then calls checkAppCompatibility. That method hands the request
 * to AppCompatibilityIntentService and waits for a local broadcast in reply. A counter of pending
 * requests, shared by the request method and the receiver, decides when the receiver is registered
 * and unregistered, so overlapping checks share one registration. onDestroy unregisters the
 * receiver and clears the counter.
 */
package com.ce.sdk.services.appcompatibility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcompatibility.AppCompatibilityIntentService;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class AppCompatibilityService
        extends Service {
    private static final String TAG = "AppCompatibilityService";
    /**
     * Number of pending requests; the receiver is unregistered once it drops to zero.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * The LocalBinder instance to get the Service Instance.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * Listener to receive the callback from the {@link AppCompatibilityService} methods.
     */
    private AppCompatibilityServiceListener appCompatibilityServiceListener = null;
    /**
     * The Broadcast Receiver which will get the broadcast when provide request is finished.
     */
    private BroadcastReceiver appCompatibilityServiceBroadcastReceiver =
            new BroadcastReceiver() {
                // Handles one reply broadcast. When a listener is set, a matching action with
                // extras yields exactly one success or error callback and retires one pending
                // request. Anything else yields the generic error without retiring a request.
                @Override
                public void onReceive(Context context,
                                      Intent intent) {
                    Bundle bundle = intent.getExtras();
                    String intentAction = intent.getAction();

                    // Both the reply action and a non-null extras bundle are required. A reply
                    // without extras falls to the final else and is not counted against the
                    // pending requests.
                    if ((intentAction.equals("com.ce.sdk.core.app.compatibility.app_compatibility_retrieve"))
                            && (bundle != null)) {
                        // The response key takes priority over the error flag: when the key is
                        // present, success or an empty-response error is reported and is_error is
                        // never read.
                        if (bundle.containsKey("app_compatibility_response")) {
                            AppCompatibilityResponse appCompatibilityResponse =
                                    (AppCompatibilityResponse) bundle.get(
                                            "app_compatibility_response");

                            // A present key with a null value counts as an empty result and is
                            // reported as RESULT_IS_EMPTY rather than as success.
                            if (appCompatibilityResponse != null) {
                                if (appCompatibilityServiceListener != null) {
                                    appCompatibilityServiceListener.onAppCompatibilityServiceSuccess(appCompatibilityResponse);
                                }
                            } else {
                                if (appCompatibilityServiceListener != null) {
                                    appCompatibilityServiceListener.onAppCompatibilityServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "Empty Response",
                                                    "App content response is empty."));
                                }
                            }
                        } else {
                            // Without a response, only an is_error flag set to true together with
                            // an incentivio_code yields a REST client error. A missing flag, a
                            // false flag, or a flag without a code all end in the same
                            // not-available error.
                            if (bundle.containsKey("is_error") &&
                                    bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    if (appCompatibilityServiceListener != null) {
                                        // Code and message come straight from the bundle; a
                                        // missing incentivio_message reads as null.
                                        appCompatibilityServiceListener.onAppCompatibilityServiceError(
                                                new IncentivioException(
                                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                    }
                                } else {
                                    if (appCompatibilityServiceListener != null) {
                                        appCompatibilityServiceListener.onAppCompatibilityServiceError(
                                                new IncentivioException(
                                                        IncentivioException.RESULT_IS_EMPTY,
                                                        "No App Content Response",
                                                        "App content Response is not available."));
                                    }
                                }
                            } else {
                                if (appCompatibilityServiceListener != null) {
                                    appCompatibilityServiceListener.onAppCompatibilityServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "No App Content Response",
                                                    "App content Response is not available."));
                                }
                            }
                        }
                        // One reply retires one pending request. Example: two checks in flight
                        // leave the counter at 2; the first reply drops it to 1 and the receiver
                        // stays registered for the second.
                        numberOfActionsRegistered--;
                    } else {
                        if (appCompatibilityServiceListener != null) {
                            appCompatibilityServiceListener.onAppCompatibilityServiceError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No App Content Response",
                                            "App content Response is not available."));
                        }
                    }

                    // Runs after every broadcast, matching or not. When nothing is pending the
                    // receiver is removed, and the next checkAppCompatibility call registers it
                    // again because the counter is back at or below zero.
                    if (numberOfActionsRegistered <= 0) {
                        LocalBroadcastManager.getInstance(context)
                                             .unregisterReceiver(
                                                     appCompatibilityServiceBroadcastReceiver);
                    }
                }
            };

    /**
     * Method used to sets the listeners.
     *
     * @param appCompatibilityServiceListener <p>The appCompatibilityServiceListener parameter used to receive the callback for requests.</p>
     */
    public void setAppCompatibilityServiceListener(AppCompatibilityServiceListener appCompatibilityServiceListener) {
        // The receiver reads this field when each broadcast arrives, so replacing or clearing the
        // listener affects replies still pending. A null listener makes those replies silent.
        this.appCompatibilityServiceListener = appCompatibilityServiceListener;
    }

    /**
     * <p>Method used to check whether application is compatible with SDK.</p>
     *
     * @param appCompatibilityRequest The appCompatibilityRequest class object represents the details required to check app compatibility.
     * @throws IncentivioException if any problem occurs (Eg. if the listener is not set, if request is null).
     */
    public void checkAppCompatibility(AppCompatibilityRequest appCompatibilityRequest)
            throws IncentivioException {
        // The request is checked before the listener, so a call with both missing reports
        // PARAMETER_REQUIRED.
        if (appCompatibilityRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "AppCompatibilityRequest is null",
                    "AppCompatibilityRequest parameter should be provided.");
        } else if (appCompatibilityServiceListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AppCompatibilityListener is null",
                    "AppCompatibilityListener is not set.");
        } else {
            // Registration has to come before the increment. The check relies on the counter
            // reflecting only earlier requests, so only the first of several overlapping calls
            // registers.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(this)
                                     .registerReceiver(appCompatibilityServiceBroadcastReceiver,
                                                       new IntentFilter("com.ce.sdk.core.app.compatibility.app_compatibility_retrieve"));
            }
            numberOfActionsRegistered++;
            // The request travels to AppCompatibilityIntentService as an intent extra, so
            // AppCompatibilityRequest must be storable in an Intent.
            Intent clientConfigurationServiceSyntheticIntent =
                    new Intent(this, AppCompatibilityIntentService.class);
            clientConfigurationServiceSyntheticIntent.putExtra("app_compatibility_request_object",
                                                               appCompatibilityRequest);
            // Returns right after starting the worker service; the outcome arrives later through
            // the receiver and the listener, not through this method.
            startService(clientConfigurationServiceSyntheticIntent);
        }
    }

    /**
     * The onCreate method from Service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance and handed to every binding client by onBind.
        binder = new LocalBinder<>(this);
    }

    /**
     * The onDestroy method from Service.
     */
    @Override
    public void onDestroy() {
        // Removes the receiver even if requests are still pending, so their replies are no longer
        // delivered; the counter is reset to match.
        LocalBroadcastManager.getInstance(this)
                             .unregisterReceiver(appCompatibilityServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /**
     * The onBind method from Service.
     *
     * @param intent The Intent instance
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
