/*
 * Marks an offer as saved. The service overwrites the request's redeem status with
 * DISTRIBUTED_SAVED, hands the request to OfferStatusUpdateIntentService, and passes the broadcast
 * result to the OfferSaveStatusUpdateListener. setOfferSaveStatusUpdateListener must be called
 * before offerSaveStatusUpdate, which throws if no listener is set. The local broadcast receiver
 * is registered only while at least one call is waiting for a reply. A shared counter decides when
 * the receiver is registered and removed, and onDestroy removes the receiver and clears the
 * counter whatever is still pending.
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
 * This service calls OfferStatusUpdateIntentService to execute service call to backend.
 * Upon receiving the result, it calls appropriate OfferSaveStatusUpdateListener.
 * This service is used for becoming the redeem status as DISTRIBUTED_SAVED
 */
public class OfferSaveStatusUpdateService extends Service {
    private static final String TAG = OfferSaveStatusUpdateService.class.getSimpleName();

    /**
     * Created in onCreate and returned by onBind to every client that binds, so callers reach this
     * instance through it.
     */
    private LocalBinder<? extends Service> binder;
    private OfferSaveStatusUpdateListener offerSaveStatusUpdateListener = null;
    /**
     * Number of offerSaveStatusUpdate calls still waiting for a reply; the receiver is registered
     * while this is above zero.
     */
    private int numberOfActionsRegistered = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<Service>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
        // Cleared together with the unregistration so the counter never claims pending calls for a
        // receiver that is gone.
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /**
     * Called once per delivered result. The pre-decrement lowers the count first, and the receiver
     * is removed only when the count reaches zero, so replies to other pending calls still arrive.
     * Example: two calls make the count 2, the first reply brings it to 1 and the receiver stays,
     * the second brings it to 0 and the receiver is removed. The count is clamped to zero so it
     * never goes negative.
     */
    private void unregisterOfferStatusUpdateReceiver() {
        if (--numberOfActionsRegistered <= 0) {
            numberOfActionsRegistered = 0;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
        }
    }

    /**
     * Both checks come before the counter is touched, so a call rejected with IncentivioException
     * leaves the registration state unchanged.
     */
    public void offerSaveStatusUpdate(OfferStatusUpdateRequest request) throws IncentivioException {
        if (request == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        }

        if (offerSaveStatusUpdateListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        }

        // Post-increment means the test sees the old value, so only the call that moves the count
        // from 0 to 1 registers the receiver; later calls only raise the count.
        if (numberOfActionsRegistered++ <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(offerStatusUpdateServiceBroadcastReceiver,
                    new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update"));
        }

        // Any status the caller set is replaced; the receiver below accepts only replies carrying
        // this same status.
        request.setRedeemStatus("DISTRIBUTED_SAVED");

        // The backend call runs in the intent service, and its result returns asynchronously as a
        // broadcast on the action registered above.
        Intent intent = new Intent(this, OfferStatusUpdateIntentService.class);
        intent.putExtra("offersRequestObject", request);
        startService(intent);
    }

    /**
     * Other status updates can be broadcast on the same action, so replies whose redeem_status is
     * not DISTRIBUTED_SAVED, or that have no extras, are ignored and do not lower the counter.
     * Each reply that passes this filter ends in exactly one listener call followed by
     * unregisterOfferStatusUpdateReceiver.
     */
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (!intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_offer_status_update") || extras == null
                    || !"DISTRIBUTED_SAVED".equals(extras.getString("redeem_status"))) {
                return;
            }

                // A present offer_response means success; otherwise the error flags decide which
                // error the listener gets.
                OfferStatusUpdateResponse offerStatusUpdateResponse = (OfferStatusUpdateResponse) extras.get("offer_response");
                if (offerStatusUpdateResponse != null) {
                    try {
                        if (offerStatusUpdateResponse != null) {
                            offerSaveStatusUpdateListener.onOfferSaveStatusUpdateSuccess(offerStatusUpdateResponse);

                            unregisterOfferStatusUpdateReceiver();
                        } else {
                            offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Expired offers response is empty"));

                            unregisterOfferStatusUpdateReceiver();
                        }
                    } catch (Exception e) {
                        offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException("Error in Expired offers response", e));
                        unregisterOfferStatusUpdateReceiver();
                    }

                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    // A backend error that carries a code becomes a REST client exception with
                    // that code and message; without a code it is reported as RESULT_IS_EMPTY.
                    if (extras.containsKey("incentivio_code")) {
                        offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        unregisterOfferStatusUpdateReceiver();
                    } else {
                        offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                        unregisterOfferStatusUpdateReceiver();
                    }
                } else {
                    // A reply with neither a response nor an error flag is still reported as an
                    // error, so the caller hears back and the pending count drops.
                    offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                            "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                    unregisterOfferStatusUpdateReceiver();
                }
        }
    };

    /**
     * One listener serves every pending call, so replacing it sends the results of earlier calls
     * to the new listener.
     */
    public void setOfferSaveStatusUpdateListener(OfferSaveStatusUpdateListener offerSaveStatusUpdateListener) {
        this.offerSaveStatusUpdateListener = offerSaveStatusUpdateListener;
    }
}
