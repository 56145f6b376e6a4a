/*
 * Changes the status of distributed offers by sending the OfferStatusUpdateRequest from the
 * offersRequestObject extra as a PUT body. The result is reported in a local broadcast with action
 * com.incentivio.sdk.core.offers.broadcast_offer_status_update. The URL comes from SDKContext's
 * base URL with the client id filled into {clientId}. On success and on failure, the broadcast
 * carries the request's redeem status plus either offer_response or the is_error extras.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

public class OfferStatusUpdateIntentService extends IntentService {
    private final static String TAG = OfferStatusUpdateIntentService.class.getSimpleName() + " &&&&&&&&&&";

    public OfferStatusUpdateIntentService() {
        super("OfferStatusUpdateIntentService");
    }

    /**
     * Lets a subclass choose the worker thread name; the platform itself uses the no-argument
     * constructor.
     */
    public OfferStatusUpdateIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Offers status update service started");

        OfferStatusUpdateRequest offerStatusUpdateRequest = intent.getParcelableExtra("offersRequestObject");
        Log.d(TAG, "Offers status update request : " + offerStatusUpdateRequest);
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        Map<String, Object> uriVariables = new HashMap<>();
        // clientId comes from SDKContext rather than the request and fills the {clientId}
        // placeholder in the URL below.
        uriVariables.put("clientId", SDKContext.getContextInstance().getClientId());
        String offerStatusUpdateUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-offers-api/clients/{clientId}/distrubutedoffers/changestatus";

        // redeem_status is attached before the call so receivers see it with both the success and
        // the error extras.
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_offer_status_update")
                .putExtra("redeem_status", offerStatusUpdateRequest.getRedeemStatus());
        Log.d(TAG, "offers status update url : " + offerStatusUpdateUrl);

        try {
            // RestTemplate.put returns nothing, so success is inferred from the absence of an
            // exception and reported as an OfferStatusUpdateResponse fixed at 200 from
            // HttpStatus.OK.
            restTemplate.put(offerStatusUpdateUrl, offerStatusUpdateRequest, uriVariables);
            broadcastIntent.putExtra(
                    "offer_response",
                    new OfferStatusUpdateResponse(HttpStatus.OK.value())
            );
        } catch (IncentivioRestClientException ex) {
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            // Unlike the REST-error branch, other failures set only is_error, with no code or
            // message.
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
