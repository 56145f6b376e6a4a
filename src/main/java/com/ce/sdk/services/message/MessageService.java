/*
 * Bound service that asks a background intent service for new messages, read messages, one
 * message's details or a status change, and routes each broadcast reply to the listener for that
 * kind of request. Each request method sets an intent action that selects the operation. Most also
 * register the shared receiver for the matching reply action and increase a counter of outstanding
 * replies. The receiver picks the listener by reply action, decrements the counter and unregisters
 * itself at zero. Listeners must be set before the related call.
 */
package com.ce.sdk.services.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.message.MessagesIntentService;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.domain.message.MessageStatusRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Service for loading new and read messages, message details and updating message status.
 */
public class MessageService extends Service {

    private static final String TAG = MessageService.class.getSimpleName();
    private LocalBinder<? extends Service> binder;
    private NewMessageRetrieveListener newMessagesListener = null;
    private ReadMessageRetrieveListener readMessagesListener = null;
    private MessageStatusUpdateListener messageStatusListener = null;
    private MessageDetailRetrieveListener messageDetailRetrieveListener = null;
    /**
     * Outstanding replies awaited by messageReceiver; at zero or below the receiver unregisters.
     */
    private int numberOfActionsRegistered = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Validates before registering, so a thrown exception leaves no registration or count behind.
     * Results arrive through onSuccessNewMessages or onErrorNewMessagesLoading.
     */
    public void loadNewMessages(MessageRequest request) throws IncentivioException {

        if (request == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "MessageRequest is null", "MessageRequest parameter should be provided");
        } else if (newMessagesListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "MessageRetrieveListner is null", "MessageRetrieveListner is no set");
        }

        // The same receiver is registered with a separate filter per request type, so one receiver
        // serves every pending kind; unregistering it later drops all of its filters at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.new"));
        numberOfActionsRegistered++;

        // The request is sent under the "messages" extra for the intent service to read.
        Intent intent = new Intent(this, MessagesIntentService.class).putExtra("messages", request);
        intent.setAction("messages.new");
        startService(intent);
    }

    /**
     * serviceAction is both the intent action and the switch for waiting on a reply; it must be
     * non-null because equalsIgnoreCase is called on it. spuUserSessionId is passed through
     * without a check.
     */
    public void updateMessageStatus(String spuUserSessionId, String merchantId, MessageStatusRequest request, String serviceAction) throws IncentivioException {

        if (merchantId == null || request == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "merchantId or messageId params should not be empty", "MessageRequest parameter should be provided");
        } else if (messageStatusListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "statusListner is null", "MessageRetrieveListner is no set");
        }
        Intent intent = new Intent(this, MessagesIntentService.class);
        intent.putExtra("message.id", request);
        intent.putExtra("message.merchant.id", merchantId);
        intent.putExtra("user.id", spuUserSessionId);
        // Only the delete action waits for a status response
        if (serviceAction.equalsIgnoreCase("messages.mark.delete")) {
            // Other actions leave the receiver and counter untouched.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.status"));
            numberOfActionsRegistered++;
        }
        intent.setAction(serviceAction);
        startService(intent);
    }



    /**
     * Performs no validation; the detail listener must be set before the reply arrives, which goes
     * to onMessageDetailSuccess or onMessageDetailError.
     */
    public void getMessageDetails(String messageId) throws IncentivioException {

        Intent intent = new Intent(this, MessagesIntentService.class);
        intent.putExtra("message.id", messageId);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.details"));
        numberOfActionsRegistered++;
        intent.setAction("messages.details");
        startService(intent);
    }

    /**
     * Mirror of loadNewMessages for read messages, using the read reply action and the read
     * listener.
     */
    public void loadReadMessages(MessageRequest request) throws IncentivioException {

        if (request == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "MessageRequest is null", "MessageRequest parameter should be provided");
        } else if (readMessagesListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "MessageRetrieveListner is null", "MessageRetrieveListner is no set");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.incentivio.sdk.core.messages.read"));
        numberOfActionsRegistered++;

        Intent intent = new Intent(this, MessagesIntentService.class).putExtra("messages", request);
        intent.setAction("messages.read");
        startService(intent);
    }

    public void setNewMessagesListener(NewMessageRetrieveListener listener) {
        this.newMessagesListener = listener;
    }

    public void setReadMessagesListener(ReadMessageRetrieveListener listener) {
        this.readMessagesListener = listener;
    }

    public void setMessageDetailRetrieveListener(MessageDetailRetrieveListener listener) {
        this.messageDetailRetrieveListener = listener;
    }

    public void setMessageStatusListener(MessageStatusUpdateListener listener) {
        this.messageStatusListener = listener;
    }

    /**
     * Picks the listener by reply action: details and read go to their own listeners, and any
     * other action, the status action included, goes to the new-messages listener if one is set.
     */
    private void notifyError(String action, IncentivioException exception) {
        if ("com.incentivio.sdk.core.messages.details".equalsIgnoreCase(action)) {
            messageDetailRetrieveListener.onMessageDetailError(exception);
        } else if ("com.incentivio.sdk.core.messages.read".equalsIgnoreCase(action)) {
            readMessagesListener.onErrorReadMessagesLoading(exception);
        } else if (newMessagesListener != null) {
            newMessagesListener.onErrorNewMessagesLoading(exception);
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Success path: the "response" extra is cast to the type that matches the reply
                // action.
                if (bundle.containsKey("response")) {
                    if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.new")) {

                        MessageResponse response = (MessageResponse) bundle.get("response");
                        // A null response under a present key is reported as an empty-result
                        // error; either outcome settles the request.
                        if (response == null) {
                            newMessagesListener.onErrorNewMessagesLoading(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Sign in response is empty"));
                            numberOfActionsRegistered--;
                        } else {
                            newMessagesListener.onSuccessNewMessages(response);
                            numberOfActionsRegistered--;
                        }

                    } else if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.details")) {

                        MessageDetailResponse response = (MessageDetailResponse) bundle.get("response");
                        if (response == null) {
                            messageDetailRetrieveListener.onMessageDetailError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Sign in response is empty"));
                            numberOfActionsRegistered--;
                        } else {
                            messageDetailRetrieveListener.onMessageDetailSuccess(response);
                            numberOfActionsRegistered--;
                        }

                    } else if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.status")) {
                        MessageStatusUpdateResponse response = (MessageStatusUpdateResponse) bundle.get("response");
                        // A null status response produces no callback and leaves the counter
                        // unchanged.
                        if (response != null) {
                            messageStatusListener.onSuccessStatusUpdate(response);
                            numberOfActionsRegistered--;
                        }
                    } else if (intent.getAction().equalsIgnoreCase("com.incentivio.sdk.core.messages.read")) {

                        MessageResponse response = (MessageResponse) bundle.get("response");
                        if (response == null) {
                            readMessagesListener.onErrorReadMessagesLoading(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Sign in response is empty"));
                            numberOfActionsRegistered--;
                        } else {
                            readMessagesListener.onSuccessReadMessages(response);
                            numberOfActionsRegistered--;
                        }

                    }

                    // Unregister once no replies remain. Example: with new and read pending the
                    // counter is 2, and only the second reply unregisters.
                    if (numberOfActionsRegistered <= 0) {
                        Log.v(TAG, "Number of registers:" + numberOfActionsRegistered);
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // The REST code key marks a server error with its code and message; otherwise
                    // a generic empty-result error is built, and notifyError chooses the listener.
                    if (bundle.containsKey("incentivio_code")) {

                        notifyError(intent.getAction(), new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        notifyError(intent.getAction(), new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No SignInResponse", "SignInResponse is not available"));
                    }
                    numberOfActionsRegistered--;
                    if (numberOfActionsRegistered <= 0) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
                    }
                } else {
                    // Extras with neither key go to the new-messages listener, and the receiver is
                    // unregistered at once without touching the counter, ending every pending
                    // wait.
                    newMessagesListener.onErrorNewMessagesLoading(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No SignInResponse", "SignInResponse is not available"));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
                }
            }
        }
    };
}
