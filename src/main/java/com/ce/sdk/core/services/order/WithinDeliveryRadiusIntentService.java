/*
 * Asks the server whether a device location lies inside one store's delivery radius and broadcasts
 * the yes/no answer. onHandleIntent requires a store_id extra and a non-null Location Parcelable;
 * if either is missing, it broadcasts a bad-request error built from string resources and returns.
 * Otherwise it fills the store id, latitude and longitude into a templated URL, performs a GET
 * through the unauthenticated RestTemplate and unboxes the Boolean reply into the response extra.
 * Failures set is_error, plus either the server code and message or the exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * This Service Will Inform the user is in delivery radius or not
 */

public class WithinDeliveryRadiusIntentService extends IntentService {


    /**
     * The location must be present and non-null. For the store id, only the key's presence is
     * checked.
     */
    public static final String LOCATION_DATA_KEY = "location";
    public static final String STORE_ID_DATA_KEY = "store_id";

    public WithinDeliveryRadiusIntentService() {
        super("WithinDeliveryRadiusIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.location.within.radius");

        // Unlike the other services' guards, this one also rejects a location key whose value is
        // null, so the latitude and longitude calls below cannot fail on a null Location.
        if(intent.getExtras() == null || !intent.getExtras().containsKey(STORE_ID_DATA_KEY) || !intent.getExtras().containsKey(LOCATION_DATA_KEY) || intent.getExtras().getParcelable(LOCATION_DATA_KEY) == null){
            //added response data to send bad request error response to the call back
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            return;
        }

        Location  location =  intent.getExtras().getParcelable(LOCATION_DATA_KEY);
        String storeId = intent.getExtras().getString(STORE_ID_DATA_KEY);
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        Map<String,String> variables = new HashMap<>();
        variables.put("store_id", storeId);
        // Coordinates are turned into text with String.valueOf, e.g. a latitude of 40.5 becomes
        // "40.5", then filled into {lat}.
        variables.put("lat", String.valueOf(location.getLatitude()));
        variables.put("lon", String.valueOf(location.getLongitude()));

        // The query parameters are template placeholders too, so RestTemplate expands path and
        // query from the same variables map.
        String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/locations/{store_id}/withindeliveryradius?lat={lat}&lon={lon}";

        try {

            ResponseEntity<Boolean> responseBody = restTemplate.getForEntity(url, Boolean.class, variables);
            // An empty reply gives a null Boolean, and unboxing it throws. The generic catch
            // reports that as is_error.
            boolean isWithinDeliveryRadius = responseBody.getBody().booleanValue();
            // The answer is stored as a primitive boolean, so receivers read it with a default
            // value.
            broadcastIntent.putExtra("response",isWithinDeliveryRadius);
        } catch (IncentivioRestClientException e) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        }catch (Exception e){
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", e.getMessage());
            broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
        }
        // Success and failure both send once on the within.radius action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

}
