/*
 * Adds a new saved payment card or updates an existing one through the REST API, then reports the
 * outcome with an in-process broadcast. The card arrives as a parcelable extra, and whether its
 * payment instrument id is null picks the path: a POST to the collection URL with client, device
 * and optional captcha headers, or a PUT to the item URL. Success is reported as a boolean extra.
 * A failure carrying a server error code and message forwards both. Any other failure only sets
 * the error flag.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AddCardIntentService extends IntentService {

    /**
     * Extra key for the CreditCard parcelable; its payment instrument id decides between create
     * and update.
     */
    public static final String EXTRA_GET_ADD_CARD_REQ_OBJ = "get_add_card_request_object";
    /**
     * Same key string as the captcha extra in both make-payment services, so a caller can reuse
     * one token extra.
     */
    public static final String EXTRA_KEY_RECAPTCHA_TOKEN = "make_order_payment_extra_captcha";
    private static final String TAG = AddCardIntentService.class.getSimpleName();

    public AddCardIntentService() {
        super("AddCardIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Card add service started");
        CreditCard addCardRequest = intent.getParcelableExtra(EXTRA_GET_ADD_CARD_REQ_OBJ);
        // Built before the try so that every outcome, including failures, fills and sends this
        // same intent.
        Intent addCardResultIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_add");
        try {
            RestTemplate authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
            String addCardUrl;
            // A null id means the card is new; any non-null id goes to the edit branch below.
            if (addCardRequest.getPaymentInstrumentId() == null) {
                addCardUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments";
                Log.d(TAG, "Card add url : " + addCardUrl);

                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

                httpHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                String captchaToken = intent.getStringExtra(EXTRA_KEY_RECAPTCHA_TOKEN);
                // The header is only added for a non-empty token; null or "" sends the request
                // without it.
                if (captchaToken != null && !captchaToken.isEmpty()) {
                    httpHeaders.set("g-recaptcha-token", captchaToken);
                }
                httpHeaders.set("inc-device", "Android");
                // Construct an HttpEntity with the headers for the request
                HttpEntity<CreditCard> httpEntity = new HttpEntity<>(addCardRequest, httpHeaders);
                // The empty map is there only because the URL has no placeholders to expand.
                ResponseEntity<String> responseEntity = authRestTemplate.postForEntity(addCardUrl, httpEntity, String.class, new HashMap<String, Object>());
                HttpStatus statusCode = responseEntity.getStatusCode();
                // Only an exact 200 counts as success, so a different status returned without an
                // exception, such as 201, is reported as false.
                if (statusCode == HttpStatus.OK) {
                    addCardResultIntent.putExtra("card_add_response", true);
                } else {
                    addCardResultIntent.putExtra("card_add_response", false);
                }
            } else {
                addCardUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
                Log.d(TAG, "Card edit url : " + addCardUrl);
                Map urlVariables = new HashMap();
                urlVariables.put("paymentinstrumentid", addCardRequest.getPaymentInstrumentId());
                // The card id fills the {paymentinstrumentid} placeholder. The body goes out
                // without the headers the create branch builds, and put returns nothing, so
                // reaching the next line is taken as success.
                authRestTemplate.put(addCardUrl, addCardRequest, urlVariables);
                addCardResultIntent.putExtra("card_add_response", true);
            }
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
        // Sent on every path, so a receiver registered for the action always gets exactly one
        // reply per request.
        LocalBroadcastManager.getInstance(AddCardIntentService.this).sendBroadcast(addCardResultIntent);
    }
}
