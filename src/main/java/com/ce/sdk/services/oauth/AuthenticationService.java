/*
 * Bound service that lets clients request an OAuth token, refresh one, or log out by handing the
 * work to background intent services and relaying their local broadcasts back to registered
 * listeners. Each request method checks its argument and listener, registers the shared receiver
 * for the matching action, raises numberOfActionsRegistered and starts the work. The receiver
 * turns the reply bundle into a success or an IncentivioException, lowers the count, and
 * unregisters itself once the count reaches zero. isAuthenticationRequested lets only one token or
 * refresh job be enqueued at a time, and listeners must be set before any request or the request
 * throws.
 */
package com.ce.sdk.services.oauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.oauth.AuthenticationIntentService;
import com.ce.sdk.core.services.oauth.LogoutIntentService;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/**
 * Bound service to perform network actions regarding oauth authentication and logout.
 */
public class AuthenticationService extends Service {

    private static final String TAG = AuthenticationService.class.getSimpleName();

    /** Binder given to clients */
    private LocalBinder<? extends Service> binder;

    /**
     * Counts requests whose reply has not yet been handled by the shared receiver, which
     * unregisters itself when this drops to zero or below. Example: a token request then a logout
     * make it 2; the token reply brings it to 1 and keeps the receiver; the logout reply brings it
     * to 0 and unregisters it.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * True from the moment a token or refresh job is enqueued until the receiver handles an
     * authentication reply or an unmatched broadcast. While it is true, further token or refresh
     * calls enqueue nothing.
     */
    private boolean isAuthenticationRequested = false;

