/*
 * Asks the server for the soonest available order time at one location by posting a caller-built
 * request object to that location's orderavailability/asap endpoint with the unauthenticated
 * template. The request parcel and the location id come from the "request" and "location_id"
 * extras. The decoded response object goes back in the "response" extra of a local broadcast with
 * action "com.incentivio.sdk.services.order.availability.asap". Errors set "is_error" with either
 * the server's code and message or the exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderAvailabilityAsapRequest;
import com.ce.sdk.domain.order.OrderAvailabilityAsapResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderAvailabilityAsapIntentService extends IntentService {

    public static final String KEY_REQUEST = "request";
    public static final String KEY_LOCATION_ID = "location_id";

    public OrderAvailabilityAsapIntentService() {
        super("OrderAvailabilityAsapIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.availability.asap");

        // The caller must supply extras, because getExtras() is used directly with no null check.
        OrderAvailabilityAsapRequest orderAvailabilityAsapRequest = intent.getExtras().getParcelable(KEY_REQUEST);
        String locationId = intent.getExtras().getString(KEY_LOCATION_ID);

        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        Map<String, Object> params = new HashMap<>();

        // The key "locationid" must match the {locationid} placeholder in the URL template below;
        // RestTemplate expands it and encodes the value.
        params.put("locationid", locationId);

        String restURL =SDKContext.getContextInstance().getBaseUrl()+
                SDKContext.getContextInstance().getBaseApiName()+"/locations/{locationid}/orderavailability/asap";
        try {
            // postForEntity sends the request object as the body through the template's message
            // converters; no explicit headers are built here.
            ResponseEntity<OrderAvailabilityAsapResponse> call = restTemplate.postForEntity(restURL, orderAvailabilityAsapRequest, OrderAvailabilityAsapResponse.class, params);
            OrderAvailabilityAsapResponse response = call.getBody();
            returnIntent.putExtra("response",response);
        }
        catch (IncentivioRestClientException e){
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", e.getIncentivioCode());
            returnIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        }
        catch (Exception e){
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("exception", e.getMessage());
            // Both texts are sent; for a Throwable that does not override getLocalizedMessage they
            // are identical.
            returnIntent.putExtra("exception_code", e.getLocalizedMessage());

        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);

    }
}
