/*
 * Sends an order-offers request to the orderoffers endpoint on the IntentService worker thread and
 * reports the outcome through one local broadcast. The caller's OrderOfferRequest arrives as a
 * Parcelable extra and is posted through the authenticated RestTemplate, asking for a JSON reply.
 * On success the parsed OrderOffersResponse goes back in the order_offer_response extra. Any
 * failure sets is_error instead, and an IncentivioRestClientException also forwards the server's
 * code and message.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderOffersIntentService extends IntentService {
    private static final String TAG = OrderOffersIntentService.class.getSimpleName();

    /**
     * Key for the Parcelable OrderOfferRequest. If the extra is missing, orderOfferRequest is null
     * and the entity below carries no body, rather than the request being rejected early.
     */
    public static final String EXTRA_GET_ORDER_OFFER_REQ_OBJ = "get_order_offer_request_object";


    public OrderOffersIntentService() {
        super("OrderOffersIntentService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public OrderOffersIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OrderOfferRequest orderOfferRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_REQ_OBJ);
        Log.d(TAG, "&&&&&&&&&& Order Offers service started");

        // The broadcast intent is created before the request so that success and both catch paths
        // all reach the single sendBroadcast at the end. Receivers must register for this exact
        // action string.
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers");

        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orderoffers";
        Log.d(TAG, "order offers url : " + url);

        try{
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            HttpEntity<OrderOfferRequest> entity = new HttpEntity<>(orderOfferRequest, headers);
            
            // The URL has no placeholders, so the empty map only satisfies the overload that takes
            // URI variables.
            ResponseEntity<OrderOffersResponse> response = restTemplate.postForEntity(url, entity, OrderOffersResponse.class, new HashMap<String, String>());

            Log.d(TAG, "Order Offers response entity : " + response);
            OrderOffersResponse orderOffersResponse = response.getBody();
            Log.d(TAG, "Order Offers response : " + orderOffersResponse);

            // The success path never sets is_error, so a receiver that reads it with a default of
            // false sees success.
            broadcastIntent.putExtra("order_offer_response", orderOffersResponse);

        } catch (IncentivioRestClientException ex){
            // This catch must stay ahead of the general Exception catch. The exception carries the
            // server-side code and message, which are copied next to the error flag.
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);

            broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());

        } catch (Exception e){
            // String.valueOf turns a null message into the text "null", because Log.d rejects a
            // null message.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }

        // Sending after the try/catch gives exactly one in-process broadcast for each handled
        // intent, whatever the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

}
