/*
 * Posts a guest payment for an order without user authentication and broadcasts the parsed
 * MakePaymentResponse. Both the request object and the order id extras must be present. Otherwise,
 * no request is made and an error built from string resources is broadcast. The order id fills the
 * {order_id} placeholder. The URL joins the base URL, API name and guest path. Headers carry the
 * client id from the SDK context, the device type and an optional captcha token. The broadcast
 * action and extra keys match MakePaymentIntentService's, so one receiver serves both and cannot
 * tell the two senders apart by action.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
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

public class MakeGuestPaymentIntentService extends IntentService {

    /**
     * Identical to MakePaymentIntentService.BROADCAST_ACTION_MAKE_PAYMENT.
     */
    public static final String BROADCAST_ACTION_MAKE_PAYMENT = "com.incentivio.sdk.services.payment.make_payment";
    public static final String EXTRA_KEY_MAKE_PAYMENT_RESPONSE = "make_order_payment_response_object";

    public static final String EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ = "make_order_payment_request_object";
    public static final String EXTRA_KEY_ORDER_ID = "make_order_payment_extra_order_id";
    public static final String EXTRA_KEY_RECAPTCHA_TOKEN = "make_order_payment_extra_captcha";


    /**
     * {order_id} is expanded from urlParams at request time.
     */
    public static final String MAKE_PAYMENT_URL = "/orders/{order_id}/makeguestpayment";
    private static final String TAG = "InitPaymentIntentService";

    public MakeGuestPaymentIntentService() {
        super("MakePaymentIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent servicesResultIntent = new Intent().setAction(BROADCAST_ACTION_MAKE_PAYMENT);

        // Only key presence is checked, so a key mapped to null still passes and the null goes out
        // as the body or the order id.
        if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ)
                && intent.getExtras().containsKey(EXTRA_KEY_ORDER_ID)) {
            // The cast runs outside the try, so a value of another type throws before any
            // broadcast is sent.
            MakePaymentRequest makePaymentRequest = (MakePaymentRequest) intent.getExtras().get(EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ);
            String orderId = intent.getExtras().getString(EXTRA_KEY_ORDER_ID);
            String apiVersion = SDKContext.getContextInstance().getBaseApiName();
            String paymentUrl = SDKContext.getContextInstance().getBaseUrl() + apiVersion + MAKE_PAYMENT_URL;
            Log.d(TAG, "Make Payment URL:" + paymentUrl);
            Map urlParams = new HashMap();
            urlParams.put("order_id", orderId);
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);

            httpHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());
            String captchaToken = intent.getStringExtra(EXTRA_KEY_RECAPTCHA_TOKEN);
            // The captcha header is only set for a non-empty token.
            if (captchaToken != null && !captchaToken.isEmpty()) {
                httpHeaders.set("g-recaptcha-token", captchaToken);
            }
            httpHeaders.set("inc-device", "Android");
            try {
                // Always the unauthenticated template, even when a user is signed in.
                RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
                HttpEntity<MakePaymentRequest> makePaymentRequestHttpEntity = new HttpEntity<>(makePaymentRequest,
                        httpHeaders);
                // urlParams supplies the order id for the placeholder in paymentUrl.
                ResponseEntity<MakePaymentResponse> paymentResponseEntity = restTemplate.exchange(paymentUrl,
                        HttpMethod.POST, makePaymentRequestHttpEntity, MakePaymentResponse.class, urlParams);
                Log.d(TAG, "Make Payment Response:" + paymentResponseEntity.toString());
                MakePaymentResponse paymentResponse = paymentResponseEntity.getBody();
                servicesResultIntent.putExtra(EXTRA_KEY_MAKE_PAYMENT_RESPONSE, paymentResponse);
            } catch (IncentivioRestClientException ex) {

                servicesResultIntent.putExtra("is_error", true);
                servicesResultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                servicesResultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
            } catch (Exception ex) {
                servicesResultIntent.putExtra("is_error", true);
                servicesResultIntent.putExtra("exception", ex.getMessage());
                servicesResultIntent.putExtra("exception_code", ex.getLocalizedMessage());
            }

        } else {

            // Same keys as the generic failure, filled from string resources, so callers see a
            // missing extra like any other failure.
            servicesResultIntent.putExtra("is_error", true);
            servicesResultIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            servicesResultIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        // Sent once on every path that reaches this line.
        LocalBroadcastManager.getInstance(this).sendBroadcast(servicesResultIntent);
    }
}
