/*
 * Removes one line item from an order with an HTTP DELETE through exchange, so that the server's
 * DeleteOrderItemResponse body can be read and broadcast. Both the order id and the item id come
 * from the extras, and both become URI variables. The result, or error extras, goes into one
 * response intent sent on a single local action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DeleteOrderItemIntentService extends IntentService {

    public static final String ORDER_ID_DATA_KEY = "order_id";
    /**
     * Serves as both the extra key and the item placeholder name in the URL, which is built by
     * concatenating this constant.
     */
    public static final String ITEM_ID_DATA_KEY = "item_id";

    public DeleteOrderItemIntentService() {
        super(DeleteOrderItemIntentService.class.getSimpleName());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent responseIntent = new Intent().setAction("com.incentivio.sdk.services.order.delete_item");

        // Both keys must be present; their values are not checked for null.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_DATA_KEY) && intent.getExtras().containsKey(ITEM_ID_DATA_KEY)) {
            String deleteOrderItemLineId = intent.getExtras().getString(ITEM_ID_DATA_KEY);
            String orderId = intent.getExtras().getString(ORDER_ID_DATA_KEY);
            RestTemplate template = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            Map<String, String> PARAMS = new HashMap<>();
            PARAMS.put(ORDER_ID_DATA_KEY, orderId);
            PARAMS.put(ITEM_ID_DATA_KEY, deleteOrderItemLineId);

            // Wrapping the key in braces yields the {item_id} placeholder that matches the PARAMS
            // key; for order "42" and item "7" the URL ends in "/orders/42/orderitems/7".
            final String ORDER_ITEM_DELETE_URL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}" + "/orderitems/{" + ITEM_ID_DATA_KEY + "}";
            try {
                // A null request entity sends the DELETE with no body or extra headers, and unlike
                // delete, exchange still returns the parsed response body.
                ResponseEntity<DeleteOrderItemResponse> response = template.exchange(ORDER_ITEM_DELETE_URL, HttpMethod.DELETE, null, DeleteOrderItemResponse.class, PARAMS);
                DeleteOrderItemResponse deleteOrderItemResponse = response.getBody();
                responseIntent.putExtra("response", deleteOrderItemResponse);

            } catch (IncentivioRestClientException e) {
                // This handler comes first so the server's code and message reach the receiver,
                // not the generic message.
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
                responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                responseIntent.putExtra("is_error", true);
                responseIntent.putExtra("exception", e.getMessage());
                responseIntent.putExtra("exception_code", e.getLocalizedMessage());
            }
        } else {
            // A missing bundle or key produces the bad-request resource strings under the generic
            // exception keys.
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            responseIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
