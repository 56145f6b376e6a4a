/*
 * Looks up stores near a location, one page at a time, and returns the result by local broadcast.
 * onHandleIntent reads a StoresRequest and fills the STORES_URL query template from its paging,
 * radius, location and catering flag. It issues an authenticated GET whose JSON is mapped to
 * StoresResponse. The broadcast echoes the caller name from EXTRA_CALLER_NAME so receivers of the
 * shared action can match the reply to its sender. A null request, a server error or any other
 * exception each put is_error extras on the broadcast instead of STORE_RESPONSE_KEY.
 */
package com.ce.sdk.core.services.stores;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class StoresIntentService extends IntentService {

    private static final String TAG = StoresIntentService.class.getSimpleName();

    public static final String BROADCAST_ACTION_STORES_NEAR_LOCATION = "com.incentivio.sdk.core.stores.stores_near_location";

    public static final String STORE_RESPONSE_KEY = "stores_response";

    public static final String EXTRA_STORES = "stores_request_object";
    public static final String EXTRA_CALLER_NAME = "stores_request_caller";

    /**
     * Query template whose {names} RestTemplate fills from the placeholders map, so each name must
     * match a key put there. For example, count 10 and page 2 yield count=10 and page=2 in the
     * query.
     */
    public static final String STORES_URL = "/locations?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}&iscatering={isCatering}";

    public StoresIntentService() {
        super("StoresIntentService");
    }

    /**
     * Lets a subclass choose its own worker thread name.
     */
    public StoresIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.v(TAG, "Stores Intent Service Started");
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_STORES_NEAR_LOCATION);
        String caller = intent.getStringExtra(EXTRA_CALLER_NAME);

        // Copied before anything else so the caller name is on the broadcast whatever the outcome.
        broadcastIntent.putExtra(EXTRA_CALLER_NAME, caller);

        StoresRequest request = intent.getParcelableExtra(EXTRA_STORES);

        if (request != null) {

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            String baseUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + STORES_URL;

            // The request must carry paging and location, because both are dereferenced here
            // before the try. Note that the key isCatering feeds the query parameter iscatering,
            // for example iscatering=false.
            Map<String, Object> placeHolders = new HashMap<>();
            placeHolders.put("count", request.getPaging().getCount());
            placeHolders.put("page", request.getPaging().getCurrentPage());
            placeHolders.put("radius", request.getRadius());
            placeHolders.put("latitude", request.getLocation().getLatitude());
            placeHolders.put("longitude", request.getLocation().getLongitude());
            placeHolders.put("isCatering", request.isCatering());

            final String message;
            try {
                HttpHeaders requestHeaders = new HttpHeaders();

                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                // No body is sent on the GET; the entity only carries the Accept and CLIENTID
                // headers.
                HttpEntity<StoresRequest> httpEntity = new HttpEntity<>(null, requestHeaders);

                // exchange expands the template with the map, sends the headers, and deserializes
                // the JSON into StoresResponse.
                ResponseEntity<StoresResponse> responseEntity = restTemplate.exchange(baseUrl, HttpMethod.GET, httpEntity,
                        StoresResponse.class,
                        placeHolders);
                Log.d(TAG, "Stores response entity : " + responseEntity);
                StoresResponse response = responseEntity.getBody();

                Log.d(TAG, "Stores response : " + response);
                broadcastIntent.putExtra(STORE_RESPONSE_KEY, response);
            } catch (IncentivioRestClientException irce) {
                Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode() + " incentivio code : " + irce.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", irce.getIncentivioMessage());

            } catch (Exception e) {
                // message is declared final, which the single assignment on this path satisfies.
                message = e.getMessage();
                Log.d(TAG, String.valueOf(message));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", message);
            }

        } else {

            // A missing request is reported like any failure but with its own code, Empty
            // Request., so receivers need no separate handling.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Stores Request is Empty");

        }
        // One broadcast goes out on every path, including the empty-request branch.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);


    }
}
