/*
 * Loads a preset order configuration by short code with an HTTP GET and broadcasts the
 * PresetOrderConfig or error details. The short code and language come from the parcelled
 * PreConfigOrderRequest, while the client id header comes from SDKContext. Headers are attached
 * through an HttpEntity passed to exchange, and one response intent carries the result on a single
 * local action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class EasyOrderIntentService extends IntentService {


    public static final String PRESET_ORDER_KEY = "preset_order_key";
    /**
     * Also the name of the {code} URI variable, so it must match the placeholder in the URL.
     */
    public static final String SHORT_CODE_KEY = "code";

    public EasyOrderIntentService() {
        super(EasyOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent responseIntent = new Intent().setAction("com.incentivio.sdk.services.order.easy");

        // Only the presence of the key is checked before the request object is read.
        if (intent.getExtras() != null && intent.getExtras().containsKey(PRESET_ORDER_KEY)) {
            PreConfigOrderRequest presetRequest = intent.getExtras().getParcelable(PRESET_ORDER_KEY);
            String clientId = SDKContext.getContextInstance().getClientId();

            RestTemplate template = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            // The query name is lowercase "languagecode" while the placeholder is {languageCode},
            // and only the placeholder has to match the PARAMS key; for code "ABC" and language
            // "en" the URL ends in "/presetorder/ABC?languagecode=en".
            final String EASY_ORDER_URL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/presetorder/{code}?languagecode={languageCode}";
            Map<String, String> PARAMS = new HashMap<>();
            PARAMS.put(SHORT_CODE_KEY, presetRequest.getShortCode());
            // The language comes from the request object, not from SDKContext as in the other
            // order services.
            PARAMS.put("languageCode", presetRequest.getLanguageCode());
            HttpHeaders headers = new HttpHeaders();
            headers.set("clientId", clientId);
            // An entity with a null body carries only the headers, which lets the GET send
            // clientId through exchange.
            HttpEntity<String> headersEntity = new HttpEntity<String>(null, headers);

            try {
                // exchange fills the placeholders from PARAMS and converts the body into
                // PresetOrderConfig.
                ResponseEntity<PresetOrderConfig> presetOrderResponse = template.exchange(EASY_ORDER_URL, HttpMethod.GET, headersEntity, PresetOrderConfig.class, PARAMS);
                Log.d("ViewOrderIntentService", presetOrderResponse.toString());
                PresetOrderConfig presetOrderConfig = presetOrderResponse.getBody();
                responseIntent.putExtra("response", presetOrderConfig);
            } catch (IncentivioRestClientException e) {
                // The server's code and message come from the REST client exception; any other
                // Exception falls through to the generic handler.
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
                responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("exception", e.getMessage());
                responseIntent.putExtra("exception_code", e.getLocalizedMessage());
            }
        } else {
            // A missing bundle or key produces the bad-request resource strings under the generic
            // exception keys.
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            responseIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
