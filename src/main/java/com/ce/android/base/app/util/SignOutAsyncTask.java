/*
 * Signs the user out: a progress dialog is shown on the UI thread, the logout endpoint is called
 * on a background thread, and onPostExecute handles the result back on the UI thread. That step
 * clears the stored authentication session and the "myPreference" store. If a device id was
 * stored, it then unregisters the device through the shared unregister service and waits for the
 * callback. The callbacks and the no-device path each close the progress dialog and call
 * goToStarterActivity, which opens StarterActivity and finishes the calling activity.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SignOutAsyncTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = SignOutAsyncTask.class.getSimpleName();

    /**
     * Created in onPreExecute. The unregister callbacks dismiss it and the no-device branch hides
     * it, each only while it is still showing.
     */
    private ProgressDialog progressDialog = null;

    private Activity parentActivity;

    /**
     * Relative path, appended to the application instance's base URL when the request is built.
     */
    public static final String SIGN_OUT_URL = "/incentivio-user-api/logout";

    public SignOutAsyncTask(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(parentActivity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(parentActivity.getString(R.string.progress_dialog_default_message));
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Stays false unless the server answers with status 200. Any exception from building or
        // sending the request is logged and also yields false, so a network failure never stops
        // the sign-out flow.
        boolean isSignOutSuccess = false;

        try {
            ResponseEntity<String> response = RestTemplateFactory
                    .getAuthRestTemplate()
                    .getForEntity(IncentivioAplication.getIncentivioAplicationInstance()
                                    .getBaseURL() + SIGN_OUT_URL,
                            String.class);

            if (response != null && response.getStatusCode().equals(HttpStatus.OK)) {
                isSignOutSuccess = true;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Sign out failed due to error." + ex.getMessage());
        }

        return isSignOutSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSignOutSuccess) {
        // Device ids are read before anything is cleared. deviceId decides below whether an
        // unregister call is made, and deviceUniqueId is the value sent with it.
        SharedPreferences sharedPreferences = parentActivity.getSharedPreferences("DeviceIdStore", Context.MODE_PRIVATE);
        String deviceId = sharedPreferences.getString("deviceId", null);
        String deviceUniqueId = sharedPreferences.getString("deviceUniqueId", null);

        Log.d(TAG, "Device Id : [" + deviceId + "] Device Unique Id : [" + deviceUniqueId + "]");
        IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccountId();

        // The session and the "myPreference" store are cleared on both outcomes, so the user is
        // signed out locally even when the server call failed. commit() writes synchronously, so
        // the data is gone before navigation starts.
        if (isSignOutSuccess) {
            IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();
            SharedPreferences sharedPreferenceSession = parentActivity.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor session = sharedPreferenceSession.edit();
            session.clear();
            session.commit();
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();
            SharedPreferences sharedPreferenceSession = parentActivity.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor session = sharedPreferenceSession.edit();
            session.clear();
            session.commit();
        }

        // With no stored device id there is nothing to unregister, so the task goes straight to
        // StarterActivity.
        if (deviceId != null) {

            final GCMDeviceUnregisterService gcmDeviceUnregisterService = ServiceConnectionsHolder.getInstance().getGcmDeviceUnregisterService();
            if (gcmDeviceUnregisterService != null) {
                // Success and error are handled the same way: both close the dialog and navigate,
                // so a failed unregister never blocks sign-out.
                gcmDeviceUnregisterService.setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {

                    @Override
                    public void onUnregisterDeviceSuccess() {
                        Log.v(TAG, "Sucessfully unregister the device from GCM.");

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        goToStarterActivity();
                    }

                    @Override
                    public void onUnregisterError(IncentivioException ex) {
                        Log.v(TAG, "Fail to unregister the device for GCM");

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        goToStarterActivity();
                    }
                });


                // When no unique id was stored, one is computed from the activity instead. A
                // thrown IncentivioException is printed, then the dialog closes and the task navigates.
                try {
                	// Unregister with the unique device id, not the account id
                	gcmDeviceUnregisterService.unregisterDevice(deviceUniqueId == null
                    ? CommonUtils.getUniqueDeviceID(parentActivity)
                    : deviceUniqueId);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    goToStarterActivity();
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                goToStarterActivity();
            }
        } else {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            goToStarterActivity();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing StarterActivity in the
     * task. Finishing parentActivity also removes the screen that started sign-out, so Back does
     * not return to it.
     */
    private void goToStarterActivity() {
        Intent intent = new Intent(parentActivity, StarterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parentActivity.startActivity(intent);
        parentActivity.finish();
    }
}
