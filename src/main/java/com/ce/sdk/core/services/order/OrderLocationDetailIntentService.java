/*
 * Fetches the detail record of one store location with an unauthenticated GET on
 * locationsdetail/{store_id}, passing the SDK's language code as a query value. The Store body is
 * broadcast under EXTRA_KEY_STORE_RESPONSE_KEY with action BROADCAST_ACTION_ORDER_LOCATION_DETAIL.
 * A missing store id yields an error broadcast with no network call. Every error, including
 * generic exceptions, is reported through "incentivio_code" and "incentivio_message".
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.Store;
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

public class OrderLocationDetailIntentService extends IntentService {
    private static final String TAG = OrderLocationDetailIntentService.class.getSimpleName();
    /**
     * Appended after the base URL and API name; both placeholders are filled from the params map.
     */
    public static final String ORDER_LOCATION_DETAIL_URL = "/locationsdetail/{store_id}?langCode={lang_code}";
    public static final String BROADCAST_ACTION_ORDER_LOCATION_DETAIL = "com.incentivio.sdk.core.order.order_location_detail";
    /**
     * Receivers read the Store from this key, not from "response" as in the other order services.
     */
    public static final String EXTRA_KEY_STORE_RESPONSE_KEY = "extra_order_location_detail";
    public static final String EXTRA_KEY_ORDER_LOCATION_ID = "extra_order_location_id";

    public OrderLocationDetailIntentService() {
        super("OrderLocationDetailIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Intent returnIntent = new Intent().setAction(BROADCAST_ACTION_ORDER_LOCATION_DETAIL);
        // getStringExtra returns null when the key or the extras are missing; that null is the
        // only check, so an empty string still proceeds.
        final String storeId = intent.getStringExtra(EXTRA_KEY_ORDER_LOCATION_ID);
        if (storeId != null) {
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            String restURL = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() + ORDER_LOCATION_DETAIL_URL;
            // The logged URL is the unexpanded template, with its placeholders still visible.
            Log.v(TAG, "Store location URL:" + restURL);
            final Map<String, Object> params = new HashMap<>();
            params.put("store_id", storeId);
            params.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
            try {

                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                // A GET has no body; the entity exists only to carry the Accept and CLIENTID
                // headers.
                HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

                ResponseEntity<Store> response = restTemplate.exchange(restURL, HttpMethod.GET, requestEntity, Store.class, params);
                returnIntent.putExtra(EXTRA_KEY_STORE_RESPONSE_KEY,response.getBody());
            } catch (IncentivioRestClientException irce) {
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
            }
            catch (Exception e){
                returnIntent.putExtra("is_error", true);
                // Generic failures reuse the incentivio keys with a fixed code text, so receivers
                // read one pair of keys for any error.
                returnIntent.putExtra("incentivio_code", "Exception Occurred.");
                returnIntent.putExtra("incentivio_message", e.getMessage());
            }
        }else{
            returnIntent.putExtra("is_error", true);
            // A missing store id is reported with fixed texts rather than string resources.
            returnIntent.putExtra("incentivio_code", "Empty Request.");
            returnIntent.putExtra("incentivio_message", "Location Request is Empty");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);


    }
}
