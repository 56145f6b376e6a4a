/*
 * Posts an activity-based request to one of three endpoints chosen by the incoming intent's action
 * (content, offers or messages) and relays the result through a local broadcast. onHandleWork maps
 * the request action to a matching broadcast action and reads the parcelable request. It posts
 * that request with the authenticated RestTemplate to base URL plus API name plus endpoint path,
 * then stores the response body under a key for that kind. Failures and a missing request become
 * is_error, incentivio_code and incentivio_message extras on the same intent, which is broadcast
 * at the end.
 */
package com.ce.sdk.core.services.appcontent;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedMessagesResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/*-------------------------------------------------------------------------
 * Filename     : ActivityBasedContentIntentService.java
 *
 * Description  : This Service is used for making call to the Incentivio
 *                endpoint to fetch the content/offers/messages
 *                based on the activity
 *
 *
 *-------------------------------------------------------------------------*/

public class ActivityBasedContentIntentService extends JobIntentService{
    /**
     * This tag has the same value as AppContentIntentService's, so filtering logs by tag shows
     * both services together.
     */
    private static final String TAG = "AppContentIntentService";

    /**
     * Each response body goes under one of these keys, and a listener reads the key that matches
     * the broadcast action it received.
     */
    public static final String ACTIVITY_BASED_CONTENT_RESPONSE_KEY = "activity_based_content_response";
    public static final String ACTIVITY_BASED_OFFERS_RESPONSE_KEY = "activity_based_offers_response";
    public static final String ACTIVITY_BASED_MESSAGES_RESPONSE_KEY = "activity_based_messages_response";
    /**
     * The caller puts the ActivityBasedContentRequest parcelable under this key.
     */
    public static final String EXTRA_ACTIVITY_BASED_CONTENT_REQUEST = "activity_based_content_request_object";

    //Activity based Content API URL
    public static final String ACTIVITY_BASED_CONTENT_URL = "/getactivitybasedcontent";
    //Activity based Offers API URL
    public static final String ACTIVITY_BASED_OFFERS_URL = "/getactivitybasedoffers";
    //Activity based Messages API URL
    public static final String ACTIVITY_BASED_MESSAGES_URL = "/getactivitybasedmessages";

    //Request types for activity based content
    public static final String ACTION_GET_ACTIVITY_BASED_CONTENT = "com.ce.sdk.core.app.content.action.activity_based_content_retrieve";
    /**
     * Incoming actions like these are compared with equalsIgnoreCase in onHandleWork.
     */
    public static final String ACTION_GET_ACTIVITY_BASED_OFFERS = "com.ce.sdk.core.app.content.action.activity_based_offers_retrieve";
    public static final String ACTION_GET_ACTIVITY_BASED_MESSAGES = "com.ce.sdk.core.app.content.action.activity_based_messages_retrieve";

    /**
     * Outgoing actions drop the ".action" segment of the request actions, so receivers must
     * register for these strings, not the request ones.
     */
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_CONTENT = "com.ce.sdk.core.app.content.activity_based_content_retrieve";
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_OFFERS = "com.ce.sdk.core.app.content.activity_based_offers_retrieve";
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_MESSAGES = "com.ce.sdk.core.app.content.activity_based_messages_retrieve";


