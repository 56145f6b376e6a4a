/*
 * Sends a password reset request to RequestPasswordResetRequestIntentService and passes the
 * outcome to one listener. requestResetPassword checks its argument and the listener, registers
 * the receiver on the "com.incentivio.sdk.core.user.req_pwd_reset_req" local broadcast action when
 * no request is outstanding, counts the request and starts the intent service. Each reply
 * broadcast with extras lowers the count, reports success or an IncentivioException to the
 * listener, and unregisters the receiver once the count reaches zero. onDestroy unregisters and
 * clears the count.
 */
package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.RequestPasswordResetRequestIntentService;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/** Service responsible for requesting password reset.
 *
 * This is the interface for a service which is responsible for sending the server a password
 * reset request for an account.
 * To perform this action, call the requestResetPassword() method from an object of this type.
 * To observe the progress of the request, provide an object that implements the
 * RequestPasswordResetRequestListener interface and pass it to the setRequestPasswordResetRequestListener()
 * method.
 */
public class RequestPasswordResetRequestService extends Service {

    private static final String TAG = "UserSignInService";
    /**
     * Created in onCreate and handed out by onBind so that bound clients can reach this instance
     * and call its methods.
     */
    private LocalBinder<? extends Service> binder;

    private RequestPasswordResetRequestListener requestPasswordResetRequestListener = null ;
    /**
     * Number of started requests still waiting for a reply broadcast; the receiver stays
     * registered while it is above zero. With two calls the receiver is registered once and the
     * count is 2; the first reply leaves 1 and keeps it registered, and the second leaves 0 and
     * unregisters it.
     */
    private int numberOfActionsRegistered = 0;

    private BroadcastReceiver requestPasswordResetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // The count drops before any listener call, so every unregister check below sees a
                // count that already includes this reply. An intent without extras skips this
                // block entirely and leaves the count unchanged.
                numberOfActionsRegistered--;

                if (bundle.containsKey("response")) {
                    UpdateUserDetailsResponse sdkRequestPasswordResetResponse = null;
                    // A value under "response" that is not an UpdateUserDetailsResponse fails the
                    // cast and lands in the catch block below.
                    try {
                        // deconstruct response
                        sdkRequestPasswordResetResponse = (UpdateUserDetailsResponse) bundle
                                .get("response");

                        // The key can be present with a null value; that case is reported as an
                        // empty-result error, not as success.
                        if (sdkRequestPasswordResetResponse == null) {
                            // response is null, report an error
                            requestPasswordResetRequestListener.onRequestPasswordResetRequestError(
                                    new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response", "Sign in response is empty")
                            );

                            if (numberOfActionsRegistered <= 0) LocalBroadcastManager
                                    .getInstance(context)
                                    .unregisterReceiver(requestPasswordResetBroadcastReceiver);
                        } else {
                            // The receiver is unregistered before the success callback below, so a
                            // listener that starts a new request from that callback sees a count
                            // of zero and registers the receiver again.
                            if (numberOfActionsRegistered <= 0) LocalBroadcastManager
                                    .getInstance(context)
                                    .unregisterReceiver(requestPasswordResetBroadcastReceiver);
                        }

                    } catch (Exception e) {
                        // Clearing the value stops the success check below from also firing after
                        // an error was reported.
                        sdkRequestPasswordResetResponse = null;
                        // error in response, notifiy listeners
                        requestPasswordResetRequestListener.onRequestPasswordResetRequestError(
                                new IncentivioException("Error in sign in response", e)
                        );
                        if (numberOfActionsRegistered <= 0) LocalBroadcastManager
                                .getInstance(context)
                                .unregisterReceiver(requestPasswordResetBroadcastReceiver);
                    }
                    // Only reached with a non-null response when neither error path ran, so each
                    // reply yields exactly one listener call.
                    if (sdkRequestPasswordResetResponse != null) {
                        // notify the listener
                        requestPasswordResetRequestListener.onRequestPasswordResetRequestSuccess(sdkRequestPasswordResetResponse);
                    }

                } else {

                    if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {

                        // A server-side failure carries its own code and message, which go into a
                        // REST client exception.
                        if (bundle.containsKey("incentivio_code")) {
                            requestPasswordResetRequestListener.onRequestPasswordResetRequestError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            bundle.getString("incentivio_code"),
                                            bundle.getString("incentivio_message")));

                            if (numberOfActionsRegistered <= 0) LocalBroadcastManager
                                    .getInstance(context)
                                    .unregisterReceiver(requestPasswordResetBroadcastReceiver);
                        } else  {
                            // is_error without a server code gets a fixed empty-result error.
                            requestPasswordResetRequestListener.onRequestPasswordResetRequestError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No RequestPasswordResetResponse",
                                            "RequestPasswordResetResponse is not available"));
                            if (numberOfActionsRegistered <= 0) LocalBroadcastManager
                                    .getInstance(context)
                                    .unregisterReceiver(requestPasswordResetBroadcastReceiver);
                        }

                    } else {
                        // Extras that have neither a response nor a true is_error flag are also
                        // reported as an error, so the listener hears back for every reply that
                        // has extras.
                        requestPasswordResetRequestListener.onRequestPasswordResetRequestError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No RequestPasswordResetResponse",
                                        "RequestPasswordResetResponse is not available"));
                        if (numberOfActionsRegistered <= 0) LocalBroadcastManager
                                .getInstance(context)
                                .unregisterReceiver(requestPasswordResetBroadcastReceiver);
                    }
                }
            }
        }
    };

    /**
     * Android creates services through this no-argument constructor.
     */
    public RequestPasswordResetRequestService() {
        // required empty constructor
    }

    /** Sets listener.
     *
     * @param requestPasswordResetRequestListener The RequestPasswordResetRequestListener object to
     *                                            be notified of the success or failure of this request.
     */
    public void setRequestPasswordResetRequestListener(RequestPasswordResetRequestListener requestPasswordResetRequestListener) {
        // Replaces any earlier listener; replies to requests already in flight go to the new one.
        this.requestPasswordResetRequestListener = requestPasswordResetRequestListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<RequestPasswordResetRequestService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestPasswordResetBroadcastReceiver);
        // Keeps the count in line with the receiver, which is no longer registered.
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /** Starts the password reset request process.
     *
     * @param sdkReqPwdResetReq The request for which you want to request a password change.
     * @throws IncentivioException If the request is null or if no listener is set on the service.
     */
    public void requestResetPassword(RequestPasswordResetRequest sdkReqPwdResetReq) throws IncentivioException {

        // check params
        if (sdkReqPwdResetReq == null) {
            // Both checks throw before anything is registered or counted, so a rejected call
            // leaves the count as it was.
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "RequestPasswordResetRequest is null",
                    "RequestPasswordResetRequest parameter should be provided");
        }

        if (requestPasswordResetRequestListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "RequestPasswordResetRequestListener is null",
                    "RequestPasswordResetRequestListener is no set");
        }

        // Registering only when no request is outstanding avoids adding the same receiver once per
        // request, which would deliver each reply more than once.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(requestPasswordResetBroadcastReceiver,
                    new IntentFilter("com.incentivio.sdk.core.user.req_pwd_reset_req")
            );
        }
        numberOfActionsRegistered++;

        // The request travels as an extra under "req_pwd_reset_req"; the intent service's reply
        // comes back through the receiver registered above.
        startService(
                new Intent(this, RequestPasswordResetRequestIntentService.class)
                        .putExtra("req_pwd_reset_req", sdkReqPwdResetReq)
        );

    }

}
