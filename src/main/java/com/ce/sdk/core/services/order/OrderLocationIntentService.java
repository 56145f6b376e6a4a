/*
 * Searches store locations near a point with an unauthenticated GET on the locations endpoint. It
 * passes paging, radius, catering and menu-browsing filters from a StoresRequest parcel and sorts
 * by title in descending order. The decoded StoresResponse is broadcast under "response" with
 * action "com.incentivio.sdk.services.order.location". A missing request, a server error or any
 * other exception each set "is_error" with the incentivio code and message keys.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class OrderLocationIntentService extends IntentService  {

    /**
     * Key under which the caller passes the StoresRequest parcel.
     */
    public static final String STORES_REQUEST_DATA_KEY = "stores_request";

    public OrderLocationIntentService() {
        super("OrderLocationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.location");

        // getParcelableExtra returns null when the key is missing, which routes to the
        // empty-request branch below.
        final StoresRequest storesRequest = intent.getParcelableExtra(STORES_REQUEST_DATA_KEY);
        if (storesRequest != null ) {

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            // Sort field and direction are fixed text in the query; every other value is a
            // placeholder filled from the params map.
            String restURL = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() + "/locations?count={count}&latitude={latitude}&longitude" +
                    "={longitude}&page={page}&radius={radius}&sortby=title&sortdirection=DESC&langCode={lang_code}&iscatering={isCatering}&ismenubrowsing={isMenuBrowsing}";

            Map<String, Object> params = new HashMap<>();
            // The request must carry paging and location objects, because their getters are called
            // here before the try block.
            params.put("count", storesRequest.getPaging().getCount());
            params.put("page", storesRequest.getPaging().getCurrentPage());
            params.put("radius", storesRequest.getRadius());
            params.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
            params.put("latitude", storesRequest.getLocation().getLatitude());
            params.put("longitude", storesRequest.getLocation().getLongitude());
            // Boolean values expand to "true" or "false" in the query string.
            params.put("isCatering", storesRequest.isCatering());
            params.put("isMenuBrowsing", storesRequest.isMenuBrowsing());

            try {

                HttpHeaders headers = new HttpHeaders();
                // A single-element list makes JSON the only accepted response type.
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                // No body is sent; the entity only carries the headers for exchange.
                HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);

                ResponseEntity<StoresResponse> response = restTemplate.exchange(restURL, HttpMethod.GET, requestEntity, StoresResponse.class, params);
                returnIntent.putExtra("response", response.getBody());

            } catch (IncentivioRestClientException irce) {
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
            } catch (Exception e) {
                returnIntent.putExtra("is_error", true);
                // Generic failures reuse the incentivio keys with a fixed code text, as in the
                // location detail service.
                returnIntent.putExtra("incentivio_code", "Exception Occurred.");
                returnIntent.putExtra("incentivio_message", e.getMessage());
            }
        }else{
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", "Empty Request.");
            // Fixed texts rather than string resources describe the missing request.
            returnIntent.putExtra("incentivio_message", "Location Request is Empty");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }

}