    /**
     * JobIntentService calls this on a background thread, which is why the blocking network calls
     * below can run inline.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "Activity based Content Intent service started.");

        // The outgoing intent is built before any branch so that success, error and empty-request
        // paths all add their extras to it.
        Intent activityBasedContentIntent = new Intent();
        // The incoming intent must carry an action, because getAction() is dereferenced directly
        // here and again below.
        if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_CONTENT)) {
            activityBasedContentIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_CONTENT);

        } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_OFFERS)) {
            activityBasedContentIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_OFFERS);

        } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_MESSAGES)) {
            activityBasedContentIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_MESSAGES);
        }

        // getParcelableExtra returns null when the extra is absent, which sends control to the
        // Empty Request branch.
        ActivityBasedContentRequest activityBasedContentRequest =
                intent.getParcelableExtra(EXTRA_ACTIVITY_BASED_CONTENT_REQUEST);

        if (null != activityBasedContentRequest) {
            // This authenticated template is used for all three endpoints.
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // RestTemplate fills URI template variables from this map and ignores entries that
            // match no placeholder, so clientId is used only if the combined URL contains
            // {clientId}.
            Map<String, String> params = new HashMap<>();
            params.put("clientId", SDKContext.getContextInstance().getClientId());

            ResponseEntity<ActivityBasedContentResponse> contentResponseEntity;
            ResponseEntity<ActivityBasedMessagesResponse> messagesResponseEntity;
            ResponseEntity<ActivityBasedOffersResponse> offersResponseEntity;

            try {
                // The action is tested again in the same order as above, so the endpoint called
                // matches the broadcast action already set.
                if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_CONTENT)) {

                    // The parcelable request becomes the POST body, and the reply is converted
                    // into ActivityBasedContentResponse.
                    contentResponseEntity = restTemplate.postForEntity(SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName() + ACTIVITY_BASED_CONTENT_URL,
                            activityBasedContentRequest, ActivityBasedContentResponse.class, params);

                    Log.d(TAG, "Activity Based Content response entity : " + contentResponseEntity);
                    ActivityBasedContentResponse activityBasedContentResponse =
                            contentResponseEntity.getBody();
                    Log.d(TAG, "Activity Based Content response : " + activityBasedContentResponse);

                    // The body is attached as-is, even when it is null.
                    activityBasedContentIntent.putExtra(ACTIVITY_BASED_CONTENT_RESPONSE_KEY,
                            activityBasedContentResponse);

                } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_OFFERS)) {

                    // The same request object is posted, with only the endpoint path and response
                    // type differing from the content branch.
                    offersResponseEntity = restTemplate.postForEntity(SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName() + ACTIVITY_BASED_OFFERS_URL,
                            activityBasedContentRequest, ActivityBasedOffersResponse.class, params);

                    Log.d(TAG, "Activity Based offers response entity : " + offersResponseEntity);
                    ActivityBasedOffersResponse activityBasedOffersResponse =
                            offersResponseEntity.getBody();
                    Log.d(TAG, "Activity Based offers response : " + activityBasedOffersResponse);

                    activityBasedContentIntent.putExtra(ACTIVITY_BASED_OFFERS_RESPONSE_KEY,
                            activityBasedOffersResponse);

                } else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_MESSAGES)) {

                    // This is the messages variant of the same POST, with the reply converted into
                    // ActivityBasedMessagesResponse.
                    messagesResponseEntity = restTemplate.postForEntity(SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName() + ACTIVITY_BASED_MESSAGES_URL,
                            activityBasedContentRequest, ActivityBasedMessagesResponse.class, params);

                    Log.d(TAG, "Activity Based Message response entity : " + messagesResponseEntity);
                    ActivityBasedMessagesResponse activityBasedMessagesResponse
                            = messagesResponseEntity.getBody();
                    Log.d(TAG, "Activity Based Message response : " + activityBasedMessagesResponse);

                    activityBasedContentIntent.putExtra(ACTIVITY_BASED_MESSAGES_RESPONSE_KEY,
                            activityBasedMessagesResponse);
                }

            } catch (IncentivioRestClientException restClientException) {
                // This catch must stay before catch(Exception), since Java rejects a subclass
                // catch placed after its superclass.
                Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode()
                        + " incentivio code : " + restClientException.getIncentivioCode());

                // Listeners check is_error first, then read the service code and message from the
                // two extras that follow.
                activityBasedContentIntent.putExtra("is_error", true);

                activityBasedContentIntent.putExtra("incentivio_code",
                        restClientException.getIncentivioCode());

                activityBasedContentIntent.putExtra("incentivio_message"
                        , restClientException.getIncentivioMessage());

            } catch (Exception exception) {

                Log.d(TAG, String.valueOf(exception.getMessage()));
                activityBasedContentIntent.putExtra("is_error", true);

                // For unexpected exceptions the code is the fixed text "Exception Occurred.", and
                // the message is the exception's message, which may be null.
                activityBasedContentIntent.putExtra("incentivio_code",
                        "Exception Occurred.");

                activityBasedContentIntent.putExtra("incentivio_message"
                        ,exception.getMessage());
            }
        } else {

            // No network call is made without a request; the error extras use the fixed code
            // "Empty Request.".
            activityBasedContentIntent.putExtra("is_error", true);

            activityBasedContentIntent.putExtra("incentivio_code",
                    "Empty Request.");

            activityBasedContentIntent.putExtra("incentivio_message"
                    , "App Content Request is Empty");
        }

        // Every path that reaches this line broadcasts, and LocalBroadcastManager delivers only to
        // receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(activityBasedContentIntent);
    }
}
