/*
 * Asks the server to remove a discount from one order and reports the result through a local
 * broadcast. onHandleIntent reads two things from the intent: an OrderOfferRemoveRequest
 * Parcelable and a plain order_id string. It POSTs the request to a templated removediscount URL
 * through the authenticated RestTemplate and returns the parsed body in
 * order_offer_remove_response. On failure it sets is_error, plus the code and message when the
 * exception is an IncentivioRestClientException. The control flow mirrors
 * OrderOffersIntentService; only the action, the extra names and the URL variable differ.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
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

public class OrderOffersRemoveIntentService extends IntentService {

    private static final String TAG = OrderOffersRemoveIntentService.class.getSimpleName();

    /**
     * Key for the request body. The order id travels separately under the literal key order_id,
     * read below.
     */
    public static final String EXTRA_GET_ORDER_OFFER_REMOVE_REQ_OBJ = "get_order_offer_remove_request_object";


    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    public OrderOffersRemoveIntentService() {
        super("OrderOffersRemoveIntentService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public OrderOffersRemoveIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Order Offers remove service started");
        OrderOfferRemoveRequest orderOfferRemoveRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_REMOVE_REQ_OBJ);
        // If order_id is absent this is null, and it is still passed to the URL template below.
        String orderId = intent.getStringExtra("order_id");
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers_remove");

        // This is a URI template, not a finished URL. RestTemplate fills {order_id} from
        // urlVariables, so order id 123 produces .../orders/123/removediscount.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders/{order_id}/removediscount";
                Log.d(TAG, "order offers remove url : " + url);

        try{
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            HttpEntity<OrderOfferRemoveRequest> entity = new HttpEntity<>(orderOfferRemoveRequest, headers);
            
            Map<String, String> urlVariables = new HashMap<String, String>();
            // The map key must match the placeholder name in the URL exactly, or template
            // expansion cannot find the value.
            urlVariables.put("order_id", orderId);
            ResponseEntity<OrderOfferRemoveResponse> response = restTemplate.postForEntity(url, entity, OrderOfferRemoveResponse.class, urlVariables);

            Log.d(TAG, "Order Offers remove response entity : " + response);
            OrderOfferRemoveResponse orderOfferRemoveResponse = response.getBody();
            Log.d(TAG, "Order Offers remove response : " + orderOfferRemoveResponse);

            // The success path adds only the response extra and leaves is_error unset.
            broadcastIntent.putExtra("order_offer_remove_response", orderOfferRemoveResponse);

        } catch (IncentivioRestClientException ex){
            // The specific catch comes first. It is the only path that returns a server code and
            // message to the receiver.
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);

            broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());

        } catch (Exception e){
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            // A generic failure gives the receiver only the flag, with no detail.
            broadcastIntent.putExtra("is_error", true);
        }

        // The single send point after the try/catch guarantees one broadcast per intent on the
        // action set above.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
