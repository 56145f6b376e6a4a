/*
 * Fetches one order by id and returns it through a local broadcast. The intent must carry an
 * order_id extra; otherwise a bad-request error taken from string resources is broadcast and
 * handling ends. With an id, the service expands it into the orders URL, performs a GET through
 * the unauthenticated RestTemplate and puts the parsed Order into the response extra. Errors set
 * is_error, plus either the server code and message or the exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * This Service Will Fetch the details of an order
 */

public class ViewOrderIntentService extends IntentService {

    /**
     * Only the key's presence is checked, so an id stored as null still passes and is sent in the
     * request.
     */
    public static final String ORDER_ID_DATA_KEY = "order_id";

    public ViewOrderIntentService() {
        super("ViewOrderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.view");

        // The guard sends its own broadcast and returns, so each intent still yields exactly one
        // broadcast.
        if(intent.getExtras() == null || !intent.getExtras().containsKey(ORDER_ID_DATA_KEY)){
            //added response data to send bad request error response to the call back
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            return;
        }

        String orderId = intent.getExtras().getString(ORDER_ID_DATA_KEY);

        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

        // The {order_id} placeholder is expanded from variables, so id 42 produces .../orders/42.
        String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}";

        Map<String, String> variables = new HashMap<>();
        variables.put("order_id", orderId);
        try {
            // The whole response entity is logged before the body is unwrapped.
            ResponseEntity<Order> responseEntity = restTemplate.getForEntity(url, Order.class, variables);
            Log.d("ViewOrderIntentService",responseEntity.toString());
            Order order  = responseEntity.getBody();
            // If the reply has no body, order is null and the response extra is null, with
            // is_error left unset.
            broadcastIntent.putExtra("response", order);
        } catch (IncentivioRestClientException e) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        }catch (Exception e){
            // The generic path puts the exception's own messages under the same keys the
            // bad-request guard uses.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", e.getMessage());
            broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
