/*
 * Runs as a bound Android service that starts background requests for app content, offers and
 * messages, then hands the results back to caller-supplied listeners. Each get method checks its
 * request and listener and registers one shared local-broadcast receiver. It then starts
 * AppContentIntentService with the request and a type code: 1 for content, 2 for offers, 3 for
 * messages. The receiver sends each result broadcast, by its action, to the matching listener, and
 * turns a missing, null or error payload into an exception callback. A counter of pending requests
 * keeps the receiver registered until their results arrive, and onDestroy removes the receiver and
 * resets the counter.
 */
package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcontent.AppContentIntentService;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class AppContentService extends Service{
    private static final String TAG = "AppContentService";

    /**
     * Counts requests still waiting for a result broadcast: registerForActions adds one, and each
     * handled action takes one away. When the count reaches zero or below, the receiver
     * unregisters itself. For example, two get calls give 2; the first result drops it to 1 and
     * the receiver stays, and the second drops it to 0 and the receiver is removed.
     */
    private int numberOfActionsRegistered = 0;

    /**
     * Created in onCreate and returned from onBind, so bound clients reach this service instance
     * through it.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Must be set with setAppContentListener before getAppContents, which throws when it is null;
     * the receiver checks it for null before each callback.
     */
    private AppContentListener appContentListener = null;

    private AppOffersListener appOffersListener = null;

    private AppMessagesListener appMessagesListener = null;

    /**
     * The receiver reads this field when a result arrives, so a new listener also gets results for
     * requests already in flight.
     */
    public void setAppMessagesListener(AppMessagesListener appMessagesListener) {
        this.appMessagesListener = appMessagesListener;
    }

    /**
     * Like the messages setter, it takes effect for any result delivered after the call, including
     * pending ones.
     */
    public void setAppOffersListener(AppOffersListener appOffersListener) {
        this.appOffersListener = appOffersListener;
    }

    /**
     * One receiver serves all three result actions, so the pending counter is shared across
     * content, offers and messages requests.
     */
    private BroadcastReceiver appContentServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Extras can be null, and each action branch needs a non-null bundle, so a broadcast
            // without extras falls to the last branch.
            Bundle bundle = intent.getExtras();

            // Content result: a present response key means success unless its value is null.
            // Otherwise an error flag carrying a code gives a REST-client exception, and anything
            // else gives a generic not-available error.
            if (intent.getAction().equals("com.ce.sdk.core.app.content.app_content_retrieve") && bundle != null) {
                if (bundle.containsKey("app_content_response")) {
                    // The stored value is cast to the response type, so a value of another type
                    // would throw ClassCastException here.
                    final AppContentResponse appContentResponse = (AppContentResponse) bundle.get("app_content_response");
                    if (appContentResponse != null) {
                        if (appContentListener != null) {
                            appContentListener.onAppContentServiceSuccess(appContentResponse);
                        }
                    } else {
                        if (appContentListener != null) {
                            appContentListener.onAppContentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "App content response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // When the error carries a code, the broadcast's code and message are passed
                    // through; without one the generic empty-result error is used instead.
                    if (bundle.containsKey("incentivio_code") && appContentListener != null) {
                        appContentListener.onAppContentServiceError(new IncentivioException(
                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            bundle.getString("incentivio_code"),
                            bundle.getString("incentivio_message"))
                        );
                    } else {
                        if (appContentListener != null) {
                            appContentListener.onAppContentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                        }
                    }
                } else {
                    if (appContentListener != null) {
                        appContentListener.onAppContentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                    }
                }
                // Counted down once per content result whatever the outcome, so a failed request
                // still releases its share of the registration.
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.content.app_offers_retrieve") && bundle != null) {
                if (bundle.containsKey("app_offers_response")) {
                    final AppOffersResponse appOffersResponse = (AppOffersResponse) bundle.get("app_offers_response");
                    if (appOffersResponse != null) {
                        if (appOffersListener != null) {
                            appOffersListener.onAppOffersServiceSuccess(appOffersResponse);
                        }
                    } else {
                        if (appOffersListener != null) {
                            appOffersListener.onAppOffersServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "App offer response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code") && appOffersListener != null) {
                        appOffersListener.onAppOffersServiceError(new IncentivioException(
                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            bundle.getString("incentivio_code"),
                            bundle.getString("incentivio_message"))
                        );
                    } else {
                        if (appOffersListener != null) {
                            appOffersListener.onAppOffersServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App offer Response", "App offer Response is not available."));
                        }
                    }
                } else {
                    if (appOffersListener != null) {
                        appOffersListener.onAppOffersServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App offer Response", "App offer Response is not available."));
                    }
                }
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.content.app_messages_retrieve") && bundle != null) {
                if (bundle.containsKey("app_messages_response")) {
                    final AppMessagesResponse appMessagesResponse = (AppMessagesResponse) bundle.get("app_messages_response");
                    if (appMessagesResponse != null) {
                        if (appMessagesListener != null) {
                            appMessagesListener.onAppMessagesServiceSuccess(appMessagesResponse);
                        }
                    } else {
                        if (appMessagesListener != null) {
                            appMessagesListener.onAppMessagesServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "App messages response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code") && appMessagesListener != null) {
                        appMessagesListener.onAppMessagesServiceError(new IncentivioException(
                            IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                            bundle.getString("incentivio_code"),
                            bundle.getString("incentivio_message"))
                        );
                    } else {
                        if (appMessagesListener != null) {
                            appMessagesListener.onAppMessagesServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App messages Response", "App messages Response is not available."));
                        }
                    }
                } else {
                    if (appMessagesListener != null) {
                        appMessagesListener.onAppMessagesServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App messages Response", "App messages Response is not available."));
                    }
                }
                numberOfActionsRegistered--;
            } else {

                // Reached for a missing bundle on any action; since the broadcast cannot be
                // matched to a request type, every set listener gets a not-available error and the
                // counter is left unchanged.
                if (appContentListener != null) {
                    appContentListener.onAppContentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                }
                if (appOffersListener != null) {
                    appOffersListener.onAppOffersServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App offer Response", "App offer Response is not available."));
                }

                if (appMessagesListener != null) {
                    appMessagesListener.onAppMessagesServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App messages Response", "App messages Response is not available."));
                }
            }

            // Unregisters once no request is pending; the next get call registers again through
            // registerForActions.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(appContentServiceBroadcastReceiver);
            }
        }
    };

    /**
     * Method to get App Content for given input request.
     *
     * @param appContentRequest Input request for getting App Content.
     * @throws IncentivioException
     */
    public void getAppContents(AppContentRequest appContentRequest,boolean isLoyaltyOfferKey) throws IncentivioException {
        // checking valid request
        if (appContentRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "AppContentRequest is null", "AppContentRequest parameter should be provided.");
        }

        // Both checks run before registration, so a rejected call leaves the pending counter
        // unchanged.
        if (appContentListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "AppContentListener is null", "AppContentListener is not set.");
        }

        // Registration has to happen before startService so the receiver is in place before the
        // background service can broadcast; it also raises the pending count.
        registerForActions();

        Intent appContentRequestIntent = new Intent(this, AppContentIntentService.class);
        appContentRequestIntent.putExtra("app_content_request_object", appContentRequest);
        // The loyalty flag travels next to the request for AppContentIntentService to read.
        appContentRequestIntent.putExtra("app_content_loyalty_offer_key", isLoyaltyOfferKey);

        // Type 1 selects content; getAppOffers sends 2 and getAppMessages sends 3, all to the same
        // intent service.
        appContentRequestIntent.putExtra("app_request_type", 1);
        // Returns at once; the result comes back later through the receiver.
        startService(appContentRequestIntent);
    }

    /**
     * Method to get Offers for given input request.
     *
     * @param appOffersRequest Input request for getting Offers.
     * @param isLoyaltyOfferKey if this key is set true, then its loyalty offers.
     * @throws IncentivioException
     */
    public void getAppOffers(AppContentRequest appOffersRequest,boolean isLoyaltyOfferKey) throws IncentivioException {
        // checking valid request
        if (appOffersRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "AppContentRequest is null", "AppContentRequest parameter should be provided.");
        }

        if (appOffersListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "AppOffersListener is null", "AppOffersListener is not set.");
        }

        // As in getAppContents, this registers and counts the request before the service is
        // started.
        registerForActions();

        Intent appContentRequestIntent = new Intent(this, AppContentIntentService.class);
        appContentRequestIntent.putExtra("app_content_request_object", appOffersRequest);
        appContentRequestIntent.putExtra("app_content_loyalty_offer_key",isLoyaltyOfferKey);
        // Type 2 marks this as an offers request for the intent service.
        appContentRequestIntent.putExtra("app_request_type", 2);
        startService(appContentRequestIntent);

    }

    /**
     * Method to get App messages for given input request.
     *
     * @param appMessagesRequest Input request for getting App Messages.
     * @throws IncentivioException
     */
    public void getAppMessages(AppContentRequest appMessagesRequest) throws IncentivioException {
        // checking valid request
        if (appMessagesRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "AppContentRequest is null", "AppContentRequest parameter should be provided.");
        }

        if (appMessagesListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "AppMessagesListener is null", "AppMessagesListener is not set.");
        }

        registerForActions();

        Intent appContentRequestIntent = new Intent(this, AppContentIntentService.class);
        appContentRequestIntent.putExtra("app_content_request_object", appMessagesRequest);
        // Messages requests carry no loyalty flag, only the request object and type 3.
        appContentRequestIntent.putExtra("app_request_type", 3);
        startService(appContentRequestIntent);

    }

    /**
     * Read by the receiver at delivery time, like the other listener setters.
     */
    public void setAppContentListener(AppContentListener appContentListener) {
        this.appContentListener = appContentListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Wraps this instance so in-process clients can call the get methods after binding.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregisters whatever the count and resets it to 0, so results broadcast after
        // destruction reach no listener and a later instance starts from a clean count.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appContentServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    private void registerForActions() {
        // Registers for all three actions only when nothing is pending. The reset to 0 clears any
        // negative value before the increment, so a count of -1 becomes 0 and then 1.
        if (numberOfActionsRegistered <= 0) {
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.app.content.app_content_retrieve");
            filter.addAction("com.ce.sdk.core.app.content.app_offers_retrieve");
            filter.addAction("com.ce.sdk.core.app.content.app_messages_retrieve");
            LocalBroadcastManager.getInstance(this).registerReceiver(appContentServiceBroadcastReceiver, filter);
            numberOfActionsRegistered = 0;
        }
        numberOfActionsRegistered++;
    }

}
