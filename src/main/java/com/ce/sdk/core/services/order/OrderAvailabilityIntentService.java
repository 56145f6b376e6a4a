/*
 * Fetches order availability for one store by posting a request built from intent extras to the
 * store's orderavailability endpoint with the unauthenticated template. The store id extra is
 * required. The address, preset order config id, order id, language and selected date are optional
 * and are copied into the request body or headers. The result or error goes out in a local
 * broadcast with action "com.incentivio.sdk.services.order.availability", with the decoded body
 * under "response".
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityRequest;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderAvailabilityIntentService extends IntentService {

    /**
     * Extra keys the caller fills; only STORE_ID_DATA_KEY is checked before the request is made.
     */
    public static final String ADDRESS_DATA_KEY = "address";
    public static final String STORE_ID_DATA_KEY = "store_id";
    public static final String LANGUAGE = "language";
    public static final String PRESET_ORDER_CONFIG_ID_DATA_KEY = "presetorderconfigid";
    public static final String ORDER_ID = "orderid";
    public static final String SELECTED_DATE = "selected_date";


    public OrderAvailabilityIntentService() {
        super("OrderAvailabilityIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.availability");

        // The store id key is the only gate; every other extra is optional and simply ends up null
        // when absent.
        if(intent.getExtras() != null && intent.getExtras().containsKey(STORE_ID_DATA_KEY)) {

            Address address = intent.getExtras().getParcelable(ADDRESS_DATA_KEY);
            String storeId = intent.getExtras().getString(STORE_ID_DATA_KEY);

            // The explicit null default keeps absent keys as null request fields, the same result
            // plain getString gives.
            String presetOrderConfigId = intent.getExtras().getString(PRESET_ORDER_CONFIG_ID_DATA_KEY, null);
            String orderId = intent.getExtras().getString(ORDER_ID, null);

            String language = intent.getExtras().getString(LANGUAGE);
            String selected_date = intent.getExtras().getString(SELECTED_DATE);


            // A missing or empty language falls back to "EN", so extras without "language" send
            // the header inc-user-language: EN.
            if(language == null || language.isEmpty()){
                language = "EN";
            }

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            Map<String, Object> params = new HashMap<>();
            // "store_id" fills the {store_id} placeholder in the URL built below.
            params.put("store_id", storeId);


            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            headers.setContentType(MediaType.APPLICATION_JSON);
            // set replaces any earlier value while add appends, but on this fresh header object
            // each header ends up with one value.
            headers.set("inc-user-language", language);
            headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

            // Request fields are copied one-to-one from the extras, so any absent extra becomes a
            // null field in the posted JSON.
            final OrderAvailabilityRequest orderAvailabilityRequest = new OrderAvailabilityRequest();
            orderAvailabilityRequest.setPresetOrderId(presetOrderConfigId);
            orderAvailabilityRequest.setOrderId(orderId);
            orderAvailabilityRequest.setAddress(address);
            orderAvailabilityRequest.setSelectedDay(selected_date);

            String restURL = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() + "/locations/{store_id}/orderavailability";
            try {

                HttpEntity<OrderAvailabilityRequest> requestEntity = new HttpEntity<>(orderAvailabilityRequest, headers);

                // exchange is used so the custom language and client headers travel with the POST;
                // the body is decoded into OrderAvailabilityResponse.
                ResponseEntity<OrderAvailabilityResponse> response = restTemplate.exchange(restURL, HttpMethod.POST, requestEntity, OrderAvailabilityResponse.class, params);

                returnIntent.putExtra("response", response.getBody());

            } catch (IncentivioRestClientException irce) {
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
            } catch (Exception e) {
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("exception", e.getMessage());
                returnIntent.putExtra("exception_code", e.getLocalizedMessage());
            }
        }
        else{
            // Without extras or a store id no network call is made; both error texts come from
            // string resources.
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            returnIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }

}
