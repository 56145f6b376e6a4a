/*
 * Sends sign-in requests to a background intent service and relays the broadcast result to a
 * UserSignInListener. signIn checks its argument and the listener, registers the receiver for the
 * broadcast_sign_in action when no sign-in is pending, and starts the worker with the request as
 * an extra. pendingSignIns counts requests awaiting a reply. Each reply that carries extras lowers
 * it, and the receiver is unregistered once it reaches 0.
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

import com.ce.sdk.core.services.user.UserSignInIntentService;
import com.ce.sdk.domain.user.SignInRequest;
import com.ce.sdk.domain.user.SignInResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This Service once initiated manage sending sign in request to the server.
 * sign in request required signin request object good result depend on providing correct parameter
 * in signin request object.
 */
public class UserSignInService extends Service {
    private static final String TAG = UserSignInService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;

    private UserSignInListener userSignInListener = null;
    /**
     * Example: two sign-ins move the count 0→1, which registers, then 1→2. The first reply lowers
     * it to 1 and keeps the receiver; the second lowers it to 0 and unregisters it.
     */
    private int pendingSignIns = 0;
    private BroadcastReceiver singInServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A broadcast without extras is ignored entirely and does not lower pendingSignIns.
            if (extras != null) {
                // The decrement comes before any branch, so every reply with extras counts as
                // answering one request, whatever its outcome.
                pendingSignIns--;
                if (extras.containsKey("response")) {
                    SignInResponse signInResponse = null;
                    try {
                        // The cast sits inside the try, so a payload of the wrong type becomes
                        // onSignInError instead of escaping onReceive.
                        signInResponse = (SignInResponse) extras.get("response");

                        if (signInResponse == null) {
                            userSignInListener.onSignInError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Sign in response is empty"));
                            if (pendingSignIns <= 0) LocalBroadcastManager.getInstance(context).
                                    unregisterReceiver(singInServiceBroadcastReceiver);
                        } else {
                            // On success the receiver is released inside the try, but
                            // onSignInSuccess is called only after the try. An exception thrown by
                            // the success callback is therefore not caught here and not reported
                            // as a sign-in error.
                            if (pendingSignIns <= 0) LocalBroadcastManager.getInstance(context).
                                    unregisterReceiver(singInServiceBroadcastReceiver);
                        }
                    } catch (Exception ex) {
                        // Reset so that, if anything after a successful assignment threw,
                        // onSignInSuccess is not also called.
                        signInResponse = null;
                        userSignInListener.onSignInError(new IncentivioException(
                                "Error in sign in response", ex));
                        if (pendingSignIns <= 0) LocalBroadcastManager.getInstance(context).
                                unregisterReceiver(singInServiceBroadcastReceiver);
                    }
                    if (signInResponse != null) userSignInListener.onSignInSuccess(signInResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    // If incentivio_code is present, the code and incentivio_message become an
                    // INCENTIVIO_REST_CLIENT_EXCEPTION; otherwise a generic RESULT_IS_EMPTY error
                    // is reported.
                    if (extras.containsKey("incentivio_code")) {
                        userSignInListener.onSignInError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        if (pendingSignIns <= 0) LocalBroadcastManager.getInstance(context).
                                unregisterReceiver(singInServiceBroadcastReceiver);
                    } else {
                        userSignInListener.onSignInError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No SignInResponse", "SignInResponse is not available"));
                        if (pendingSignIns <= 0) LocalBroadcastManager.getInstance(context).
                                unregisterReceiver(singInServiceBroadcastReceiver);
                    }
                } else {
                    // A reply with neither a response nor a true is_error flag still ends one
                    // request, as a missing-response error.
                    userSignInListener.onSignInError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY,
                            "No SignInResponse", "SignInResponse is not available"));
                    if (pendingSignIns <= 0) LocalBroadcastManager.getInstance(context).
                            unregisterReceiver(singInServiceBroadcastReceiver);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<UserSignInService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregisters whatever the count and resets it, so replies for sign-ins still pending
        // reach no listener after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(singInServiceBroadcastReceiver);
        pendingSignIns = 0;
        super.onDestroy();
    }

    public void signIn(SignInRequest signInRequest) throws IncentivioException {
        if (signInRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "SignInRequest is null", "SignInRequest parameter should be provided");
        }

        // Both checks come before the counter increment, so a rejected call leaves pendingSignIns
        // and the registration unchanged. The post-increment test that follows registers only when
        // the old count was 0 or less.
        if (this.userSignInListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "UserSignInListener is null", "UserSignInListener is no set");
        }

        // Register singIn service broadcast receiver
        if (pendingSignIns++ <= 0)
        LocalBroadcastManager.getInstance(this).registerReceiver(singInServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.user.broadcast_sign_in"));

        Intent signInIntent = new Intent(this, UserSignInIntentService.class);
        // The request is passed under signInRequestObject, so SignInRequest must be Serializable
        // or Parcelable to be put as an extra.
        signInIntent.putExtra("signInRequestObject", signInRequest);
        startService(signInIntent);
    }

    /**
     * The receiver reads this field at delivery time, so replacing it redirects the replies for
     * sign-ins already pending.
     */
    public void setUserSignInListener(UserSignInListener userSignInListener) {
        this.userSignInListener = userSignInListener;
    }
}
