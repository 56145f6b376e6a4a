/*
 * Sends a request that marks an offer as DELETED and reports the result to an
 * OfferDeleteStatusUpdateListener. A bound client sets the listener and calls
 * offerDeleteStatusUpdate. That call validates its input, registers a local receiver for the first
 * pending request, stamps the redeem status and starts OfferStatusUpdateIntentService. The
 * receiver handles broadcasts on the shared status-update action only when their redeem_status
 * extra is DELETED. Each handled broadcast yields a success or error callback and releases one
 * pending request, and the receiver unregisters when none remain.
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

import com.ce.sdk.core.services.offers.OfferStatusUpdateIntentService;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Call {@link #offerDeleteStatusUpdate(OfferStatusUpdateRequest)} to initiate update the status of user deleted offer.
 * Call the {@link #setOfferDeleteStatusUpdateListener(OfferDeleteStatusUpdateListener)} to get a callback with server response.
 * <p>
 * If there is no {@link OfferDeleteStatusUpdateListener} listener instance found when server response is received
 * you will miss the server response
 */
public class OfferDeleteStatusUpdateService extends Service {

    private static final String TAG = "OfferDeleteStatusUpdateService";

    /**
     * Must be non-null when offerDeleteStatusUpdate is called. Results go to whichever listener is
     * set when the broadcast arrives.
     */
    private OfferDeleteStatusUpdateListener offerDeleteStatusUpdateListener = null;

    private LocalBinder<? extends Service> binder;

    /**
     * Pending requests awaiting a DELETED result; the receiver stays registered while this is
     * above zero. Example: three calls take it to 3, and only the third handled result brings it
     * to 0 and unregisters.
     */
    private int numberOfActionsRegistered = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // One binder per service instance, returned to every client that binds.
        binder = new LocalBinder<Service>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Tears down the receiver and forgets pending requests, so results arriving after
        // destruction reach no listener.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    private void unregisterOfferStatusUpdateReceiver() {
        // Tests the decremented value so only the last pending result unregisters. The reset to 0
        // keeps the count from dropping below zero.
        if (--numberOfActionsRegistered <= 0) {
            numberOfActionsRegistered = 0;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
        }
    }

    /**
     * <pre>
     * Requesting to update the status of user deleted offers.
     *
     * Parameters:
     * {@link OfferStatusUpdateRequest}
     *
     * Errors:
     * code 1000 if {@link OfferStatusUpdateRequest} object is null,
     * code 1002 if no {@link OfferDeleteStatusUpdateListener} is set.
     * </pre>
     *
     * @param offerStatusUpdateRequest the status update request
     *                                 - Use the {@link #setOfferDeleteStatusUpdateListener(OfferDeleteStatusUpdateListener)} to set event listener to get callback for offers response when there is a success/failure
     */
    public void offerDeleteStatusUpdate(OfferStatusUpdateRequest offerStatusUpdateRequest) throws IncentivioException {
        // Validation comes before registration, so a rejected call changes no state.
        if (offerStatusUpdateRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        }

        if (offerDeleteStatusUpdateListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        }

        // Only the call that finds the count at 0 registers. Doing so before startService puts the
        // receiver in place before the worker runs.
        if (numberOfActionsRegistered++ <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(offerStatusUpdateServiceBroadcastReceiver,
                    new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update"));
        }

        // Replaces any status on the caller's request. The receiver later matches this same string
        // in the redeem_status extra.
        offerStatusUpdateRequest.setRedeemStatus("DELETED");

        // Uses the same worker and extra key as OfferRedeemStatusUpdateService; only the status
        // set above tells the two requests apart.
        OfferDeleteStatusUpdateService.this.startService(new Intent(OfferDeleteStatusUpdateService.this, OfferStatusUpdateIntentService.class)
                .putExtra("offersRequestObject", offerStatusUpdateRequest));
    }

    /**
     * Listens on the same action as OfferRedeemStatusUpdateService, so both receivers can see one
     * broadcast. The redeem_status check keeps each service to its own results.
     */
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * Logic to receive Intents - Start
             */
            Bundle extras = intent.getExtras();
            // A broadcast with no extras, or with a redeem_status other than DELETED, is skipped
            // without touching the count, so this service's pending request stays open.
            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_offer_status_update")
                    && extras != null && "DELETED".equals(extras.getString("redeem_status"))) {


                    // A response object in the extras counts as success even if is_error is also
                    // set.
                    OfferStatusUpdateResponse offersExpiredResponse = (OfferStatusUpdateResponse) extras.get("offer_response");

                    if (offersExpiredResponse != null) {

                        try {

                            if (offersExpiredResponse == null) {
                                IncentivioException incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                        "Empty Response", "Expired offers response is empty");
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(incentivioException);
                                unregisterOfferStatusUpdateReceiver();
                            } else {
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateSuccess(offersExpiredResponse);
                                unregisterOfferStatusUpdateReceiver();
                            }

                        } catch (Exception e) {
                            // Reached when the success callback throws. That exception is wrapped
                            // and passed to the error callback, and the pending request is still
                            // released.
                            IncentivioException incentivioException = new IncentivioException("Error in Expired offers response", e);

                            offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(incentivioException);
                            unregisterOfferStatusUpdateReceiver();
                        }
                    } else if (extras.containsKey("is_error")
                            && extras.getBoolean("is_error")) {
                        // An error with incentivio_code becomes a REST client error built from the
                        // code and message extras. An error without a code, or neither a response
                        // nor an error flag, becomes a RESULT_IS_EMPTY error.
                        if (extras.containsKey("incentivio_code")) {
                            IncentivioException incentivioException = new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                    extras.getString("incentivio_code")
                                    , extras.getString("incentivio_message"));

                            offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(incentivioException);
                            unregisterOfferStatusUpdateReceiver();
                        } else {
                            IncentivioException incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                    "No OffersExpiredResponse", "OffersExpiredResponse is not available");

                            offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(incentivioException);
                            unregisterOfferStatusUpdateReceiver();
                        }
                    } else {
                        IncentivioException incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "No OffersExpiredResponse", "OffersExpiredResponse is not available");

                        offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(incentivioException);
                        unregisterOfferStatusUpdateReceiver();
                    }

            }
            /**
             * Logic to receive Intents - end
             */
        }
    };

    /**
     * Set the OfferDeleteStatusUpdateListener to receive response after updating the offer status to the server
     * <p><p>
     * Use {@link OfferDeleteStatusUpdateListener#onOfferDeleteStatusUpdateSuccess(OfferStatusUpdateResponse)} && {@link OfferDeleteStatusUpdateListener#onOfferDeleteStatusUpdateError(IncentivioException)}  <p><p>
     * To fetch the result from the server
     *
     * @param offerDeleteStatusUpdateListener
     */
    public void setOfferDeleteStatusUpdateListener(OfferDeleteStatusUpdateListener offerDeleteStatusUpdateListener) {
        // Replacing the listener while requests are pending sends their results to the new
        // listener.
        this.offerDeleteStatusUpdateListener = offerDeleteStatusUpdateListener;
    }
}