    /**
     * Every entry is notified of each authentication reply, in insertion order; entries may repeat
     * or be null.
     */
    private ArrayList<AuthenticationServiceListener> authenticationServiceListeners = new ArrayList<>();
    /**
     * Single logout callback, replaced rather than added to by setLogoutServiceListener.
     */
    private LogoutServiceListener logoutServiceListener = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created once per service instance rather than per bind, so every client that binds gets
        // the same binder, which is constructed with this service.
        binder = new LocalBinder<>(this);
    }

    /**
     * When binding to the service, we return the local binder of this service.
     *
     * @param intent intent
     *
     * @return Binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Request getting the authentication.
     *
     * @param request   AuthenticationRequest object. It shouldn't be null.
     * @param token     reCaptcha token. it can be null.
     *
     * @throws IncentivioException internal exception.
     */
    @SuppressWarnings("unused")
    public void requestAuthenticationToken(AuthenticationRequest request, String token) throws IncentivioException {

        if (request == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "AuthenticationRequest is null",
                    "AuthenticationRequest parameter should be provided.");
        }

        // Only the list size is checked, so a list holding nothing but null entries passes, and
        // the reply then reaches no one.
        if (authenticationServiceListeners.size() <= 0) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AuthenticationServiceListener is null",
                    "AuthenticationServiceListener is not set.");
        }

        // The receiver is registered before the work is enqueued, so it is listening when the
        // reply arrives. The same receiver instance serves token, refresh and logout replies.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                authenticationServiceBroadcastReceiver,
                new IntentFilter("com.ce.sdk.core.app.oauth.oauth_authentication_request"));

        numberOfActionsRegistered++;

        // A call made while another token or refresh job is pending still registers and counts
        // above, but enqueues nothing, so its listeners get the earlier job's result.
        if (!isAuthenticationRequested) {
            isAuthenticationRequested = true;

            // create intent and start the authentication intent service.
            Intent intent = new Intent(this, AuthenticationIntentService.class);
            intent.putExtra("oauth_request_object", request);
            intent.putExtra("oauth_recaptcha_token", token);
            intent.setAction("com.ce.sdk.core.app.content.action.request_oauth_authentication");
            // JobIntentService needs one job id per service class, which is why the refresh path
            // reuses 1000 for the same AuthenticationIntentService.
            JobIntentService.enqueueWork(this, AuthenticationIntentService.class, 1000, intent);
        }
    }

    /**
     * Request refreshing the authentication.
     *
     * @param request   RefreshAuthenticationRequest object. It shouldn't be null.
     * @param token     reCaptcha token. it can be null.
     *
     * @throws IncentivioException internal exception.
     */
    @SuppressWarnings("unused")
    public void refreshAuthenticationToken(RefreshAuthenticationRequest request, String token)
            throws IncentivioException {

        if (request == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "RefreshAuthenticationRequest is null",
                    "RefreshAuthenticationRequest parameter should be provided.");
        }

        if (authenticationServiceListeners.size() <= 0) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AuthenticationServiceListener is null",
                    "AuthenticationServiceListener is not set.");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(
                authenticationServiceBroadcastReceiver,
                new IntentFilter("com.ce.sdk.core.app.oauth.oauth_authentication_request"));

        numberOfActionsRegistered++;

        if (!isAuthenticationRequested) {
            isAuthenticationRequested = true;

            // create intent and start the authentication intent service.
            Intent intent = new Intent(this, AuthenticationIntentService.class);
            // This differs from the token path only in the extra key that holds the request and in
            // the action string. The receiver is registered for the same authentication filter in
            // both paths.
            intent.putExtra("oauth_refresh_request_object", request);
            intent.setAction("com.ce.sdk.core.app.content.action.request_refresh_oauth_authentication");
            intent.putExtra("oauth_recaptcha_token", token);
            JobIntentService.enqueueWork(this, AuthenticationIntentService.class, 1000, intent);
        }
    }

    /**
     * Log out from sdk.
     *
     * @throws IncentivioException internal exception.
     */
    @SuppressWarnings("unused")
    public void requestLogout() throws IncentivioException {

        if (logoutServiceListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "LogoutServiceListener is null",
                    "LogoutServiceListener is not set.");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(
                authenticationServiceBroadcastReceiver,
                new IntentFilter("com.ce.sdk.core.app.oauth.oauth_log_out_request"));

        // Unlike token requests, logout has no pending flag, so each call starts
        // LogoutIntentService again and counts one more expected reply.
        numberOfActionsRegistered++;

        Intent intent = new Intent(this, LogoutIntentService.class);
        startService(intent);
    }

    /**
     * add Authentication service listener.
     * subscribe to get callbacks after a network action such as requesting authentication.
     *
     * @param authenticationServiceListener instance
     */
    public void setAuthenticationServiceListener(AuthenticationServiceListener authenticationServiceListener) {
        // Appends rather than replaces. Calling this twice with the same listener makes it receive
        // each reply twice, and nothing here removes listeners.
        authenticationServiceListeners.add(authenticationServiceListener);
    }
    /**
     * set logout service listener.
     * subscribe to get callbacks after a network action such as requesting logout.
     *
     * @param logoutServiceListener instance
     */
    public void setLogoutServiceListener(LogoutServiceListener logoutServiceListener) {
        this.logoutServiceListener = logoutServiceListener;
    }

    /**
     * Constructs a Broadcast Receiver to Receive Authentication and log out data from IntentService.
     */
    private BroadcastReceiver authenticationServiceBroadcastReceiver = new BroadcastReceiver() {

        /**
         * Will be called when a broadcast message is received for this receiver
         * It is called from the main thread
         *
         * @param context applications context
         * @param intent sent by broadcaster
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bundle is null when the broadcast carries no extras; both known actions then
            // fall through to the final branch.
            Bundle bundle = intent.getExtras();

            if (intent.getAction().equals("com.ce.sdk.core.app.oauth.oauth_authentication_request")
                    && bundle != null) {

                // The presence of the response key decides success even if its value is null; a
                // null value becomes a RESULT_IS_EMPTY error for each listener.
                if (bundle.containsKey("oauth_authentication_response")) {
                    AuthenticationResponse authenticationResponse =
                            (AuthenticationResponse) bundle.get("oauth_authentication_response");

                    for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                        if (authenticationResponse != null) {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceSuccess(authenticationResponse);
                            }
                        } else {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceError(
                                        new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "Empty Response",
                                                "Authentication response is empty."));
                            }
                        }
                    }
                }
                // error response
                else if (bundle.containsKey("is_error") &&
                        bundle.getBoolean("is_error")) {

                    // An error bundle carrying incentivio_code becomes a REST client exception
                    // with the server's code and message. Without that key, the listeners get the
                    // generic empty-result error.
                    for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                        if (bundle.containsKey("incentivio_code")) {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceError(
                                        new IncentivioException(
                                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                bundle.getString("incentivio_code"),
                                                bundle.getString("incentivio_message")));
                            }
                        } else {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceError(
                                        new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "No Authentication Response",
                                                "Authentication Response is not available."));
                            }
                        }
                    }
                } else {
                    // A bundle with neither a response nor a true is_error flag is reported as a
                    // missing response.
                    for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                        if (authenticationServiceListener != null) {
                            authenticationServiceListener.onAuthenticationServiceError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No Authentication Response",
                                            "Authentication Response is not available."));
                        }
                    }
                }

                // Clearing the flag lets the next token or refresh call enqueue new work. The
                // decrement offsets the increment made by the request whose reply this is.
                isAuthenticationRequested = false;
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.oauth.oauth_log_out_request")
                    && bundle != null) {

                // log out response success
                if (bundle.containsKey("oauth_log_out_response")) {

                    // Bundle.getInt returns -1 when the value is absent or not an int, and that is
                    // treated as an empty reply; any other value is passed on as the status code.
                    int logoutResponse = bundle.getInt("oauth_log_out_response", -1);

                    if (logoutResponse != -1) {
                        if (logoutServiceListener != null) {
                            logoutServiceListener.onLogoutServiceSuccess(logoutResponse);
                        }
                    } else {
                        if (logoutServiceListener != null) {
                            logoutServiceListener.onLogoutServiceError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response",
                                            "Log out response is empty."));
                        }
                    }
                }
                // log out error response
                else if (bundle.containsKey("is_error") &&
                        bundle.getBoolean("is_error")) {

                    if (bundle.containsKey("incentivio_code")) {
                        if (logoutServiceListener != null) {
                            logoutServiceListener.onLogoutServiceError(
                                    new IncentivioException(
                                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                            bundle.getString("incentivio_code"),
                                            bundle.getString("incentivio_message")));
                        }
                    } else {
                        if (logoutServiceListener != null) {
                            logoutServiceListener.onLogoutServiceError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No Log out Response",
                                            "Log out Response is not available."));
                        }
                    }
                } else {
                    if (logoutServiceListener != null) {
                        logoutServiceListener.onLogoutServiceError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No Log out Response",
                                        "Log out Response is not available."));
                    }
                }

                // Logout replies lower the count but leave isAuthenticationRequested untouched.
                numberOfActionsRegistered--;
            } else {
                // Reached for any other action or for a null bundle, including a logout broadcast
                // without extras. It is reported to the authentication listeners and clears the
                // pending flag, but it does not lower the count.
                for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                    if (authenticationServiceListener != null) {
                        authenticationServiceListener.onAuthenticationServiceError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No Authentication Response",
                                        "Authentication Response is not available."));
                    }
                }
                isAuthenticationRequested = false;
            }

            // This check runs after every branch. Unregistering removes the receiver from both the
            // authentication and logout filters, and the next request registers it again.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(authenticationServiceBroadcastReceiver);
            }
        }
    };
}
