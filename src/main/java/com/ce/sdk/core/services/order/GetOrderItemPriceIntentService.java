/*
 * Requests a price for an order item by POSTing the item request, marked for dynamic price
 * calculation, to the order's orderitemprice endpoint, and broadcasts the resulting OrderTotal or
 * error extras. The action and extra keys are public constants, so callers and receivers share the
 * same names. The success body goes under its own response key rather than "response", and its
 * validation checks the values, not only the keys.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.OrderTotal;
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

public class GetOrderItemPriceIntentService extends IntentService {
    private static final String TAG = GetOrderItemPriceIntentService.class.getSimpleName();
    /**
     * Relative path; the SDKContext base URL and API name are prefixed at call time, and
     * {order_id} is filled from PARAMS.
     */
    public static final String GET_ORDER_ITEM_PRICE_URL = "/orders/{order_id}/orderitemprice";

    /**
     * Receivers must register for this action, which differs in form from the actions the other
     * order services use.
     */
    public static final String BROADCAST_ACTION_GET_ORDER_ITEM_PRICE = "com.incentivio.sdk.core.order.get_order_item_price";
    /**
     * Holds just the order id string.
     */
    public static final String EXTRA_GET_ORDER_ID_REQ_OBJ = "get_order_id_request_object"; //JUST ID
    public static final String EXTRA_GET_ORDER_ITEM_PRICE_REQ_OBJ = "get_order_item_price_request_object";
    /**
     * Success key, used in place of the "response" key the other order services use.
     */
    public static final String EXTRA_GET_ORDER_ITEM_PRICE_RESPONSE_KEY = "get_order_item_price_response_object";

    public GetOrderItemPriceIntentService() {
        //name of the worker thread
        super(GetOrderItemPriceIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Stores Intent Service Started");

        final Intent responseIntent = new Intent().setAction(BROADCAST_ACTION_GET_ORDER_ITEM_PRICE);
        // getParcelableExtra and getStringExtra return null when the extra is missing, so the
        // single null check below covers both an absent bundle and absent keys.
        AddOrderItemRequest request = intent.getParcelableExtra(EXTRA_GET_ORDER_ITEM_PRICE_REQ_OBJ);
        String orderId = intent.getStringExtra(EXTRA_GET_ORDER_ID_REQ_OBJ);
        // Both values must be non-null; otherwise the request is never sent and the empty-request
        // error is broadcast.
        if (request != null && orderId != null) {
            RestTemplate template = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            final String GET_ORDER_ITEM_PRICE_URL_API = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + GET_ORDER_ITEM_PRICE_URL;
            try {
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

                //Set price calculation mode to dynamic
                Map<String, String> attributes = new HashMap<>(0);
                // The attribute name and value are sent as typed, so any change must match what
                // the server expects.
                attributes.put("PRICE_CALCULATION_MODE", "dynamic");
                // The one-entry map is passed to the request object read from the intent, so each
                // price call from this service asks for dynamic mode.
                request.setExtendedAttributes(attributes);

                HttpEntity<AddOrderItemRequest> entity = new HttpEntity<>(request, headers);
                //PathVariable path values
                Map<String, String> PARAMS = new HashMap<>();
                PARAMS.put("order_id", orderId);

                // POST with the item as the body; for order "42" the target is base + api +
                // "/orders/42/orderitemprice".
                ResponseEntity<OrderTotal> response = template.exchange(GET_ORDER_ITEM_PRICE_URL_API, HttpMethod.POST, entity, OrderTotal.class, PARAMS);
                Log.d(TAG, "Get order item price response entity : " + response);

                OrderTotal body = response.getBody();
                Log.d(TAG, "Get order item price response : " + body);
                responseIntent.putExtra(EXTRA_GET_ORDER_ITEM_PRICE_RESPONSE_KEY, body);

            } catch (IncentivioRestClientException e) {
                // getHttpStatusCode and getIncentivioCode are both logged, but only the latter
                // goes into the broadcast.
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
                responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                responseIntent.putExtra("is_error", true);
                // This branch puts a fixed string under the code key and the exception message
                // under the message key.
                responseIntent.putExtra("incentivio_code", "Exception Occurred.");
                responseIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else
        {
            // An empty request reports literal text under the same two keys, not the bad-request
            // resources and "exception" keys the other services use.
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("incentivio_code", "Empty Request.");
            responseIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }

        // Only in-process receivers registered with LocalBroadcastManager for this action get the
        // result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
