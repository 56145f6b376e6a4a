/*
 * Fetches a client's web app configuration on the IntentService worker thread and reports the
 * outcome through a local broadcast with action "com.ce.sdk.services.appconfigs". onHandleIntent
 * reads the client id from the incoming intent and fills it into the URL template. It then issues
 * an unauthenticated GET that carries a device header. The parsed body or the error fields go onto
 * one outgoing intent, which is broadcast once at the end, so listeners must register for that
 * action.
 */
package com.ce.sdk.core.services.appconfigs;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/*-------------------------------------------------------------------------
 * Filename     : AppConfigIntentService.java
 *
 * Description  : This Service is used for making App configurations
 *                call to the Incentivio endpoint.
 *
 *
 *-------------------------------------------------------------------------*/

public class AppConfigIntentService extends IntentService {

    private static final String TAG = "AppConfigIntentService";

    /**
     * The name passed to super names the worker thread that IntentService runs onHandleIntent on.
     */
    public AppConfigIntentService() {
        super("AppConfigIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent sends no broadcast at all, so a listener waiting for a result hears
        // nothing.
        if (intent != null) {

            Intent appConfigIntent = new Intent().setAction("com.ce.sdk.services.appconfigs");
            // A missing extra gives null here, and that null is still put into params for URL
            // expansion.
            String clientId = intent.getStringExtra("clientId");
            // {clientId} is a URI template variable that RestTemplate fills from params at
            // exchange time, e.g. clientId "abc" gives .../clients/abc/webappconfig.
            String url = SDKContext.getContextInstance().getBaseUrl() +
                    "/incentivio-mobile-api/clients/{clientId}/webappconfig";

            Map<String, String> params = new HashMap<>();
            params.put("clientId", clientId);

            HttpHeaders headers = new HttpHeaders();
            headers.set("inc-device", "Android");

            try {
                // The factory's unauthenticated template is used here, unlike the content
                // services, which use getAuthRestTemplate.
                RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
                // The entity carries only headers, because the GET has no body.
                HttpEntity<String> entity = new HttpEntity<>(headers);
                ResponseEntity<AppConfigResponse> responseEntity = restTemplate.exchange(url,
                        HttpMethod.GET, entity, AppConfigResponse.class, params);
                AppConfigResponse configResponse = responseEntity.getBody();
                Log.d(TAG, "Config response : " + configResponse);

                // The body is attached as-is, even when it is null.
                appConfigIntent.putExtra("app_config_response", configResponse);
            } catch (IncentivioRestClientException restClientException) {
                // This catch must stay before catch(Exception), since Java rejects a subclass
                // catch placed after its superclass.
                Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode()
                        + " incentivio code : " + restClientException.getIncentivioCode());
                appConfigIntent.putExtra("is_error", true);
                appConfigIntent.putExtra("incentivio_code",
                        restClientException.getIncentivioCode());
                appConfigIntent.putExtra("incentivio_message"
                        , restClientException.getIncentivioMessage());
            } catch (Exception exception) {
                Log.d(TAG, String.valueOf(exception.getMessage()));
                exception.printStackTrace();
                // Generic failures set only is_error here, with no incentivio_code or
                // incentivio_message extras.
                appConfigIntent.putExtra("is_error", true);
            }


            //Broadcast the response.
            LocalBroadcastManager.getInstance(this).sendBroadcast(appConfigIntent);
        }
    }
}
