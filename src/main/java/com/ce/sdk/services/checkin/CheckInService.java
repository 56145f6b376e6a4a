/*
 * Runs as a bound Android service that starts check-in requests in CheckInIntentService and
 * reports the broadcast result to one CheckInListener. Both checkIn overloads check the request
 * and listener, register the local-broadcast receiver again for the check-in action, and start the
 * intent service with the request as an extra; the share-message overload also sets a flag. The
 * receiver turns a response extra into a success callback and an error flag into an exception
 * callback. The receiver stays registered after a result until the next checkIn call registers it
 * again or onDestroy removes it.
 */
package com.ce.sdk.services.checkin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.checkin.CheckInIntentService;
import com.ce.sdk.domain.checkIn.CheckInRequest;
import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.domain.checkIn.ShareMessageRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CheckInService extends Service {
    private static final String TAG = "CheckInService";

    private LocalBinder<? extends Service> binder;

    /**
     * Must be set before either checkIn overload, which throws when it is null; the receiver calls
     * it directly when a result arrives.
     */
    private CheckInListener checkInListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Wraps this instance so bound clients can call checkIn and setCheckInListener.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver so no check-in result reaches the listener once the service is
        // gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.checkInServiceBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * A single receiver for the check-in action; it does not unregister itself after a result, so
     * it keeps receiving until checkIn registers it again or the service is destroyed.
     */
    private BroadcastReceiver checkInServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            Log.d(TAG, "################# Receive  check in response ");
            // A response extra takes precedence over any error flag, and its value is cast and
            // passed to onCheckInSuccess as it is, even when null. A broadcast with neither a
            // response nor a true error flag produces no callback.
            if (bundle != null && bundle.containsKey("response")) {
                CheckInResponse response = (CheckInResponse) bundle.get("response");

                checkInListener.onCheckInSuccess(response);
                Log.d(TAG, "################# Receive  check in response: CALL SUCCESS ");
            } else if (bundle != null && bundle.containsKey("is_error") &&
                    bundle.getBoolean("is_error")) {
                // A code means a REST-client error carrying the broadcast's code and message.
                // Otherwise the exception_code and exception extras fill a generic empty-result
                // error.
                if (bundle.containsKey("incentivio_code")) {
                    checkInListener.onCheckInError(new IncentivioException(
                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            bundle.getString("incentivio_code"),
                            bundle.getString("incentivio_message")));
                } else {
                    checkInListener.onCheckInError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                            bundle.getString("exception_code"),
                            bundle.getString("exception")));
                }
            }
        }
    };

    /**
     * Performs check in process for APP User.
     *
     * @throws IncentivioException
     */
    public void checkIn(CheckInRequest checkInRequest) throws IncentivioException {

        if (checkInRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "CheckInRequest is null", "CheckInRequest parameter should be provided");
        }

        if (checkInListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "CheckInListener is null", "CheckInListener is no set");
        }

        // Unregisters first so that registering again does not add the receiver a second time;
        // LocalBroadcastManager ignores the call for a receiver that is not registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.checkInServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.checkInServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.checkin.broadcast_check_in"));

        // The request goes under checkInRequestObject, and with no shareMessageRequest flag the
        // intent service sees a plain check-in.
        startService(new Intent(this, CheckInIntentService.class).putExtra("checkInRequestObject",
                checkInRequest));
    }

    /**
     * Performs check in process for APP User.
     *
     * @throws IncentivioException
     */
    public void checkIn(ShareMessageRequest shareMessageRequest) throws IncentivioException {

        // Runs the same checks and registration as the CheckInRequest overload; the error text
        // still names CheckInRequest here.
        if (shareMessageRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "CheckInRequest is null", "CheckInRequest parameter should be provided");
        }

        if (checkInListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "CheckInListener is null", "CheckInListener is no set");
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.checkInServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.checkInServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.checkin.broadcast_check_in"));

        // The request uses the same checkInRequestObject key, so the shareMessageRequest flag set
        // to true is what marks it as a share-message request.
        startService(new Intent(this, CheckInIntentService.class).putExtra("shareMessageRequest", true).putExtra("checkInRequestObject",
                shareMessageRequest));
    }

    /**
     * The receiver reads this field at delivery time, so replacing it redirects results for
     * requests already started.
     */
    public void setCheckInListener(CheckInListener checkInListener) {
        this.checkInListener = checkInListener;
    }
}
