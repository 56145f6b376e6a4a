/*
 * Looks up a gift card's details on a worker thread with an authenticated GET and reports the
 * result as a local broadcast on the check_my_card action. The card identifier arrives as an
 * intent extra. The response body or the error extras go on a single broadcast, which is sent
 * after the try block whatever its outcome.
 */
package com.ce.sdk.core.services.giftcard;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GiftCardIntentService extends IntentService {

    public static final String EXTRA_CARD_ID = "extra_key_card_id";

    public GiftCardIntentService() {
        super("GiftCardIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ce.sdk.services.giftcard.check_my_card");

        final String cardId = intent.getStringExtra(EXTRA_CARD_ID);

        try {
            // Without an EXTRA_CARD_ID extra the cardIdentifier query value is left empty; with
            // one, for example ABC123, the URL ends in cardIdentifier=ABC123.
            String urlTemplate = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/mygiftcard?sourceType=MOBILE&cardIdentifier=";
            if (cardId != null) {
                urlTemplate = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/mygiftcard?sourceType=MOBILE&cardIdentifier=" + cardId;
            }
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            // The empty map supplies no URI variables, so the URL is requested exactly as built.
            ResponseEntity<GiftCardResponse> giftCardResponseEntity = restTemplate.getForEntity(urlTemplate, GiftCardResponse.class, new HashMap<String, String>());
            broadcastIntent.putExtra("gift_card_response", giftCardResponseEntity.getBody());
        } catch (IncentivioRestClientException irce) {
            // An is_error broadcast is how receivers detect failure; only the SDK exception adds a
            // code and a message.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", irce.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
        } catch (Exception ex) {
            broadcastIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
