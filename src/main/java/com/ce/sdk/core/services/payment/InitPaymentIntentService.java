/*
 * Starts payment for an order by posting an InitPaymentRequest and broadcasting the parsed
 * InitPaymentResponse. The request's attribute map drives two choices. A "USER_ID" key selects the
 * authenticated template and otherwise the one for unauthenticated endpoints. "CLIENT_ID" supplies
 * the CLIENTID header. The URL joins the base URL, the API name from the SDK context and the fixed
 * path. Every path sends one broadcast, and each error path sets the error flag plus a code and
 * message extra.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class InitPaymentIntentService extends IntentService {
    public static final String EXTRA_INIT_PAYMENT_REQ_OBJ = "init_payment_order_request_object";
    public static final String EXTRA_INIT_PAYMENT_RESPONSE_KEY = "init_payment_order_response_object";

    /**
     * Receivers must register for this action to get the result.
     */
    public static final String BROADCAST_ACTION_INIT_PAYMENT_ORDER = "com.incentivio.sdk.core.payment.init_payment_order";

    /**
     * Appended after the base URL and API name; it has no placeholders.
     */
    public static final String INIT_PAYMENT_URL = "/orders/payment/initorder";
    private static final String TAG = InitPaymentIntentService.class.getSimpleName();

    public InitPaymentIntentService() {
        super("InitPaymentIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Stores Intent Service Started");

        Intent servicesResultIntent = new Intent().setAction(BROADCAST_ACTION_INIT_PAYMENT_ORDER);

        InitPaymentRequest initPaymentRequest = intent.getParcelableExtra(EXTRA_INIT_PAYMENT_REQ_OBJ);
        // A missing request skips the network entirely and goes to the fixed "Empty Request."
        // error below.
        if (initPaymentRequest != null) {
            String apiVersion = SDKContext.getContextInstance().getBaseApiName();
            RestTemplate restTemplate;
            // Only the presence of the key matters; its value is never checked, so even a null
            // value selects the authenticated template.
            if (initPaymentRequest.getAttributes().containsKey("USER_ID")) {
                restTemplate = RestTemplateFactory.getAuthRestTemplate();
            } else {
                restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            }
            // Built outside the try, so a failure here or in the attribute lookups above is not
            // caught and no broadcast is sent.
            String initPaymentUrl = SDKContext.getContextInstance().getBaseUrl() + apiVersion + INIT_PAYMENT_URL;
            try {
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

                // The client id comes from the request's attributes, not from the SDK context as
                // in the card and make-payment services.
                httpHeaders.set("CLIENTID", initPaymentRequest.getAttributes().get("CLIENT_ID"));

                // Construct an HttpEntity with the headers for the request
                HttpEntity<InitPaymentRequest> httpEntity = new HttpEntity<>(initPaymentRequest, httpHeaders);
                // exchange is called without URI variables because the path holds no placeholders.
                ResponseEntity<InitPaymentResponse> responseEntity = restTemplate.exchange(initPaymentUrl, HttpMethod.POST, httpEntity,
                        InitPaymentResponse.class);
                Log.d(TAG, "Init Payment response entity : " + responseEntity);
                InitPaymentResponse initPaymentResponse = responseEntity.getBody();
                Log.d(TAG, "Init payment response : " + initPaymentResponse);
                // The body may be null when the response has none.
                servicesResultIntent.putExtra(EXTRA_INIT_PAYMENT_RESPONSE_KEY, initPaymentResponse);
            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                servicesResultIntent.putExtra("is_error", true);
                servicesResultIntent.putExtra("incentivio_code", e.getIncentivioCode());
                servicesResultIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception ex) {
                Log.d(TAG, String.valueOf(ex.getMessage()));
                servicesResultIntent.putExtra("is_error", true);
                servicesResultIntent.putExtra("incentivio_code", "Exception Occurred.");
                servicesResultIntent.putExtra("incentivio_message", ex.getMessage());
            }
        } else {
            // Same three extras as the failure paths, so a receiver can handle every error the
            // same way.
            servicesResultIntent.putExtra("is_error", true);
            servicesResultIntent.putExtra("incentivio_code", "Empty Request.");
            servicesResultIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }
        LocalBroadcastManager.getInstance(InitPaymentIntentService.this).sendBroadcast(servicesResultIntent);
    }
}
