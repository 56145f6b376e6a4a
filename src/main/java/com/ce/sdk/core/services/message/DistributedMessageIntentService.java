/*
 * Runs the two distributed-message network calls on the IntentService worker thread and reports
 * each result through a local broadcast. onHandleIntent picks the call from the intent action,
 * pulls the matching Parcelable request extra and hands it to one of two handlers. One handler is
 * a GET that fetches one message in a given language; the other is a POST that changes a message's
 * status. Both build their URL from the SDK context's base URL and API name and use the
 * authenticated RestTemplate. Each sends exactly one broadcast: the response object on success, or
 * is_error with a code and message on a null request or any exception.
 */
package com.ce.sdk.core.services.message;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DistributedMessageIntentService extends IntentService {

    private static final String TAG = DistributedMessageIntentService.class.getSimpleName();

    /**
     * Intent actions that callers must set. onHandleIntent compares them ignoring case, and an
     * intent with any other action is dropped without a broadcast.
     */
    public static final String ACTION_GET_DISTRIBUTED_MESSAGE = "com.ce.sdk.core.services.messages.action.get_distributed_message";
    public static final String ACTION_UPDATE_DISTRIBUTED_MESSAGE_STATUS = "com.ce.sdk.core.services.messages.action.update_distributed_message_status";

    /**
     * Keys under which callers put the Parcelable request object for each action.
     */
    public static final String EXTRA_DISTRIBUTED_MESSAGE_REQUEST = "distributed_message_request_object";
    public static final String EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST = "distributed_message_status_update_request_object";

    /**
     * Actions of the result broadcasts, one per request type, so receivers can register for each
     * separately.
     */
    public static final String BROADCAST_ACTION_DISTRIBUTED_MESSAGE = "com.ce.sdk.core.services.messages.distributed_message_retrieve";
    public static final String BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE = "com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve";

    /**
     * Extra keys that hold the success payload in the matching broadcast.
     */
    public static final String DISTRIBUTED_MESSAGE_RESPONSE_KEY = "distributed_message_response";
    public static final String DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY = "distributed_message_status_update_response";

    /**
     * Appended to the base URL and API name. Its placeholders are filled by name from the params
     * map built in getDistributedMessage.
     */
    public static final String DISTRIBUTED_MESSAGE_URL = "/distributedmessages/{distributedMessageId}?languagecode={languageCode}";

    /**
     * A fixed path with no placeholders, because the request object travels in the POST body
     * instead.
     */
    public static final String DISTRIBUTED_MESSAGE_STATUS_UPDATE_URL = "/changedistributedmessagestatus";

    public DistributedMessageIntentService() {
        super("DistributedMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");
        // getAction is dereferenced directly, so the intent must carry an action.
        if (intent.getAction().equalsIgnoreCase(ACTION_GET_DISTRIBUTED_MESSAGE)) {
            DistributedMessageRequest request = intent.getParcelableExtra(EXTRA_DISTRIBUTED_MESSAGE_REQUEST);
            getDistributedMessage(request);
        } else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE_DISTRIBUTED_MESSAGE_STATUS)) {
            DistributedMessageStatusUpdateRequest request = intent.getParcelableExtra(EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST);
            updateDistributionMessageStatus(request);
        }

    }

    /**
     * Keeps only the HTTP status code of the reply. The body is read as a String just for logging,
     * and the code, for example 200, is wrapped into MessageStatusUpdateResponse. Whatever code
     * the template returns normally is passed on unchanged; thrown failures go to the catch
     * blocks.
     */
    private void updateDistributionMessageStatus(DistributedMessageStatusUpdateRequest request) {
        Intent broadcastIntent = new Intent().setAction(DistributedMessageIntentService.BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE);

        // A missing extra gives a null request, which is reported as an error broadcast instead of
        // being sent.
        if(null != request) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            try {

                ResponseEntity<String> responseEntity = restTemplate.postForEntity(SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_MESSAGE_STATUS_UPDATE_URL, request, String.class);
                Log.d(TAG, "Distributed Message response entity : " + responseEntity);
                MessageStatusUpdateResponse distributedMessageStatusUpdateResponse = new MessageStatusUpdateResponse(responseEntity.getStatusCode().value());
                Log.d(TAG, "Distributed Message response : " + distributedMessageStatusUpdateResponse);
                broadcastIntent.putExtra(DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY, distributedMessageStatusUpdateResponse);

            } catch (IncentivioRestClientException ire) {
                Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", ire.getIncentivioMessage());
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }

        }
        else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }


    /**
     * Fetches one distributed message in the requested language and broadcasts the deserialized
     * body. If the server returns no body, the extra is put as null.
     */
    private void getDistributedMessage(DistributedMessageRequest request) {
        Intent broadcastIntent = new Intent().setAction(DistributedMessageIntentService.BROADCAST_ACTION_DISTRIBUTED_MESSAGE);

        if(null != request) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map<String, Object> params = new HashMap<String, Object>();

            // These keys must match the {distributedMessageId} and {languageCode} placeholders in
            // DISTRIBUTED_MESSAGE_URL.
            params.put("distributedMessageId", request.getDistributedMessageID());
            params.put("languageCode", request.getLanguageCode());


            try {
                ResponseEntity<DistributedMessageResponse> actContResponseEntity = restTemplate.getForEntity(SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_MESSAGE_URL, DistributedMessageResponse.class, params);
                Log.d(TAG, "Distributed Message response entity : " + actContResponseEntity);
                DistributedMessageResponse distributedMessageResponse = actContResponseEntity.getBody();

                Log.d(TAG, "Distributed Message response : " + distributedMessageResponse);
                broadcastIntent.putExtra(DISTRIBUTED_MESSAGE_RESPONSE_KEY, distributedMessageResponse);

            } catch (IncentivioRestClientException ire) {
                Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", ire.getIncentivioMessage());
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        }
        else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        // Reached on the success, error and null-request paths alike, so every GET intent produces
        // one broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
