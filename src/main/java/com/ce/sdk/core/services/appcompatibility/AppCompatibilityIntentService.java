/*
 * Checks a platform and SDK version pair with the server. The service reads an
 * AppCompatibilityRequest from the intent, issues a GET with both values as query parameters, and
 * broadcasts the deserialized AppCompatibilityResponse locally under
 * BROADCAST_ACTION_APP_COMPATIBILITY. Failures and a missing request are reported on the same
 * action through the is_error, incentivio_code and incentivio_message extras that
 * AddressesIntentService also uses. There is a single action, so no REQUEST_TAG dispatch is
 * needed.
 */
package com.ce.sdk.core.services.appcompatibility;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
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

public class AppCompatibilityIntentService extends IntentService {

    private static final String TAG = AppCompatibilityIntentService.class.getSimpleName();
    /** actions */
    public static final String BROADCAST_ACTION_APP_COMPATIBILITY = "com.ce.sdk.core.app.compatibility.app_compatibility_retrieve";

    /** extras */
    public static final String EXTRA_APP_COMPATIBILITY_REQUEST = "app_compatibility_request_object";
    public static final String APP_COMPATIBILITY_RESPONSE_KEY = "app_compatibility_response";
    /**
     * Relative path appended after the base URL and API name; RestTemplate fills both placeholders
     * from urlParams, so platform p and version v give
     * .../appcompatibility?platform=p&sdkversion=v.
     */
    public static final String APP_COMPATIBILITY_URL = "/appcompatibility?platform={platform}&sdkversion={sdkversion}";

    /**
     * default ctor
     */
    public AppCompatibilityIntentService() {
        super("AppCompatibilityIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "App Compatibility Intent service started.");

        // Created before any check so the success and error paths fill and send the same intent.
        final Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_APP_COMPATIBILITY);

            // Without this request no call is made and the "Empty Request." error is broadcast
            // instead.
            AppCompatibilityRequest appCompatibilityRequest = intent.getParcelableExtra(EXTRA_APP_COMPATIBILITY_REQUEST);

        if (appCompatibilityRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map<String, String> urlParams = new HashMap();

            // Values come straight from the request getters; RestTemplate URL-encodes them during
            // expansion.
            urlParams.put("platform", appCompatibilityRequest.getPlatform());
            urlParams.put("sdkversion", appCompatibilityRequest.getSdkVersion());

            try {
                // Unlike the address endpoints, this path includes SDKContext's base API name
                // rather than a fixed prefix.
                String baseUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + APP_COMPATIBILITY_URL;
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());


                HttpEntity<?> entity = new HttpEntity<>(null, headers);
                // Blocking GET whose JSON body is deserialized into AppCompatibilityResponse; any
                // failure jumps to the catch blocks.
                ResponseEntity<AppCompatibilityResponse> response = restTemplate.exchange(baseUrl, HttpMethod.GET, entity, AppCompatibilityResponse.class, urlParams);
                Log.d(TAG,"App Content response entity : "+response);

                AppCompatibilityResponse responseObj = response.getBody();
                Log.d(TAG,"App content response : "+responseObj);
                // getBody returns null if the server sent no body.
                broadcastIntent.putExtra(APP_COMPATIBILITY_RESPONSE_KEY, responseObj);

            } catch(IncentivioRestClientException e){
                // Client exceptions carry the server's code and message to the receiver; any other
                // failure gets the fixed code "Exception Occurred."
                Log.d(TAG, "HttpStatus : " +e.getHttpStatusCode() + " incentivio code : "+e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch(Exception ex){
                Log.d(TAG, String.valueOf(ex.getMessage()));

                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            }

        }
        else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }

        // Sent on both the success and error paths, so the receiver should test is_error before
        // reading APP_COMPATIBILITY_RESPONSE_KEY.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
