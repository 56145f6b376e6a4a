package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.UpdatePasswordIntentService;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/** Service responsible for updating the password of the user.
 * This is the interface for a service which is responsible for binding to a service which changes a
 * user's password.
 * To initiate the password change, you need to call the updatePassword() method with an
 * UpdatePasswordRequest object.
 * To observe the response of the request, you need to create a new object implementing the
 * UpdatePasswordListener interface and passing it to the setUpdatePasswordListener() method, and this
 * object will be notified when the request is completed.
 */
public class UpdatePasswordService extends Service {

    private static final String TAG = "UpdatePasswordService";
    private LocalBinder<? extends Service> binder;
    private UpdatePasswordListener updatePasswordListener = null;
    private int pendingRequests = 0;


    private BroadcastReceiver updatePasswordBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {

                if (intent.getAction().equals("com.ce.sdk.core.services.user.update_password")
                        && bundle.containsKey("update_password_response")
                        ) {

                    UpdateUserDetailsResponse updatePasswordResponse = (UpdateUserDetailsResponse) bundle
                            .get("update_password_response");
                    if (updatePasswordResponse != null) {
                        if (updatePasswordListener != null) {
                            updatePasswordListener.onUpdatePasswordServiceSuccess(
                                    updatePasswordResponse);
                        }
                    } else {
                        if (updatePasswordListener != null) {
                            updatePasswordListener.onUpdatePasswordServiceError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response",
                                            "Password update response is empty."
                                    ));
                        }
                    }

                } else if (bundle.containsKey("is_error")
                        && bundle.getBoolean("is_error")) {

                    IncentivioException exception =
                            new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                    bundle.getString("incentivio_code"),
                                    bundle.getString("incentivio_message"));

                    if (updatePasswordListener != null) {
                        updatePasswordListener.onUpdatePasswordServiceError(exception);
                    }
                }

            }

            if (--pendingRequests <= 0) {
                pendingRequests = 0;
                LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(updatePasswordBroadcastReceiver);
            }
        }
    };

    public UpdatePasswordService() {
        // required empty constructor
    }

    /** Sets update password listener
     *
     * @param updatePasswordListener Implementation of UpdatePasswordListener interface will be
     *                               notified when the request finishes, informing it of either
     *                               success or failure
     */
    public void setUpdatePasswordListener(UpdatePasswordListener updatePasswordListener) {
        this.updatePasswordListener = updatePasswordListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<UpdatePasswordService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePasswordBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    /** Starts the password update request.
     *
     * @param updatePasswordRequestObject The UpdatePassword request object which will be sent to the
     *                                    server.
     * @throws IncentivioException If updatePasswordRequestObject is null or if there is no listener
     *                             registered to this service.
     */
    public void updatePassword(UpdatePasswordRequest updatePasswordRequestObject) throws IncentivioException {

        // check params
        if (updatePasswordRequestObject == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "UpdatePasswordRequest is null",
                    "UpdatePasswordRequest parameter must be provided.");
        }

        if (updatePasswordListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "UpdatePasswordListener is null",
                    "UpdatePasswordListener is not set.");
        }


        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    updatePasswordBroadcastReceiver,
                    new IntentFilter("com.ce.sdk.core.services.user.update_password")
            );
        }

        startService(
                new Intent(this, UpdatePasswordIntentService.class)
                        .putExtra("update_password_request_object",
                                updatePasswordRequestObject)

        );
    }
}
