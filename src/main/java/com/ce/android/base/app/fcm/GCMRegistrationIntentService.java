/*
 * Runs as JobIntentService work after a token refresh: it reads the current Firebase token, stores
 * it under both "gcmDeviceId" and "fcm.token", and sets "sentTokenToServer" to true. It then
 * registers the token with the server only if the application singleton holds an authentication
 * session. Otherwise it sets "sentTokenToServer" and "gcmRegisteredWithServer" to false. A null
 * token changes no preference, and any exception clears "sentTokenToServer".
 */
package com.ce.android.base.app.fcm;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServerUtilities;
import com.google.firebase.iid.FirebaseInstanceId;

public class GCMRegistrationIntentService extends JobIntentService {

    private static final String TAG = "FirebaseMsg RegIntent";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String token;

        try {
            token = FirebaseInstanceId.getInstance().getToken();
            Log.i(TAG, "FCM Registration Token: " + token);
            // With a null token nothing is saved and the existing flags are left unchanged.
            if (token != null) {
                // Save the token.
                CommonUtils.saveStringPreference(getApplicationContext(), "gcmDeviceId", token);
                CommonUtils.saveStringPreference(getApplicationContext(), "fcm.token", token);
                // Set to true before the send is attempted; the unauthenticated branch of
                // sendRegistrationToServer overwrites it back to false.
                CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer", true);

                // Send the token to server
                sendRegistrationToServer(token);
            } else {
                Log.v(TAG, "Token is null.");
            }

        } catch (Exception e) {
            // Any exception, including one from ServerUtilities.register, ends up here, so a
            // failed send also leaves "sentTokenToServer" false.
            Log.d(TAG, "Failed to complete token refresh", e);
            CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer", false);
        }
    }

    private void sendRegistrationToServer(String gcmId) {
        // Authentication is judged only by whether the application singleton returns a non-null
        // session; the service itself is passed as the context for registration.
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getAuthenticationSession() != null) {
            ServerUtilities.register(this, gcmId);
            Log.d(TAG, "Authenticated. Send gcm id to the server.");
        } else {
            CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer", false);
            CommonUtils.saveBooleanPreference(getApplicationContext(), "gcmRegisteredWithServer", false);
            Log.d(TAG, "Not Authenticated. Waiting to send gcm id to the server.");
        }
    }
}
