/*
 * Runs three requests for a signed-in user: fetch the profile, update it, and update the profile
 * image. Each request starts a matching background intent service and then waits for its result on
 * a local broadcast. Callers bind, set a UserManagementListener, then call a request method. Each
 * request method registers the one shared receiver before starting its worker, so the receiver is
 * in place before any reply can be broadcast. The receiver picks the listener callback from the
 * broadcast action and the extras, then lowers numberOfActionsRegistered; the receiver is removed
 * once no request remains pending, and onDestroy removes it unconditionally.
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

import com.ce.sdk.core.services.user.GetUserDetailsIntentService;
import com.ce.sdk.core.services.user.UpdateUserDetailsForImageIntentService;
import com.ce.sdk.core.services.user.UpdateUserDetailsIntentService;
import com.ce.sdk.domain.user.UpdateUserDetailsForImageUrlRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This Service once initiated manage sending user management request to the server.
 */
public class UserManagementService extends Service {
    private static final String TAG = UserManagementService.class.getSimpleName();

    /**
     * Created in onCreate around this instance and returned unchanged for every bind.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Must be set before any request method runs, because each request method throws
     * LISTENER_NOT_AVAILABLE while it is null. The receiver reads this field when a broadcast
     * arrives, so it has no null check of its own.
     */
    private UserManagementListener userManagementListener = null;
    /**
     * Counts requests started but not yet answered. The receiver is registered when the count
     * leaves 0 and unregistered when it returns to 0. Example: two fetches in a row give 1 then 2
     * with a single registration; the first reply lowers it to 1 and keeps the receiver, and the
     * second lowers it to 0 and removes it.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * One receiver serves all three reply actions, so the action string decides which pair of
     * listener callbacks is used. Each branch that handles a reply ends with one
     * unregisterUserManagementReceiver call, matching the single register call its request made.
     */
    private BroadcastReceiver userManagementServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            // Fetch and update replies are handled only when they carry extras. A broadcast on
            // either action with null extras reaches no branch, so no callback fires and the count
            // is not lowered.
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_get_acc_details") &&
                    extras != null) {
                if (extras.containsKey("user_management_response")) {
                    // The payload is cast to UserDetailsResponse and reported as success unless it
                    // is null. A null payload is reported as a RESULT_IS_EMPTY error instead.
                    UserDetailsResponse userManagmentResponse = (UserDetailsResponse) extras.get("user_management_response");
                    if (userManagmentResponse != null) {
                        // On success the receiver is released before the listener runs, whereas
                        // the error branches call the listener first and release afterwards.
                        unregisterUserManagementReceiver();
                        userManagementListener.onGetUserDetailsSuccess(userManagmentResponse);

                    } else {
                        userManagementListener.onGetUserDetailsError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "Empty Response", "User management response is empty"));
                        unregisterUserManagementReceiver();
                    }
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        userManagementListener.onGetUserDetailsError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        unregisterUserManagementReceiver();
                    } else {
                        userManagementListener.onGetUserDetailsError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No UserManagementResponse", "UserManagementResponse is not available"));
                        unregisterUserManagementReceiver();
                    }
                } else {
                    // A broadcast with neither a payload nor a true is_error flag still ends the
                    // request, as a missing-response error, so the count always drops.
                    userManagementListener.onGetUserDetailsError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY,
                            "No UserManagementResponse", "UserManagementResponse is not available"));
                    unregisterUserManagementReceiver();
                }
            } else if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_update_acc_details") &&
                    extras != null) {
                if (extras.containsKey("user_management_response")) {
                    UpdateUserDetailsResponse updateUserDetailsResponse = (UpdateUserDetailsResponse) extras.get("user_management_response");
                    if (updateUserDetailsResponse != null) {
                        unregisterUserManagementReceiver();
                        userManagementListener.onUpdateUserDetailsSuccess(updateUserDetailsResponse);

                    } else {
                        userManagementListener.onUpdateUserDetailsError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "Empty Response", "User management response is empty"));
                        unregisterUserManagementReceiver();
                    }
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        userManagementListener.onUpdateUserDetailsError(new IncentivioException(
                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        unregisterUserManagementReceiver();
                    } else {
                        userManagementListener.onUpdateUserDetailsError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No UserManagementResponse", "UserManagementResponse is not available"));
                        unregisterUserManagementReceiver();
                    }
                } else {
                    userManagementListener.onUpdateUserDetailsError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY,
                            "No UserManagementResponse", "UserManagementResponse is not available"));
                    unregisterUserManagementReceiver();
                }
            } else if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_update_acc_details_image")){

                if (extras != null && extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    // No incentivio_code check is made here, so the exception takes whatever
                    // getString returns for those keys, which is null when a key is absent.
                    userManagementListener.onUpdateUserDetailsError(new IncentivioException(
                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    unregisterUserManagementReceiver();
                } else {
                    userManagementListener.onUpdateUserDetailsSuccess(null);
                    unregisterUserManagementReceiver();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<UserManagementService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver whatever the count and resets the count to 0, so replies for
        // requests still in flight reach no listener after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userManagementServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    private void registerUserManagementReceiver() {
        // The post-increment compares the old value, so only the call that finds 0 or less
        // registers and overlapping requests share one registration.
        if (numberOfActionsRegistered++ <= 0) {
            // The filter covers all three reply actions so that any request type can be answered
            // by the same receiver.
            IntentFilter filter = new IntentFilter("com.incentivio.sdk.core.offers.broadcast_get_acc_details");
            filter.addAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details");
            filter.addAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details_image");
            LocalBroadcastManager.getInstance(this).registerReceiver(userManagementServiceBroadcastReceiver, filter);
        }
    }

    private void unregisterUserManagementReceiver() {
        // The pre-decrement compares the new value. A reply with no matching request would push
        // the count below 0, and the clamp resets it so the next register call starts again from
        // 0.
        if (--numberOfActionsRegistered <= 0) {
            numberOfActionsRegistered = 0;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userManagementServiceBroadcastReceiver);
        }
    }

    /**
     * This allows to fetch user profile details of a signed in user
     *
     * @throws IncentivioException
     */
    public void getUserAccountDetails() throws IncentivioException {
        // The listener is checked before registering, so a rejected call leaves the count and the
        // registration unchanged.
        if (this.userManagementListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "UserManagementListener is null", "UserManagementListener is no set");
        }

        // Register user management broadcast receiver
        registerUserManagementReceiver();

        // The fetch request carries no extras.
        Intent getUserManagementIntent = new Intent(this, GetUserDetailsIntentService.class);
        startService(getUserManagementIntent);
    }

    /**
     * This allows to update user profile details of a signed in user
     *
     * @param userManagementRequest
     * @throws IncentivioException
     */
    public void updateUserAccountDetails(UpdateUserDetailsRequest userManagementRequest) throws IncentivioException {
        // Both null checks come before registration, so a thrown exception never leaves the count
        // raised.
        if (userManagementRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "UserManagementRequest is null", "UserManagementRequest parameter should be provided");
        }

        if (this.userManagementListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "UserManagementListener is null", "UserManagementListener is no set");
        }

        // Register user management broadcast receiver
        registerUserManagementReceiver();

        Intent updateUserManagementIntent = new Intent(this, UpdateUserDetailsIntentService.class);
        // The request is passed under userManagementRequestObject, so UpdateUserDetailsRequest
        // must be Serializable or Parcelable to be put as an extra.
        updateUserManagementIntent.putExtra("userManagementRequestObject", userManagementRequest);
        startService(updateUserManagementIntent);
    }

    /**
     * Updates only the profile image by sending one attribute/value pair: userProfileImageUrl and
     * the given URL. An empty string passes the null check and is sent as it is.
     */
    public void updateUserAccountDetailsForImageUrl(String imageUrl) throws IncentivioException {
        if (imageUrl == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "UserManagementRequest is null", "UserManagementRequest parameter should be provided");
        }

        if (this.userManagementListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "UserManagementListener is null", "UserManagementListener is no set");
        }

        // Register user management broadcast receiver
        registerUserManagementReceiver();

        UpdateUserDetailsForImageUrlRequest userManagementRequest = new UpdateUserDetailsForImageUrlRequest();
        userManagementRequest.setAttribute("userProfileImageUrl");
        userManagementRequest.setValue(imageUrl);
        // This request is started on its own worker but uses the same extra key as the full
        // update.
        Intent updateUserDetailsForImageIntent = new Intent(this, UpdateUserDetailsForImageIntentService.class);
        updateUserDetailsForImageIntent.putExtra("userManagementRequestObject", userManagementRequest);
        startService(updateUserDetailsForImageIntent);
    }

    /**
     * Replaces the listener for replies still pending as well as later ones, because the receiver
     * reads the field at delivery time.
     */
    public void setUserManagementListener(UserManagementListener userManagementListener) {
        this.userManagementListener = userManagementListener;
    }
}
