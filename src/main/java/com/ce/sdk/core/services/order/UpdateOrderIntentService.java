/*
 * Replaces the items of one order with a PUT and reports completion through a local broadcast.
 * onHandleIntent first checks that both the order id and the UpdateOrderItemsRequest extras exist;
 * if either is missing, it broadcasts a bad-request error built from string resources and stops.
 * Otherwise it expands {order_id} into the URL and sends the request through the unauthenticated
 * RestTemplate. Success is signalled with response=true. Failures set is_error, with either the
 * server code and message or the exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

/**
 * This Service Will Update the items of an order
 */

public class UpdateOrderIntentService extends IntentService {

    /**
     * Both keys are checked only for presence; a key that maps to null still passes the guard.
     */
    public static final String ORDER_ID_DATA_KEY = "order_id";
    public static final String ORDER_ITEMS_DATA_KEY = "order_items";

    public UpdateOrderIntentService() {
        super("UpdateOrderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.update");

        // The early return matters: without it, the request would go out with a null id or body
        // and a second broadcast would follow.
        if(intent.getExtras() == null || !intent.getExtras().containsKey(ORDER_ID_DATA_KEY) || !intent.getExtras().containsKey(ORDER_ITEMS_DATA_KEY)){
            //added response data to send bad request error response to the call back
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            return;
        }

        UpdateOrderItemsRequest updateOrderItemsRequest = intent.getExtras().getParcelable(ORDER_ITEMS_DATA_KEY);

        String orderId = intent.getExtras().getString(ORDER_ID_DATA_KEY);

        // Unlike the offers services, this call uses the template meant for unauthenticated
        // endpoints.
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

        Map<String, String> variables = new HashMap<>();
        variables.put("order_id", orderId);
        // The API name comes from SDKContext rather than a hardcoded path segment. {order_id} is
        // filled from variables, e.g. id 42 produces .../orders/42/updateorderitems.
        String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}/updateorderitems";
        try {
            // put returns nothing, so success means only that no exception was thrown; the reply
            // body is never read.
            restTemplate.put(url, updateOrderItemsRequest, variables );
            broadcastIntent.putExtra("response", true);
        } catch (IncentivioRestClientException e) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        }catch (Exception e){
            broadcastIntent.putExtra("is_error", true);
            // getMessage and getLocalizedMessage may both be null; receivers get whatever the
            // exception supplies.
            broadcastIntent.putExtra("exception", e.getMessage());
            broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
