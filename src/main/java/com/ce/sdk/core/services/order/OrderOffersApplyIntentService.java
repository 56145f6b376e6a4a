/*
 * Applies discount offers to an existing order by posting a caller-built OrderOfferApplyRequest to
 * orders/{order_id}/applydiscount with the authenticated template. The decoded result goes back
 * under "order_offer_apply_response" in a local broadcast with action
 * "com.incentivio.sdk.core.order.broadcast_order_offers_apply". Server errors carry the incentivio
 * code and message. Any other exception sets only "is_error", and its details go only to the log.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderOffersApplyIntentService extends IntentService {
    private static final String TAG = OrderOffersApplyIntentService.class.getSimpleName();
    /**
     * Key of the request parcel; the order id travels separately under the literal key "order_id".
     */
    public static final String EXTRA_GET_ORDER_OFFER_APPLY_REQ_OBJ = "get_order_offer_apply_request_object";
    public OrderOffersApplyIntentService() {
        super("OrderOffersApplyIntentService");
    }

    /**
     * Lets a caller choose the worker thread name; Android instantiates services through the
     * no-argument constructor above.
     */
    public OrderOffersApplyIntentService(String name) {
        super(name);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Order Offers apply service started");
        // Neither extra is checked before the request is built.
        OrderOfferApplyRequest request = intent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_APPLY_REQ_OBJ);
        String orderId = intent.getStringExtra("order_id");
        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers_apply");
        // The API path segment is fixed text here rather than taken from getBaseApiName() as in
        // the other order services.
        String restURL = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders/{order_id}/applydiscount";
        Log.d(TAG, "order offers apply url : " + restURL);
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            //setup HTTP Headers
            HttpHeaders headers = new HttpHeaders();
            // Only Accept is set; the content type is left to the converter chosen for the request
            // body.
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            //setup the HTTP Request
            HttpEntity<OrderOfferApplyRequest> httpRequest = new HttpEntity<>(request,headers);
            Map<String, Object> urlVariables = new HashMap<>();
            urlVariables.put("order_id", orderId);
            //Make the Http Reques to get JSON Response
            ResponseEntity<OrderOfferApplyResponse> httpResponse = restTemplate.postForEntity(restURL, httpRequest, OrderOfferApplyResponse.class, urlVariables);
            Log.d(TAG, "Order Offers apply response entity : " + httpResponse);
            OrderOfferApplyResponse applyResponse=httpResponse.getBody();
            Log.d(TAG, "Order Offers apply response : " + applyResponse);
            returnIntent.putExtra("order_offer_apply_response", applyResponse);
        } catch (IncentivioRestClientException e) {
            // The HTTP status is only logged; receivers get just the incentivio code and message.
            Log.d(TAG, "HttpStatus : "+e.getHttpStatusCode()+" incentivio code : "+e.getIncentivioCode());
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", e.getIncentivioCode());
            returnIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            // Only the flag is set for generic failures, so receivers get no message text for this
            // case.
            returnIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
