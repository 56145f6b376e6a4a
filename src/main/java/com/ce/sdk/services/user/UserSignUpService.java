/*
 * Starts sign-up and access-code verification requests on background intent services and relays
 * their broadcast results to two separate listeners. Both receivers are registered once in
 * onCreate and stay registered until onDestroy, with no count of pending requests. Each receiver
 * maps a reply to a success or error callback depending on whether it carries a response extra, a
 * true is_error flag or neither; replies with no extras are dropped. Callers must set the matching
 * listener before calling signUp or verifyAccessCode, which throw otherwise.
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

import com.ce.sdk.core.services.user.UserSignUpIntentService;
import com.ce.sdk.core.services.user.VerifyAccessCodeIntentService;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This Service once initiated manage sending sign up request to the server.
 * sign up request required sign up request object good result depend on providing correct parameter
 * in sign up request object.
 */
public class UserSignUpService extends Service {
    private static final String TAG = UserSignUpService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;

    /**
     * Required by signUp. The sign-up receiver calls it without a null check of its own.
     */
    private UserSignUpListener userSignUpListener = null;
    /**
     * Stays registered for the service's whole lifetime, so each reply to overlapping sign-ups is
     * delivered as it arrives, with nothing to unregister per request.
     */
    private BroadcastReceiver singUpServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("response")) {
                    try {
                        // Both the cast and the success callback sit inside the try. A payload of
                        // the wrong type, or an exception thrown by onSignUpSuccess, is therefore
                        // reported through onSignUpError.
                        SignUpResponse signUpResponse = (SignUpResponse) extras.get("response");

                        if (signUpResponse == null) {
                            userSignUpListener.onSignUpError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Sign up response is empty"));
                        } else {
                            userSignUpListener.onSignUpSuccess(signUpResponse);
                        }
                    } catch (Exception ex) {
                        userSignUpListener.onSignUpError(new IncentivioException(
                                "Error in sign up response", ex));
                    }
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    // If incentivio_code is present, the code and incentivio_message become an
                    // INCENTIVIO_REST_CLIENT_EXCEPTION; otherwise a generic RESULT_IS_EMPTY error
                    // is reported.
                    if (extras.containsKey("incentivio_code")) {
                        userSignUpListener.onSignUpError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        userSignUpListener.onSignUpError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No SignUpResponse", "SignUpResponse is not available"));
                    }
                } else {
                    // A reply with neither a response nor a true is_error flag is reported as a
                    // missing response rather than ignored.
                    userSignUpListener.onSignUpError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY,
                            "No SignUpResponse", "SignUpResponse is not available"));
                }
            }
        }
    };

    // For validation access code
    private VerifyAccessCodeListener verifyAccessCodeListener = null;
    /**
     * Handles the verify-access-code action with the same split as the sign-up receiver: response,
     * true is_error flag, or neither. It casts the payload to VerifyAccessCodeResponse and reports
     * to VerifyAccessCodeListener.
     */
    private BroadcastReceiver verifyAccessCodeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("response")) {
                    try {
                        // As with sign-up, a payload of the wrong type or an exception from
                        // onVerifyAccessCodeSuccess is caught and turned into
                        // onVerifyAccessCodeError.
                        VerifyAccessCodeResponse accessCodeResponse = (VerifyAccessCodeResponse) extras.get("response");

                        if (accessCodeResponse == null) {
                            verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Verify Access code response is empty"));
                        } else {
                            verifyAccessCodeListener.onVerifyAccessCodeSuccess(accessCodeResponse);
                        }
                    } catch (Exception ex) {
                        verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(
                                "Error in Verify Access code response", ex));
                    }
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No VerifyAccessCodeResponse", "VerifyAccessCodeResponse is not available"));
                    }
                } else {
                    verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY,
                            "No VerifyAccessCodeResponse", "VerifyAccessCodeResponse is not available"));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Both receivers are registered here, before any client can bind and call signUp or
        // verifyAccessCode, so no registration is needed per request.
        this.binder = new LocalBinder<UserSignUpService>(this);
        // Register signup service broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(singUpServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.user.broadcast_sign_up"));

        // Register verify access code ervice broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyAccessCodeBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.user.broadcast_action_verify_access_code"));
    }

    @Override
    public void onDestroy() {
        // The only place the two receivers are unregistered. A reply broadcast after this point
        // reaches neither listener.
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(singUpServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(verifyAccessCodeBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Defers to the default Service behaviour, which returns false, so onRebind is not
        // requested for later binds.
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder created in onCreate.
        return binder;
    }

    /**
     * This methods initiate sign up process. So it required SignUpRequest object provided properly.
     * It passes this signUpRequest data to the server on a background service and returns
     * immediately. This means it cannot ensure either signup process is success or failed instead
     * we will get result using default signUpListener
     *
     * @param signUpRequest
     * @param recaptchaToken
     * @throws IncentivioException
     */
    public void signUp(SignUpRequest signUpRequest, String recaptchaToken) throws IncentivioException {
        // Only the request is checked. recaptchaToken may be null and is forwarded unchanged under
        // extra_recaptcha_token.
        if (signUpRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "SignUpRequest is null", "SignUpRequest parameter should be provided");
        }

        if (this.userSignUpListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "UserSignUpListener is null", "UserSignUpListener is no set");
        }

        Intent signUpIntent = new Intent(this, UserSignUpIntentService.class);
        signUpIntent.putExtra("signUpRequestObject", signUpRequest);
        signUpIntent.putExtra("extra_recaptcha_token", recaptchaToken);
        startService(signUpIntent);
    }

    public void setUserSignUpListener(UserSignUpListener userSignUpListener) {
        this.userSignUpListener = userSignUpListener;
    }

    /**
     * Only verifyAccessCode requires this listener; signUp works without it.
     */
    public void setVerifyAccessCodeListener(VerifyAccessCodeListener verifyAccessCodeListener) {
        this.verifyAccessCodeListener = verifyAccessCodeListener;
    }

    /**
     * An empty string passes the null check and is sent under extras_key_access_code.
     */
    public void verifyAccessCode(String accessCode) throws IncentivioException {
        if (accessCode == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "AccessCode is null", "AccessCode parameter should be provided");
        }

        // Checked before the worker starts, so a missing listener fails at call time instead of
        // when the reply arrives.
        if (this.verifyAccessCodeListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "VerifyAccessCodeListener is null", "VerifyAccessCodeListener is no set");
        }

        Intent verifyAccessCodeIntent = new Intent(this, VerifyAccessCodeIntentService.class);
        verifyAccessCodeIntent.putExtra("extras_key_access_code", accessCode);
        startService(verifyAccessCodeIntent);
    }
}
