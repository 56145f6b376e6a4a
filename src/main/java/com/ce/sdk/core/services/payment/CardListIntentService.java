/*
 * Fetches the signed-in user's saved payment cards and returns them in an in-process broadcast. It
 * sends one authenticated GET to the payment instruments URL and deserializes the body into
 * CardListResponse. Errors use the same extras as the other card services: an error flag, plus the
 * server code and message when the failure carries them.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CardListIntentService extends IntentService {
    private static final String TAG = CardListIntentService.class.getSimpleName();

    public CardListIntentService() {
        super("CardListIntentService");
    }

    /**
     * Lets a subclass choose the worker thread name that IntentService uses.
     */
    public CardListIntentService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Card List service started");
        Intent addCardResultIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_list");
        // The URL is built outside the try, so a failure while reading the SDK context is not
        // turned into an error broadcast.
        String cardListUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments";
        Log.d(TAG, "Card list url : " + cardListUrl);
        try {
            RestTemplate authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
            // The URL has no placeholders, so the empty variable map expands nothing.
            ResponseEntity<CardListResponse> cardListEntityResponse = authRestTemplate.getForEntity(cardListUrl, CardListResponse.class, new HashMap<String, Object>());
            Log.d(TAG, "Card List response entity : " + cardListEntityResponse);
            // A response with no body yields null, and that null is what gets put under the result
            // key.
            CardListResponse cardListResponse = cardListEntityResponse.getBody();
            Log.d(TAG, "Card List response : " + cardListResponse);
            addCardResultIntent.putExtra("card_list_response", cardListResponse);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            addCardResultIntent.putExtra("is_error", true);
            addCardResultIntent.putExtra("incentivio_code", e.getIncentivioCode());
            addCardResultIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            addCardResultIntent.putExtra("is_error", true);
        }
        // Sent whether the call succeeded or failed.
        LocalBroadcastManager.getInstance(CardListIntentService.this).sendBroadcast(addCardResultIntent);
    }
}
