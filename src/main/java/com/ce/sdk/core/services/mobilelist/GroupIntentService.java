/*
 * Fetches one group by id and delivers the response or an error through a local broadcast.
 * onHandleIntent reads the group id, child-element flag and request identifier from the intent,
 * fills the groups URL template, makes a blocking GET and then always broadcasts.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GroupIntentService extends IntentService {


    /**
     * Extra naming the group; its value fills the {group_id} path segment of the URL.
     */
    public static final String INTENT_EXTRAS_KEY_GROUP_ID = "intent_extras_key_group_id";
    /**
     * Extra choosing whether child elements are requested; it defaults to true when absent.
     */
    public static final String INTENT_EXTRAS_KEY_INCLUDE_CHILD_ELEMENTS = "intent_extras_key_include_child_elements";
    public static final String REQUEST_IDENTIFIER_KEY = "request_identifier";
    private static final String TAG = "GroupIntentService";

    public GroupIntentService() {
        super("GroupIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        String groupId = intent.getStringExtra(INTENT_EXTRAS_KEY_GROUP_ID);
        boolean includeChildElements = intent.getBooleanExtra(INTENT_EXTRAS_KEY_INCLUDE_CHILD_ELEMENTS, true);
        long requestIdentifier = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
        Log.d(TAG, "Request received to get group [" + groupId + "] REQUEST_IDENTIFIER : [" + requestIdentifier + "]" );

        String getMobileListDataUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName();
        getMobileListDataUrl += "/groups/{group_id}"
                + "?localDate={local_date}"
                + "&includeChildElements={include_child_elements}";


        Map<String, String> requestDataMap = new HashMap<>();
        requestDataMap.put("group_id", groupId);
        // The flag is sent as the text "true" or "false".
        requestDataMap.put("include_child_elements", String.valueOf(includeChildElements));
        requestDataMap.put("local_date", CommonUtils.generateLocalDate());

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_group");
        // The identifier is added before the request, so error broadcasts carry it too, unlike in
        // the catalog services.
        broadcastIntent.putExtra(REQUEST_IDENTIFIER_KEY, requestIdentifier);
        try {
            // The body is read as a single GroupResponse, since the path addresses one group.
            ResponseEntity<GroupResponse> mobileListDataResponse = restTemplate.getForEntity(getMobileListDataUrl, GroupResponse.class, requestDataMap);
            Log.d("GroupIntentService", mobileListDataResponse.toString());
            broadcastIntent.putExtra("response", mobileListDataResponse.getBody());
        }
        catch (IncentivioRestClientException sdkException) {
            // SDK REST errors report their own code and message; any other exception reports its
            // message under separate extras.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code",sdkException.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", sdkException.getIncentivioMessage());
        }
        catch (Exception ex) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", ex.getMessage());
            broadcastIntent.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Sent whether the request succeeded or failed; the is_error extra tells the two apart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        Log.d("GroupIntentService", "Group response broadcast sent");

    }
}
