/*
 * Runs point requests for a bound client and hands each reply to the listener set for that kind of
 * request. A client binds, sets listeners, then calls a request method. That method checks its
 * input and listener, makes sure the one local broadcast receiver is registered, counts the
 * request as pending and starts a background service with the request in its extras. Replies
 * arrive as local broadcasts whose action names the request kind. The receiver turns each reply
 * into a success or error callback, lowers the pending count and unregisters itself once nothing
 * is pending.
 */
package com.ce.sdk.services.point;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.point.PointExternalIDIntentService;
import com.ce.sdk.core.services.point.PointIntentService;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class PointService extends Service {

    private static final String TAG = "PointService";

    /**
     * Each listener stays null until its setter runs. A request whose listener is null is refused
     * with an exception. A reply whose listener is null is dropped, though the pending count is
     * still lowered.
     */
    private PointBalanceListener pointBalanceListener = null;
    private PointHistoryListener pointHistoryListener = null;
    private PointSummaryListener pointSummaryListener = null;
    /**
     * Serves both the external ID and the loyalty card id requests, so both kinds of reply land on
     * this one listener.
     */
    private PointExternalIDServiceListener pointExternalIDServiceListener = null;


    /**
     * Built around this service instance in onCreate and returned from onBind, so clients reach
     * the request methods by binding.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Number of requests sent whose reply has not yet been handled, shared across all five request
     * kinds. The receiver is registered when this is zero or below and removed when a reply brings
     * it back to zero or below. Example: a balance request then a history request take it from 0
     * to 1 to 2 with one registration. The first reply brings it to 1 and the receiver stays; the
     * second brings it to 0 and the receiver is removed.
     */
    private int numberOfActionsRegistered = 0;


    /**
     * One receiver handles all five reply actions. A reply is matched by its action plus its
     * response key. A reply that has the key but a null value becomes a RESULT_IS_EMPTY error for
     * that listener.
     */
    private BroadcastReceiver pointServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no extras skips every branch below and goes to the final else.
            Bundle bundle = intent.getExtras();
            IncentivioException incentivioException;
            if (bundle != null) {
                // Each success branch needs both the action and its own response key. A reply of a
                // known action that lacks the key falls through to the is_error branch.
                if (intent.getAction().equals("com.incentivio.sdk.core.point.point_balance") && bundle.containsKey("point_balance_response")) {
                    PointBalanceResponse response = (PointBalanceResponse) bundle.get("point_balance_response");
                    if (response != null) {
                        if (pointBalanceListener != null) {
                            pointBalanceListener.onPointBalanceServiceSuccess(response);
                        }
                    } else {
                        if (pointBalanceListener != null) {
                            incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Point response is empty.");
                            pointBalanceListener.onPointBalanceServiceError(incentivioException);
                        }
                    }
                    // Lowered whether or not a listener was called, since this reply is handled
                    // either way.
                    numberOfActionsRegistered--;
                } else if (intent.getAction().equals("com.incentivio.sdk.core.point.point_history") && bundle.containsKey("point_history_response")) {
                    PointHistoryResponse pointHistoryResponse = (PointHistoryResponse) bundle.get("point_history_response");
                    if (pointHistoryResponse != null) {
                        if (pointHistoryListener != null) {
                            pointHistoryListener.onPointHistoryServiceSuccess(pointHistoryResponse);
                        }
                    } else {
                        if (pointHistoryListener != null) {
                            incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Point response is empty.");
                            pointHistoryListener.onPointHistoryServiceError(incentivioException);
                        }
                    }
                    numberOfActionsRegistered--;

                } else if (intent.getAction().equals("com.incentivio.sdk.core.point.point_external_id") && bundle.containsKey("point_external_id_response")) {
                    PointExternalIDResponse pointExternalIDResponse = (PointExternalIDResponse) bundle.get("point_external_id_response");

                    if (pointExternalIDResponse != null) {
                        if (pointExternalIDServiceListener != null) {
                            pointExternalIDServiceListener.onPointExternalIDServiceSuccess(pointExternalIDResponse);
                        }
                    } else {
                        if (pointExternalIDServiceListener != null) {
                            incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Point response is empty.");
                            pointExternalIDServiceListener.onPointExternalIDServiceError(incentivioException);
                        }
                    }
                    numberOfActionsRegistered--;
                } else if (intent.getAction().equals("com.incentivio.sdk.core.point.point_loyalty_card_id") && bundle.containsKey("point_loyalty_card_id_response")) {
                    // Loyalty card id replies carry a PointExternalIDResponse and go to the
                    // external ID listener, the same one used for external ID replies.
                    PointExternalIDResponse pointLoyaltyCardIdResponse = (PointExternalIDResponse) bundle.get("point_loyalty_card_id_response");

                    if (pointLoyaltyCardIdResponse != null) {
                        if (pointExternalIDServiceListener != null) {
                            pointExternalIDServiceListener.onPointExternalIDServiceSuccess(pointLoyaltyCardIdResponse);
                        }
                    } else {
                        if (pointExternalIDServiceListener != null) {
                            incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Point loyalty card id response is empty.");
                            pointExternalIDServiceListener.onPointExternalIDServiceError(incentivioException);
                        }
                    }
                    numberOfActionsRegistered--;

                } else if (intent.getAction().equals("com.incentivio.sdk.core.point.point_summary") && bundle.containsKey("point_summary_response")) {
                    PointSummaryResponse pointSummaryResponse = (PointSummaryResponse) bundle.get("point_summary_response");

                    if (pointSummaryResponse != null) {
                        if (pointSummaryListener != null) {
                            pointSummaryListener.pointSummarySuccess(pointSummaryResponse);
                        }
                    } else {
                        if (pointSummaryListener != null) {
                            incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Point response is empty.");
                            pointSummaryListener.pointSummaryError(incentivioException);
                        }
                    }
                    numberOfActionsRegistered--;
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // With a code present, the error is a REST client failure carrying the code
                    // and message from the broadcast. Without one, a generic RESULT_IS_EMPTY error
                    // is sent instead.
                    if (bundle.containsKey("incentivio_code")) {
                        incentivioException = new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
                        if (pointBalanceListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_balance")) {
                            pointBalanceListener.onPointBalanceServiceError(incentivioException);
                        }
                        if (pointHistoryListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_history")) {
                            pointHistoryListener.onPointHistoryServiceError(incentivioException);
                        }
                        if (pointExternalIDServiceListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_external_id")) {
                            pointExternalIDServiceListener.onPointExternalIDServiceError(incentivioException);
                        }
                        if (pointExternalIDServiceListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_loyalty_card_id")) {
                            pointExternalIDServiceListener.onPointExternalIDServiceError(incentivioException);
                        }
                        if (pointSummaryListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_summary")) {
                            pointSummaryListener.pointSummaryError(incentivioException);
                        }
                    } else {
                        incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No Point Response", "Point Response is not available.");
                        if (pointBalanceListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_balance")) {
                            pointBalanceListener.onPointBalanceServiceError(incentivioException);
                        }
                        if (pointHistoryListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_history")) {
                            pointHistoryListener.onPointHistoryServiceError(incentivioException);
                        }
                        if (pointExternalIDServiceListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_external_id")) {
                            pointExternalIDServiceListener.onPointExternalIDServiceError(incentivioException);
                        }
                        if (pointExternalIDServiceListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_loyalty_card_id")) {
                            pointExternalIDServiceListener.onPointExternalIDServiceError(incentivioException);
                        }
                        if (pointSummaryListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_summary")) {
                            pointSummaryListener.pointSummaryError(incentivioException);
                        }
                    }
                    // One decrement covers the whole error branch, since a broadcast has a single
                    // action and so at most one listener is called.
                    numberOfActionsRegistered--;
                }
            } else {
                // With no extras, only the balance and history listeners get an error. Replies for
                // the summary, external ID and loyalty card id actions still lower the count, but
                // no callback runs.
                incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Point response is empty.");
                if (pointBalanceListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_balance")) {
                    pointBalanceListener.onPointBalanceServiceError(incentivioException);
                }
                if (pointHistoryListener != null && intent.getAction().equals("com.incentivio.sdk.core.point.point_history")) {
                    pointHistoryListener.onPointHistoryServiceError(incentivioException);
                }
                numberOfActionsRegistered--;
            }
            //Unregister the broadcast receiver
            if (numberOfActionsRegistered <= 0) {
                // Removing the receiver here pairs with registerForActions, which registers again
                // only while the count is zero or below. The next request after all replies are in
                // therefore registers afresh.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(pointServiceBroadcastReceiver);
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance; onBind hands this same binder to every client that
        // binds.
        binder = new LocalBinder<PointService>(this);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver even if replies are still pending and resets the count. Replies
        // sent after this reach no listener of this instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pointServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /**
     * Registers the receiver for all the point replies when no request is pending; one
     * registration delivers each reply once.
     */
    private void registerForActions() {
        // Checked before the caller raises the count. The first pending request sees zero and
        // registers; later ones see a positive count and share that registration. The filter lists
        // all five reply actions so one receiver hears every kind.
        if (numberOfActionsRegistered <= 0) {
            IntentFilter filter = new IntentFilter("com.incentivio.sdk.core.point.point_balance");
            filter.addAction("com.incentivio.sdk.core.point.point_summary");
            filter.addAction("com.incentivio.sdk.core.point.point_history");
            filter.addAction("com.incentivio.sdk.core.point.point_external_id");
            filter.addAction("com.incentivio.sdk.core.point.point_loyalty_card_id");
            LocalBroadcastManager.getInstance(this).registerReceiver(pointServiceBroadcastReceiver, filter);
        }
    }

    /**
     * Service Life Cycle methods
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Replaces any earlier listener. A reply already pending goes to whichever listener is set
     * when it arrives, because the receiver reads the field at delivery time.
     */
    public void setPointBalanceListener(PointBalanceListener pointBalanceListener) {
        this.pointBalanceListener = pointBalanceListener;
    }

    public void setPointHistoryListener(PointHistoryListener pointHistoryListener) {
        this.pointHistoryListener = pointHistoryListener;
    }


    /**
     * Get Point Balance
     *
     * @throws IncentivioException
     */
    public void getPointBalance() throws IncentivioException {
        // The listener is checked before anything is registered or counted, so a refused call
        // leaves the receiver and the count untouched.
        if (pointBalanceListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "PointBalanceListener is null", "PointBalanceListener is not set.");
        }

        // Registering must come before the increment, because registerForActions only registers
        // while the count is zero or below. Swapping them would leave the first request with no
        // receiver. Both steps run before startService, so the receiver is in place before the
        // work that sends the reply begins.
        registerForActions();
        numberOfActionsRegistered++;

        // The request carries only a true flag under its key. Balance and summary requests both go
        // to PointIntentService and differ only by that key.
        startService(new Intent(this, PointIntentService.class).putExtra("point_balance_request_object", true));
    }

    /**
     * Get Point Summary
     *
     * @throws IncentivioException
     */
    public void getPointSummary() throws IncentivioException {
        if (pointSummaryListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "PointSummaryListener is null", "PointSummaryListener is not set.");
        }

        registerForActions();
        numberOfActionsRegistered++;

        startService(new Intent(this, PointIntentService.class).putExtra("point_summary_request_object", true));

    }

    /**
     * Get Point History for pointHistoryRequest object passed in.
     *
     * @param pointHistoryRequest
     * @throws IncentivioException
     */
    public void getPointHistory(PointHistoryRequest pointHistoryRequest) throws IncentivioException {
        // The request is checked before the listener, so a null request is reported as
        // PARAMETER_REQUIRED even when no listener is set.
        if (pointHistoryRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "PointHistoryRequest is null", "PointHistoryRequest parameter must be provided.");
        }

        if (pointHistoryListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "PointHistoryListener is null", "PointHistoryListener is not set.");
        }

        registerForActions();
        numberOfActionsRegistered++;

        // The request object itself goes into the extras, so its type must be one that Intent
        // extras accept.
        startService(new Intent(this, PointIntentService.class).putExtra("point_history_request_object", pointHistoryRequest));
    }

    /**
     * External ID
     *
     * @param pointExternalIDRequest
     * @throws IncentivioException
     */
    public void setExternalID(PointExternalIDRequest pointExternalIDRequest) throws IncentivioException {
        if (pointExternalIDRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "PointExternalIDRequest is null", "PointExternalIDRequest parameter must be provided.");
        }

        if (pointExternalIDServiceListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "PointExternalIDServiceListener is null", "PointExternalIDServiceListener is not set.");
        }

        registerForActions();

        numberOfActionsRegistered++;
        // External ID and loyalty card id requests go to PointExternalIDIntentService instead,
        // each under its own extra key.
        startService(new Intent(this, PointExternalIDIntentService.class).putExtra("point_external_id_request_object", pointExternalIDRequest));
    }

    /**
     * Uses the same checks and order as setExternalID. Its reply comes back under the loyalty card
     * id action but is handed to the external ID listener.
     */
    public void setLoyaltyCardId(PointLoyaltyCardIdRequest pointLoyaltyCardIdRequest) throws IncentivioException {
        if (pointLoyaltyCardIdRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "PointLoyaltyCardIdRequest is null", "PointLoyaltyCardIdRequest parameter must be provided.");
        }

        if (pointExternalIDServiceListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "PointExternalIDServiceListener is null", "PointExternalIDServiceListener is not set.");
        }

        registerForActions();
        numberOfActionsRegistered++;

        startService(new Intent(this, PointExternalIDIntentService.class).putExtra("point_loyalty_card_id_request_object", pointLoyaltyCardIdRequest));
    }

    /**
     * Both setExternalID and setLoyaltyCardId need this listener. Setting it to null makes both
     * refuse new requests.
     */
    public void setPointExternalIDServiceListener(PointExternalIDServiceListener pointExternalIDSrvcListener) {
        this.pointExternalIDServiceListener = pointExternalIDSrvcListener;
    }

    public void setPointSummaryListener(PointSummaryListener pointSummaryListener) {
        this.pointSummaryListener = pointSummaryListener;
    }
}
