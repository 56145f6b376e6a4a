/*
 * Asks the backend which items are out of stock at one store and relays the raw answer by local
 * broadcast. onHandleIntent takes a store id from EXTRA_STORE_ID and issues an authenticated GET
 * to the base URL plus API name plus /items/outofstock/ and the id. It puts the body, unparsed,
 * under EXTRA_RESPONSE. Failures become is_error extras. A null intent skips the request, but a
 * broadcast with BROADCAST_ACTION_OUT_OF_STOCK is still sent.
 */
package com.ce.sdk.core.services.stores;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OutOfStockIntentService extends IntentService {
    private static final String TAG = OutOfStockIntentService.class.getSimpleName();

    /**
     * Receivers register for this action, then read EXTRA_RESPONSE or the is_error extras.
     */
    public static final String BROADCAST_ACTION_OUT_OF_STOCK = "com.ce.sdk.core.services.stores.out_of_stock";
    public static final String EXTRA_STORE_ID = "stores_id";
    public static final String EXTRA_RESPONSE = "response";

    public OutOfStockIntentService() {
        super("OutOfStockIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_OUT_OF_STOCK);

        // With no intent there is nothing to look up. The bare broadcast below then carries
        // neither a response nor an error.
        if (intent != null) {
            // The id is appended verbatim as the last path segment, for example id 42 gives
            // .../items/outofstock/42.
            final String storesId = intent.getStringExtra(EXTRA_STORE_ID);
            String storesUrl = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName() + "/items/outofstock/" + storesId;

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            try {
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                // A GET has no body, so the entity exists only to carry the Accept and CLIENTID
                // headers.
                HttpEntity<Void> httpEntity = new HttpEntity<>(null, requestHeaders);
                ResponseEntity<String> responseEntity =
                        restTemplate.exchange(storesUrl, HttpMethod.GET, httpEntity, String.class, new HashMap<>());
                String response = responseEntity.getBody();
                Log.d(TAG, "Stores response : " + response);
                // The body is passed on as raw text, and any parsing is left to the receiver.
                broadcastIntent.putExtra(EXTRA_RESPONSE, response);
            } catch (IncentivioRestClientException irce) {
                Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode() + " incentivio code : " + irce.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", irce.getIncentivioMessage());

            } catch (Exception e) {
                String message = e.getMessage();
                Log.d(TAG, String.valueOf(message));
                broadcastIntent.putExtra("is_error", true);
                // With no server code available, a fixed label stands in as the code and the
                // exception message as the message.
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", message);
            }
        }
        // Sent whether the lookup succeeded, failed, or was skipped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
