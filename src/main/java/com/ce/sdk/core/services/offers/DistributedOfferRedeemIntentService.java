/*
 * Redeems a distributed offer either by id or by code, posting the same Parcelable request to one
 * of two endpoints on the IntentService worker thread and reporting the result by local broadcast.
 * The intent action selects the path: ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID posts to
 * /redeemofferbyid and ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE to /processqrcode, each under
 * SDKContext's base URL and API name. Success carries an OfferStatusUpdateResponse holding the
 * HTTP status. Failures and a missing request carry the is_error, incentivio_code and
 * incentivio_message extras on the same broadcast action.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DistributedOfferRedeemIntentService extends IntentService {

    private static final String TAG = DistributedOfferRedeemIntentService.class.getSimpleName();
    /**
     * Both actions read their request from EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST; the action only
     * changes which endpoint is called.
     */
    public static final String ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID = "com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_id";
    public static final String ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE = "com.ce.sdk.core.services.offers.action.redeem_distributed_offer_by_code";
    public static final String EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST = "distributed_offer_redeem_request_object";
    public static final String EXTRA_DISTRIBUTED_OFFER_ID = "distributed_offer_redeem_offer_id";
    public static final String EXTRA_DISTRIBUTED_OFFER_CODE = "distributed_offer_redeem_offer_code";
    /**
     * One broadcast action serves both redeem paths, so receivers cannot tell from the action
     * which path ran.
     */
    public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM = "com.ce.sdk.core.services.offers.distributed_offer_redeem";
    public static final String DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY = "redeem_distributed_offer_response";
    public static final String DISTRIBUTED_OFFER_REDEEM_BY_ID_URL = "/redeemofferbyid";
    public static final String DISTRIBUTED_OFFER_REDEEM_BY_CODE_URL = "/processqrcode";

    /**
     * No-argument constructor the platform uses to start the service; the name labels the worker
     * thread.
     */
    public DistributedOfferRedeemIntentService() {
        super("DistributedOfferRedeemIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");
        // Built before the request is checked so every outcome below fills one intent and shares
        // one sendBroadcast.
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM);
        // Read before the action is inspected; a null request skips both URL selection and the
        // network call.
        DistributedOfferRedeemRequest offerRequest = intent.getParcelableExtra(EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST);
        if (offerRequest != null) {
            RestTemplate template = RestTemplateFactory.getAuthRestTemplate();
            ResponseEntity<String> responseEntity;
            String updateOfferUrl = null;
            // The action comparison ignores case.
            if (intent.getAction().equalsIgnoreCase(ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID)) {
                updateOfferUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_OFFER_REDEEM_BY_ID_URL;
            } else if (intent.getAction().equalsIgnoreCase(ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE)) {
                updateOfferUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_OFFER_REDEEM_BY_CODE_URL;
            }
            try {
                // The request is the POST body for either endpoint; the reply body is read as a
                // String only for logging.
                responseEntity = template.postForEntity(updateOfferUrl, offerRequest, String.class);
                Log.d(TAG, "Distributed Offer redeem response entity : " + responseEntity);
                // Receivers learn the outcome from the status code alone, e.g. 200 when the server
                // accepts the redemption.
                OfferStatusUpdateResponse response = new OfferStatusUpdateResponse(responseEntity.getStatusCode().value());
                Log.d(TAG, "Distributed Offer redeem response : " + response);
                broadcastIntent.putExtra(DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY, response);
            } catch (IncentivioRestClientException ex) {
                // Server errors forward the code and message carried by
                // IncentivioRestClientException.
                Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
            } catch (Exception ex) {
                // Other failures use the fixed Exception Occurred. code with the exception
                // message, possibly null.
                Log.d(TAG, String.valueOf(ex.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            }
        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Distributed Offer Redeem Request is Empty");
        }
        // Sent for success, failure and empty request alike, and delivered only inside this app's
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
