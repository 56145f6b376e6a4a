/*
 * Loads one page of a user's distributed offers in a given category and returns it through a local
 * broadcast. onHandleIntent reads an OffersRequest from the offersRequestObject extra. Its offer
 * type, compared with the READ, SAVED and EXPIRED OfferStatus names, picks both the query URL with
 * its status filters and the broadcast action. clientId comes from SDKContext, while userId and
 * page come from the request, and the page size is fixed at five. The GET reply body is sent under
 * offer_response, or error extras are sent instead.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.OfferStatus;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OffersIntentService extends IntentService {
    private final static String TAG = OffersIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * No-argument constructor used when the platform starts the service.
     */
    public OffersIntentService() {
        super("OffersIntentService");
    }

    public OffersIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Offers service started");
        OffersRequest offersRequest = intent.getParcelableExtra("offersRequestObject");
        Log.d(TAG, "Offers request : " + offersRequest);
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        ResponseEntity<OffersResponse> responseEntity;
        String offersUrl = "";
        Intent broadcastIntent = null;
        // READ covers offers in status DISTRIBUTED or READ; the status parameter repeated in each
        // URL asks for several statuses in one query.
        if (OfferStatus.READ.toString().equals(offersRequest.getOfferType())) {
            offersUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED&status=READ";
            broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_read_offers");
        } else if (OfferStatus.SAVED.toString().equals(offersRequest.getOfferType())) {
            // SAVED covers DISTRIBUTED_SAVED and SAVED, reported on the broadcast_get_saved_offers
            // action.
            offersUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SAVED&status=SAVED";
            broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_get_saved_offers");
        } else if (OfferStatus.EXPIRED.toString().equals(offersRequest.getOfferType())) {
            // The EXPIRED category also gathers redeemed offers: the system-redeemed, saved
            // user-redeemed and both expired statuses all come back on the
            // broadcast_expired_offers action.
            offersUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SYSTEM_REDEEMED&status=SYSTEM_REDEEMED&status=SAVED_SYSTEM_REDEEMED&status=DISTRIBUTED_EXPIRED&status=SAVED_EXPIRED&status=SAVED_USER_REDEEMED";
            broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_expired_offers");
        }
        Log.d(TAG, "offers url : " + offersUrl);
        // Placeholders in the chosen URL are filled from this map; for page 2 the query becomes
        // count=5&hasoffercost=false&page=2 followed by the status filters.
        Map<String, Object> uriVariables = new HashMap<>();
        uriVariables.put("clientId", SDKContext.getContextInstance().getClientId());
        uriVariables.put("userId", offersRequest.getUserId());
        // Page size is fixed at 5 whatever the request asks for; only the page number varies.
        uriVariables.put("count", String.valueOf(5));
        uriVariables.put("page", String.valueOf(offersRequest.getPage()));
        try {
            // RestTemplate converts the reply body into OffersResponse, which is then forwarded
            // unchanged under offer_response.
            responseEntity = restTemplate.getForEntity(offersUrl, OffersResponse.class, uriVariables);
            Log.d(TAG, "Offers response entity : " + responseEntity);
            OffersResponse offersResponse = responseEntity.getBody();
            Log.d(TAG, "Offers response : " + offersResponse);
            broadcastIntent.putExtra(
                    "offer_response",
                    offersResponse
            );
        } catch (IncentivioRestClientException ex) {
            // REST errors forward the code and message carried by IncentivioRestClientException.
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            // Other failures set only is_error, without a code or message for the receiver.
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
