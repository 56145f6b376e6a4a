/*
 * Submits a gift card purchase or reload on a worker thread and broadcasts the outcome on the
 * giftcard purchase action. The request object and an optional reCAPTCHA token come in as intent
 * extras. The headers are built first, then the request's fields choose the endpoint, and an
 * authenticated POST sends the object as the body. A broadcast always follows, holding either the
 * response body or error extras.
 */
package com.ce.sdk.core.services.giftcard;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GiftCardPurchaseIntentService extends IntentService {

    /**
     * Key for the GiftCardPurchaseRequest extra. It is read back with a cast, so a value of any
     * other type throws and ends in the generic error broadcast.
     */
    public static final String EXTRA_KEY_REQ_OBJ = "EXTRA_KEY_REQ_OBJ";
    public static final String EXTRA_KEY_RECAPTCHA_TOKEN = "EXTRA_KEY_CAPTCHA_TOKEN";

    public GiftCardPurchaseIntentService() {
        super("GiftCardPurchaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ce.sdk.services.giftcard.purchase");

        try {

            HttpHeaders headers = new HttpHeaders();
            // Unlike the external links service, this service takes the client id from the SDK
            // context rather than from the intent.
            headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

            final String recaptchaResponse = intent.getStringExtra(EXTRA_KEY_RECAPTCHA_TOKEN);
            //Add recaptcha token to the header, so that the token is available to server.
            if (recaptchaResponse != null && !recaptchaResponse.isEmpty()) {
                headers.set("g-recaptcha-token", recaptchaResponse);
            }

            headers.set("inc-device", "Android");

            List<MediaType> acceptableMediaTypes = new ArrayList<>();
            acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
            headers.setAccept(acceptableMediaTypes);
            // The content type is set to JSON because the request object itself is sent as the
            // POST body.
            headers.setContentType(MediaType.APPLICATION_JSON);

            // If this extra is missing, reading fields from the null request throws; the generic
            // catch then turns that into an is_error broadcast.
            GiftCardPurchaseRequest giftCardPurchaseRequest = (GiftCardPurchaseRequest) intent.getExtras().get(EXTRA_KEY_REQ_OBJ);
            String urlTemplate = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/purchase/ecard";
            // cardIdentifier is checked before lastFour. A request with a card identifier goes to
            // add-value even if lastFour is also set. One with only lastFour goes to
            // paymentinstruments, and one with neither keeps purchase/ecard.
            if (giftCardPurchaseRequest.getCardIdentifier() != null) {
                urlTemplate = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/giftcard/add-value";
            } else if (giftCardPurchaseRequest.getLastFour() != null) {
                urlTemplate = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/giftcard/paymentinstruments";
            }

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpEntity<GiftCardPurchaseRequest> requestEntity = new HttpEntity<>(giftCardPurchaseRequest, headers);
            ResponseEntity<GiftCardResponse> giftCardResponseEntity = restTemplate.exchange(urlTemplate, HttpMethod.POST, requestEntity, GiftCardResponse.class, new HashMap<String, String>());
            broadcastIntent.putExtra("gift_card_response", giftCardResponseEntity.getBody());
        } catch (IncentivioRestClientException irce) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", irce.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
