/*
 * Fetches the delivery-type external links for one store on a worker thread and reports the
 * outcome through a local broadcast. Each non-null intent supplies a client id and a store id. The
 * service uses them to build a GET to the external links endpoint, then sends one broadcast
 * holding either the response body or error extras.
 */
package com.ce.sdk.core.services.externallinks;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class ExternalLinksIntentService extends IntentService {

    private static final String TAG = ExternalLinksIntentService.class.getSimpleName();

    public ExternalLinksIntentService() {
        super("ExternalLinksIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService may pass a null intent when the system restarts the service; in that case
        // nothing is requested and no broadcast is sent.
        if (intent != null) {

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ce.sdk.services.external_links");

            String cLientId = intent.getStringExtra("clientId");
            String storeId = intent.getStringExtra("store_id");

            // The store id is appended as the locationId query value and the link type is fixed to
            // DELIVERY, so for store 42 the query ends in externalLinkType=DELIVERY&locationId=42.
            String externalLinkURL = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/externallinks?externalLinkType=DELIVERY&locationId=" + storeId;

            System.out.println("URL: " + externalLinkURL);

            try {
                HttpHeaders headers = new HttpHeaders();
                List<MediaType> acceptableMediaTypes = new ArrayList<>();
                acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
                headers.setAccept(acceptableMediaTypes);
                // The client id comes from the incoming intent, not from the SDK context, and is
                // sent as a CLIENTID header.
                headers.set("CLIENTID", cLientId);

                MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
                // The empty form map only serves as a body placeholder, so the headers can travel
                // in an HttpEntity on the GET exchange.
                HttpEntity requestEntity = new HttpEntity(body, headers);

                RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
                ResponseEntity response = restTemplate.exchange(externalLinkURL, HttpMethod.GET, requestEntity, ExternalLinksResponse.class);
                ExternalLinksResponse responseBody = (ExternalLinksResponse) response.getBody();
                broadcastIntent.putExtra("external_link_response", responseBody);
            } catch (IncentivioRestClientException irce) {
                // Receivers tell failure from success by is_error. The SDK-specific exception also
                // supplies a code and a message, while any other exception sets the flag alone.
                Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode() + " incentivio code : " + irce.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
            } catch (Exception ex) {
                Log.d(TAG, String.valueOf(ex.getMessage()));
                ex.printStackTrace();
                broadcastIntent.putExtra("is_error", true);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }
}
