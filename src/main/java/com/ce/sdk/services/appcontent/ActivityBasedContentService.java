/*
 * Fetches three kinds of activity-based data (contents, offers and messages) and routes each reply
 * to its own listener. Each get method validates its request and listener, registers the shared
 * receiver if nothing is pending, and counts the request. It then sends the request to
 * ActivityBasedContentIntentService with an action naming the kind: contents go as
 * JobIntentService work, offers and messages through startService. One receiver listens for all
 * three reply actions and picks the listener by reply action. One counter across all kinds decides
 * when the receiver is removed.
 */
package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcontent.ActivityBasedContentIntentService;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedMessagesResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * This service retrieves activity based contents, offers and messages.
 */
public class ActivityBasedContentService
        extends Service {
    private static final String TAG = "ActivityBasedContentService";
    /**
     * Number of pending requests; the receiver is unregistered once it drops to zero.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * The LocalBinder instance to get the Service Instance.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * Listener to receive the callback from the {@link ActivityBasedContentService} methods.
     */
    private ActivityBasedContentListener activityBasedContentListener = null;

    /**
     * Receives offer replies; null until setActivityBasedOffersListener is called, and
     * getActivityBasedOffers refuses to run while it is null.
     */
    private ActivityBasedOffersListener activityBasedOffersListener = null;

    /**
     * Receives message replies; getActivityBasedMessages refuses to run while it is null, and
     * replies arriving while it is null are dropped.
     */
    private ActivityBasedMessagesListener activityBasedMessagesListener = null;


    /**
     * The Broadcast Receiver which will get the broadcast when provide request is finished.
     */
    private BroadcastReceiver activityBasedContentServiceBroadcastReceiver =
            new BroadcastReceiver() {
                // Dispatches one reply broadcast by its action to the listener of that kind. Each
                // matched branch reports success or an error through its own listener, when set,
                // and retires one pending request. Anything else is reported to the content
                // listener as an error without retiring a request.
                @Override
                public void onReceive(Context context,
                                      Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // The filter from registerForActions admits only the three reply actions, and
                    // LocalBroadcastManager matches broadcasts by action. So every intent reaching
                    // here carries one of them, and the final else is reached by replies without
                    // extras.
                    String intentAction = intent.getAction();

                    // Every branch needs a non-null bundle as well as the action. An offers or
                    // messages reply without extras therefore falls to the final else and goes to
                    // the content listener, not to its own.
                    if ((intentAction.equals("com.ce.sdk.core.app.content.activity_based_content_retrieve"))
                            && (bundle != null)) {
                        // Within each kind the response key outranks the error flag: a present key
                        // gives success, or an empty-response error when its value is null, and
                        // is_error is not read.
                        if (bundle.containsKey("activity_based_content_response")) {
                            ActivityBasedContentResponse activityBasedContentResponse =
                                    (ActivityBasedContentResponse) bundle.get(
                                            "activity_based_content_response");

                            // A present key with a null value is treated as an empty result and
                            // reported as RESULT_IS_EMPTY, not as success.
                            if (activityBasedContentResponse != null) {
                                if (activityBasedContentListener != null) {
                                    activityBasedContentListener.onActivityBasedContentServiceSuccess(activityBasedContentResponse);
                                }
                            } else {
                                if (activityBasedContentListener != null) {
                                    activityBasedContentListener.onActivityBasedContentServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "Empty Response",
                                                    "App content response is empty."));
                                }
                            }
                        } else {
                            // With no response key, only is_error set to true plus an
                            // incentivio_code produces a REST client error; every other
                            // combination produces the not-available error.
                            if (bundle.containsKey("is_error") &&
                                    bundle.getBoolean("is_error")) {
                                // The code key alone decides between the REST client error and the
                                // generic one; a missing incentivio_message is read as null.
                                if (bundle.containsKey("incentivio_code")) {
                                    if (activityBasedContentListener != null) {
                                        activityBasedContentListener.onActivityBasedContentServiceError(
                                                new IncentivioException(
                                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                    }
                                } else {
                                    if (activityBasedContentListener != null) {
                                        activityBasedContentListener.onActivityBasedContentServiceError(
                                                new IncentivioException(
                                                        IncentivioException.RESULT_IS_EMPTY,
                                                        "No App Content Response",
                                                        "App content Response is not available."));
                                    }
                                }
                            } else {
                                if (activityBasedContentListener != null) {
                                    activityBasedContentListener.onActivityBasedContentServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "No App Content Response",
                                                    "App content Response is not available."));
                                }
                            }
                        }
                        // Retires the content request whatever the outcome, as the offers and
                        // messages branches do for theirs.
                        numberOfActionsRegistered--;
                    } else if ((intentAction.equals("com.ce.sdk.core.app.content.activity_based_offers_retrieve"))
                            && (bundle != null)) {
                        // Offers replies follow the content branch step for step, with offer keys,
                        // offer texts and activityBasedOffersListener.
                        if (bundle.containsKey("activity_based_offers_response")) {
                            ActivityBasedOffersResponse activityBasedOffersResponse =
                                    (ActivityBasedOffersResponse) bundle.get(
                                            "activity_based_offers_response");

                            if (activityBasedOffersResponse != null) {
                                if (activityBasedOffersListener != null) {
                                    activityBasedOffersListener.onActivityBasedOffersServiceSuccess(activityBasedOffersResponse);
                                }
                            } else {
                                if (activityBasedOffersListener != null) {
                                    activityBasedOffersListener.onActivityBasedOffersServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "Empty Response",
                                                    "App offer response is empty."));
                                }
                            }
                        } else {
                            if (bundle.containsKey("is_error") &&
                                    bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    if (activityBasedOffersListener != null) {
                                        activityBasedOffersListener.onActivityBasedOffersServiceError(
                                                new IncentivioException(
                                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                    }
                                } else {
                                    if (activityBasedOffersListener != null) {
                                        activityBasedOffersListener.onActivityBasedOffersServiceError(
                                                new IncentivioException(
                                                        IncentivioException.RESULT_IS_EMPTY,
                                                        "No App offer Response",
                                                        "App offer Response is not available."));
                                    }
                                }
                            } else {
                                if (activityBasedOffersListener != null) {
                                    activityBasedOffersListener.onActivityBasedOffersServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "No App offer Response",
                                                    "App offer Response is not available."));
                                }
                            }
                        }
                        // One counter covers all three kinds. Example: a content and an offers
                        // request pending give 2. If the offers reply arrives first the count
                        // drops to 1, and the receiver stays registered until the content reply
                        // brings it to 0.
                        numberOfActionsRegistered--;
                    } else if ((intentAction.equals("com.ce.sdk.core.app.content.activity_based_messages_retrieve"))
                            && (bundle != null)) {
                        // Messages replies follow the same steps with message keys, message texts
                        // and activityBasedMessagesListener.
                        if (bundle.containsKey("activity_based_messages_response")) {
                            ActivityBasedMessagesResponse activityBasedMessagesResponse =
                                    (ActivityBasedMessagesResponse) bundle.get(
                                            "activity_based_messages_response");

                            // As for contents, a null value under a present key becomes an
                            // empty-response error naming messages.
                            if (activityBasedMessagesResponse != null) {
                                if (activityBasedMessagesListener != null) {
                                    activityBasedMessagesListener.onActivityBasedMessagesServiceSuccess(activityBasedMessagesResponse);
                                }
                            } else {
                                if (activityBasedMessagesListener != null) {
                                    activityBasedMessagesListener.onActivityBasedMessagesServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "Empty Response",
                                                    "App messages response is empty."));
                                }
                            }
                        } else {
                            if (bundle.containsKey("is_error") &&
                                    bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    if (activityBasedMessagesListener != null) {
                                        activityBasedMessagesListener.onActivityBasedMessagesServiceError(
                                                new IncentivioException(
                                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                    }
                                } else {
                                    if (activityBasedMessagesListener != null) {
                                        activityBasedMessagesListener.onActivityBasedMessagesServiceError(
                                                new IncentivioException(
                                                        IncentivioException.RESULT_IS_EMPTY,
                                                        "No App messages Response",
                                                        "App messages Response is not available."));
                                    }
                                }
                            } else {
                                if (activityBasedMessagesListener != null) {
                                    activityBasedMessagesListener.onActivityBasedMessagesServiceError(
                                            new IncentivioException(
                                                    IncentivioException.RESULT_IS_EMPTY,
                                                    "No App messages Response",
                                                    "App messages Response is not available."));
                                }
                            }
                        }
                        numberOfActionsRegistered--;
                    } else {
                        // Replies without extras always go to the content listener, whatever kind
                        // of request was pending, and the count is left unchanged.
                        if (activityBasedContentListener != null) {
                            activityBasedContentListener.onActivityBasedContentServiceError(
                                    new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "No App Content Response",
                                            "App content Response is not available."));
                        }
                    }
                    // Checked after every broadcast. At zero or below the receiver is removed, and
                    // the next get call re-registers it through registerForActions.
                    if (numberOfActionsRegistered <= 0) {
                        LocalBroadcastManager.getInstance(context)
                                             .unregisterReceiver(
                                                     activityBasedContentServiceBroadcastReceiver);
                    }
                }
            };

    /**
     * The receiver reads this field when each messages reply is delivered, so replacing the
     * listener changes where pending message replies go.
     */
    public void setActivityBasedMessagesListener(ActivityBasedMessagesListener activityBasedMessagesListener) {
        this.activityBasedMessagesListener = activityBasedMessagesListener;
    }

    /**
     * Same for offers: the field is read when each offers reply arrives, not when the request is
     * made.
     */
    public void setActivityBasedOffersListener(ActivityBasedOffersListener activityBasedOffersListener) {
        this.activityBasedOffersListener = activityBasedOffersListener;
    }

    /**
     * <p>Method used to retrieve activity based content.</p>
     *
     * @param activityBasedContentRequest The activityBasedContentRequest class object represents the details required to retrieve activity based content.
     * @throws IncentivioException if any problem occurs (Eg. if the listener is not set, if request is null).
     */
    public void getActivityBasedContents(ActivityBasedContentRequest activityBasedContentRequest)
            throws IncentivioException {
        // The request is checked before the listener, so with both missing the caller gets
        // PARAMETER_REQUIRED.
        if (activityBasedContentRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "ActivityBasedContentRequest is null",
                    "ActivityBasedContentRequest parameter should be provided.");
        } else {
            // Only the content listener is required here; the offers and messages listeners may
            // remain unset.
            if (activityBasedContentListener == null) {
                throw new IncentivioException(
                        IncentivioException.LISTENER_NOT_AVAILABLE,
                        "ActivityBasedContentListener is null",
                        "ActivityBasedContentListener is not set.");
            } else {
                // registerForActions must run before the increment, because it registers only
                // while the counter shows nothing pending. Reversing them would skip registration
                // on the first request, and its reply would not be received.
                registerForActions();
                numberOfActionsRegistered++;
                // A new intent per call carries the request under the extra key that all three
                // kinds share.
                Intent clientConfigurationServiceSyntheticIntent =
                        new Intent(ActivityBasedContentService.this,
                                   ActivityBasedContentIntentService.class);
                clientConfigurationServiceSyntheticIntent.putExtra(
                        "activity_based_content_request_object",
                        activityBasedContentRequest);
                // The action is the only field that differs between the three request kinds, since
                // all use the same worker class and extra key.
                clientConfigurationServiceSyntheticIntent.setAction("com.ce.sdk.core.app.content.action.activity_based_content_retrieve");
                // Content requests are queued as JobIntentService work with job id 1000;
                // JobIntentService requires every enqueue for one service class to use the same
                // id.
                JobIntentService.enqueueWork(this, ActivityBasedContentIntentService.class,
                        1000, clientConfigurationServiceSyntheticIntent);
            }
        }
    }

    public void getActivityBasedOffers(ActivityBasedContentRequest activityBasedContentRequest)
            throws IncentivioException {
        // Same validation order as getActivityBasedContents, but only the offers listener is
        // required; the content listener may be unset.
        if (activityBasedContentRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "ActivityBasedContentRequest is null",
                    "ActivityBasedContentRequest parameter should be provided.");
        } else {
            if (activityBasedOffersListener == null) {
                throw new IncentivioException(
                        IncentivioException.LISTENER_NOT_AVAILABLE,
                        "ActivityBasedOfferListener is null",
                        "ActivityBasedOfferListener is not set.");
            } else {
                // Same register-then-count order as for contents, sharing the one counter.
                registerForActions();
                numberOfActionsRegistered++;


                Intent clientConfigurationServiceSyntheticIntent =
                        new Intent(ActivityBasedContentService.this,
                                   ActivityBasedContentIntentService.class);
                clientConfigurationServiceSyntheticIntent.putExtra(
                        "activity_based_content_request_object",
                        activityBasedContentRequest);
                clientConfigurationServiceSyntheticIntent.setAction("com.ce.sdk.core.app.content.action.activity_based_offers_retrieve");
                // Unlike contents, offers are started with startService rather than enqueued as
                // job work; either way this method returns before the reply.
                startService(clientConfigurationServiceSyntheticIntent);
            }
        }
    }

    public void getActivityBasedMessages(ActivityBasedContentRequest activityBasedContentRequest)
            throws IncentivioException {
        // Messages take the same request type as contents and offers and need only the messages
        // listener.
        if (activityBasedContentRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "ActivityBasedContentRequest is null",
                    "ActivityBasedContentRequest parameter should be provided.");
        } else {
            if (activityBasedMessagesListener == null) {
                throw new IncentivioException(
                        IncentivioException.LISTENER_NOT_AVAILABLE,
                        "ActivityBasedMessagesListener is null",
                        "ActivityBasedMessagesListener is not set.");
            } else {
                // Shares the counter with contents and offers; a messages request made while
                // others are pending does not register again.
                registerForActions();
                numberOfActionsRegistered++;


                Intent clientConfigurationServiceSyntheticIntent =
                        new Intent(ActivityBasedContentService.this,
                                   ActivityBasedContentIntentService.class);
                clientConfigurationServiceSyntheticIntent.putExtra(
                        "activity_based_content_request_object",
                        activityBasedContentRequest);
                // Differs from getActivityBasedOffers only in this action and in the listener
                // checked above.
                clientConfigurationServiceSyntheticIntent.setAction("com.ce.sdk.core.app.content.action.activity_based_messages_retrieve");
                startService(clientConfigurationServiceSyntheticIntent);
            }
        }
    }

    /**
     * Method used to sets the listeners.
     *
     * @param activityBasedContentListener
     *         <p>The activityBasedContentListener parameter used to receive the callback for requests</p>
     */
    public void setActivityBasedContentListener(ActivityBasedContentListener activityBasedContentListener) {
        // Only getActivityBasedContents requires this listener, but the receiver also reports
        // replies without extras of any kind to it.
        this.activityBasedContentListener = activityBasedContentListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once and returned by onBind to each binding client.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Drops the receiver even with requests pending, so their replies are not delivered.
        // Resetting the counter lets registerForActions register again if requests are made later.
        LocalBroadcastManager.getInstance(this)
                             .unregisterReceiver(activityBasedContentServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    /**
     * Registers the receiver for all three replies when no request is pending; one registration
     * delivers each reply once.
     */
    private void registerForActions() {
        // The filter is built fresh each time and lists all three reply actions, so a receiver
        // registered for a contents request also catches offers and messages replies.
        if (numberOfActionsRegistered <= 0) {
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.app.content.activity_based_content_retrieve");
            filter.addAction("com.ce.sdk.core.app.content.activity_based_offers_retrieve");
            filter.addAction("com.ce.sdk.core.app.content.activity_based_messages_retrieve");
            // Uses the service's own context; LocalBroadcastManager resolves it to one
            // process-wide instance, the same one onReceive and onDestroy use for unregistering.
            LocalBroadcastManager.getInstance(ActivityBasedContentService.this)
                                 .registerReceiver(activityBasedContentServiceBroadcastReceiver, filter);
        }
    }
}
