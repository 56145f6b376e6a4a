/*
 * Lets a bound client ask for the user's saved offers and receive the outcome through a
 * SavedOffersListener. The client binds to get the service through LocalBinder, sets a listener,
 * then calls getSavedOffers. That call validates its input, registers a local broadcast receiver
 * for the first outstanding request, marks the request as SAVED and starts OffersIntentService.
 * When a matching result broadcast arrives, the receiver turns its extras into a success or error
 * callback and lowers the pending count. It unregisters itself once no requests remain.
 */
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.offers.OffersIntentService;
import com.ce.sdk.domain.Offers.OfferStatus;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * A service to initiate & fetch the current saved offers from the server and broadcast it back to the app
 * Initiate the {@link #getSavedOffers(OffersRequest)}
 * <p>
 * Call the {@link #setSavedOffersListener(SavedOffersListener)} to get a callback with server response.
 * <p>
 * If there is no {@link SavedOffersListener} listener instance found when server response is received
 * you will miss the server response
 */
public class GetSavedOffersService extends Service {
    private static final String TAG = "GetSavedOffersService";

    private SavedOffersListener savedOffersListener = null;

    /**
     * Count of requests still waiting for a result broadcast; the receiver is registered while
     * this is above zero. Example: starting at 0, two calls raise it to 2. The first result drops
     * it to 1 and leaves the receiver in place, and the second drops it to 0 and unregisters.
     */
    private int numberOfActionsRegistered = 0;

    private LocalBinder<? extends Service> binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so onBind hands the same binder to every client.
        binder = new LocalBinder<Service>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and clears the count, so requests still pending when the
        // service is destroyed get no callback.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(savedOffersServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    private void unregisterSavedOffersReceiver() {
        // Tests the value after decrementing, so only the result for the last pending request
        // removes the receiver. The reset to 0 keeps the count from going below zero.
        if (--numberOfActionsRegistered <= 0) {
            numberOfActionsRegistered = 0;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(savedOffersServiceBroadcastReceiver);
        }
    }

    /**
     * Fetching current saved offers from the server
     * <p>
     * Parameters:
     * {@link OffersRequest}
     * <p>
     * Errors:
     * code 1000 if {@link OffersRequest} object is null,
     * code 1002 if no {@link SavedOffersListener} is set.
     *
     * @param offersRequest
     * @throws IncentivioException
     */
    public void getSavedOffers(OffersRequest offersRequest) throws IncentivioException {
        // Both checks run before the count is touched, so a rejected call registers no receiver
        // and leaves no pending request behind.
        if (offersRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "OffersRequest is null", "OffersRequest parameter should be provided");
        }

        if (savedOffersListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "SavedOffersListener is null", "SavedOffersListener is no set");
        }

        // Post-increment tests the old value, so only the call that finds no pending request
        // registers. Registering before startService puts the receiver in place before the worker
        // runs.
        if (numberOfActionsRegistered++ <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(savedOffersServiceBroadcastReceiver,
                    new IntentFilter("com.incentivio.sdk.core.offers.broadcast_get_saved_offers"));
        }

        // Replaces whatever offer type the caller set; every call from this service asks for SAVED
        // offers.
        offersRequest.setOfferType(OfferStatus.SAVED.toString());

        // The request travels as the offersRequestObject extra, so OffersRequest must be
        // Parcelable or Serializable for this putExtra to apply.
        GetSavedOffersService.this.startService(new Intent(GetSavedOffersService.this, OffersIntentService.class)
                .putExtra("offersRequestObject", offersRequest));

    }

    /**
     * Handles result broadcasts for the requests started by getSavedOffers. Each branch that fires
     * calls the listener and then releases one pending request, so each handled broadcast balances
     * one earlier call.
     */
    private BroadcastReceiver savedOffersServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * Logic to receive Intents - Start
             */
            Bundle extras = intent.getExtras();
            // Broadcasts with no extras are ignored and do not lower the pending count.
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_get_saved_offers")
                    && extras != null) {


                    // A response object present in the extras is treated as success before any
                    // is_error flag is looked at.
                    OffersResponse offersResponse = (OffersResponse) extras.get("offer_response");

                    if (offersResponse != null) {

                        try {

                            if (offersResponse == null) {
                                IncentivioException incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                        "Empty Response", "Saved offers response is empty");
                                savedOffersListener.onGetSavedOffersError(incentivioException);
                                unregisterSavedOffersReceiver();
                            } else {
                                savedOffersListener.onGetSavedOffersSuccess(offersResponse);
                                unregisterSavedOffersReceiver();
                            }

                        } catch (Exception e) {
                            // Reached when the success callback throws. That exception is wrapped
                            // and passed to the error callback, and the pending request is still
                            // released.
                            IncentivioException incentivioException = new IncentivioException("Error in saved offers response", e);

                            savedOffersListener.onGetSavedOffersError(incentivioException);
                            unregisterSavedOffersReceiver();
                        }
                    } else if (extras.containsKey("is_error")
                            && extras.getBoolean("is_error")) {
                        // An error broadcast with incentivio_code becomes a REST client error
                        // built from the code and message extras. One without a code, or a
                        // broadcast carrying neither a response nor an error flag, yields a
                        // RESULT_IS_EMPTY error.
                        if (extras.containsKey("incentivio_code")) {
                            IncentivioException incentivioException = new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                    extras.getString("incentivio_code")
                                    , extras.getString("incentivio_message"));

                            savedOffersListener.onGetSavedOffersError(incentivioException);
                            unregisterSavedOffersReceiver();
                        } else {
                            IncentivioException incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                    "No OffersSavedResponse", "OffersSavedResponse is not available");

                            savedOffersListener.onGetSavedOffersError(incentivioException);
                            unregisterSavedOffersReceiver();
                        }
                    } else {
                        IncentivioException incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "No OffersSavedResponse", "OffersSavedResponse is not available");

                        savedOffersListener.onGetSavedOffersError(incentivioException);
                        unregisterSavedOffersReceiver();
                    }

            }
            /**
             * Logic to receive Intents - end
             */
        }
    };

    /**
     * Set the getSavedOffersListener to receive response after getting saved offers from the server
     * <p><p>
     * Use {@link SavedOffersListener#onGetSavedOffersSuccess(OffersResponse)} && {@link SavedOffersListener#onGetSavedOffersError(IncentivioException)}
     * <p>
     * To Fetch the result from the server.
     *
     * @param savedOffersListener
     */
    public void setSavedOffersListener(SavedOffersListener savedOffersListener) {
        // The listener set when a result arrives is the one called, and getSavedOffers rejects
        // calls while none is set.
        this.savedOffersListener = savedOffersListener;
    }
}
