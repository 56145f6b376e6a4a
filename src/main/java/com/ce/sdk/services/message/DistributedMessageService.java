/*
 * Bound service that forwards two kinds of request, fetching a distributed message and updating a
 * distributed message's status, to a background intent service and routes the broadcast replies to
 * two separate listeners. Each request method validates its input, registers the shared local
 * receiver when nothing is pending, increments a pending-request counter and starts the intent
 * service. The receiver decrements that counter once per reply and unregisters itself when it
 * reaches zero, so it is registered only while requests are outstanding. The matching listener
 * must be set before each request method is called.
 */
package com.ce.sdk.services.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.message.DistributedMessageIntentService;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * {@link DistributedMessageService} retrieves distributed messages and updates their status,
 * reporting the results to the registered listeners.
 */
public class DistributedMessageService extends Service {

    private static final String TAG = DistributedMessageService.class.getSimpleName();

    /**
     * Requests still awaiting a broadcast reply; zero means the receiver is not registered.
     * Example: two calls give 2, the first reply drops it to 1, the second to 0 and unregisters.
     */
    private int numberOfActionsRegistered = 0;

    private LocalBinder<? extends Service> binder;
    private DistributedMessageListener distributedMessageListener = null;
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and returned to each bind.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedMessageServiceBroadcastReceiver);
        // Reset so registerBroadcastReceiver sees no outstanding requests.
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }

    public void setDistributedMessageUpdateStatusListener(DistributedMessageUpdateStatusListener listener) {
        this.distributedMessageUpdateStatusListener = listener;
    }

    /**
     * Both checks run before any registration, so a thrown exception leaves the counter and
     * receiver unchanged. The result arrives later through onDistributedMessageServiceSuccess or
     * onDistributedMessageServiceError.
     */
    public void getDistributedMessage(DistributedMessageRequest distributedMessageRequest) throws IncentivioException {

        if (distributedMessageRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "distributedMessageRequest is null", "distributedMessageRequest parameter should be provided.");
        } else if (distributedMessageListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DistributedMessageListener is null", "DistributedMessageListener is not set.");
        }

        // Must come before the increment: registerBroadcastReceiver registers only while the
        // counter is still zero.
        registerBroadcastReceiver();

        numberOfActionsRegistered++;

        Intent intent = new Intent(DistributedMessageService.this, DistributedMessageIntentService.class);
        // The request travels as an intent extra under this key for the intent service to read.
        intent.putExtra("distributed_message_request_object", distributedMessageRequest);
        // The action tells the intent service which of its operations to run.
        intent.setAction("com.ce.sdk.core.services.messages.action.get_distributed_message");

        startService(intent);
    }

    /**
     * Same flow as getDistributedMessage, but it requires the status listener and the result
     * arrives through onDistributedMessageUpdateStatusSuccess or
     * onDistributedMessageUpdateStatusError.
     */
    public void updateDistributedMessageStatus(DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest) throws IncentivioException {

        if (distributedMessageStatusUpdateRequest == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "DistributedMessageStatusUpdateRequest is null", "DistributedMessageStatusUpdateRequest parameter should be provided.");
        } else if (distributedMessageUpdateStatusListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "DistributedMessageUpdateStatusListener is null", "DistributedMessageUpdateStatusListener is not set.");
        }

        registerBroadcastReceiver();

        numberOfActionsRegistered++;

        Intent intent = new Intent(DistributedMessageService.this, DistributedMessageIntentService.class);
        intent.putExtra("distributed_message_status_update_request_object", distributedMessageStatusUpdateRequest);
        intent.setAction("com.ce.sdk.core.services.messages.action.update_distributed_message_status");

        startService(intent);
    }

    public void setDistributedMessageListener(DistributedMessageListener listener) {
        this.distributedMessageListener = listener;
    }

    /**
     * Registers the single receiver for both reply actions only when none are pending, so
     * concurrent requests share one registration.
     */
    private void registerBroadcastReceiver() {
        if (numberOfActionsRegistered <= 0) {
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.services.messages.distributed_message_retrieve");
            filter.addAction("com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve");
            LocalBroadcastManager.getInstance(this).registerReceiver(distributedMessageServiceBroadcastReceiver, filter);
        }
    }

    private BroadcastReceiver distributedMessageServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            // The branch is chosen by action and a non-null bundle; a reply without extras falls
            // to the final else, which reports an empty result to the listener matching its
            // action.
            if (intent.getAction().equals("com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve") && bundle != null) {
                // A present response key with a null value is reported as an empty-response error
                // rather than success.
                if (bundle.containsKey("distributed_message_status_update_response")) {

                    MessageStatusUpdateResponse response = (MessageStatusUpdateResponse) bundle.get("distributed_message_status_update_response");

                    if (response != null) {
                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusSuccess(response);
                        }
                    } else {
                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "App content response is empty."));
                        }
                    }

                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // The REST code key separates a server error, carrying its code and message,
                    // from a generic missing-response error.
                    if (bundle.containsKey("incentivio_code")) {

                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                        }
                    } else {
                        if (distributedMessageUpdateStatusListener != null) {
                            distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                        }
                    }

                } else {
                    if (distributedMessageUpdateStatusListener != null) {
                        distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                    }
                }

                // Each reply, whatever its outcome, settles one pending request.
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.services.messages.distributed_message_retrieve") && bundle != null) {
                if (bundle.containsKey("distributed_message_response")) {

                    DistributedMessageResponse response = (DistributedMessageResponse) bundle.get("distributed_message_response");

                    if (response != null) {
                        if (distributedMessageListener != null) {
                            distributedMessageListener.onDistributedMessageServiceSuccess(response);
                        }
                    } else {
                        if (distributedMessageListener != null) {
                            distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "App content response is empty."));
                        }
                    }

                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        if (distributedMessageListener != null) {
                            distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                        }
                    }

                } else {
                    if (distributedMessageListener != null) {
                        distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                    }
                }

                numberOfActionsRegistered--;
            } else {
                // Reached for a reply with no extras; the null-safe comparison picks the status
                // listener for the update action and otherwise the fetch listener.
                if ("com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve".equals(intent.getAction())) {
                    if (distributedMessageUpdateStatusListener != null) {
                        distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                    }
                } else if (distributedMessageListener != null) {
                    distributedMessageListener.onDistributedMessageServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "No App Content Response", "App content Response is not available."));
                }
                numberOfActionsRegistered--;
            }

            // Unregister once nothing is pending; the next request re-registers through
            // registerBroadcastReceiver. Example: the counter going from 1 to 0 here unregisters.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(distributedMessageServiceBroadcastReceiver);
            }
        }
    };
}
