/*
 * Creates an order by sending the parcelled Order as an HTTP PUT to the orders collection and
 * broadcasts the CreateOrderResponse or error details. Before the order is sent, it is stamped
 * with the SDKContext language code. The request carries a JSON Accept header and a client id
 * header taken from the same context. A single response intent collects the result and is sent
 * after the try block or the bad-request branch.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CreateOrderIntentService extends IntentService {
    private static final String TAG = CreateOrderIntentService.class.getSimpleName();
    public static final String ORDER_DATA_KEY = "order";

    public CreateOrderIntentService() {
//name of the worker thread
        super(CreateOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent responseIntent = new Intent().setAction("com.incentivio.sdk.services.order.create");
        Log.v(TAG, "Create order Service Started");

        // Only presence of the key is checked; the value is then cast to Order, and a null value
        // still goes on to the request.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_DATA_KEY)) {
            Order order = (Order)intent.getExtras().get(ORDER_DATA_KEY);
            // With no order, the language step is skipped and the PUT goes out with a null body.
            if(order != null) {
                order.setLanguageCode(SDKContext.getContextInstance().getLanguageCode());
            }
            RestTemplate template = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            final String CREATE_ORDER_URL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders";
            try {
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                // The client id travels as a header, not in the URL or the body.
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                HttpEntity<Order> entity = new HttpEntity<>(order, headers);
                // The PUT targets the collection URL with no URI variables, and the response body
                // is converted into CreateOrderResponse.
                ResponseEntity<CreateOrderResponse> response = template.exchange(CREATE_ORDER_URL, HttpMethod.PUT, entity, CreateOrderResponse.class);
                Log.d("GroupIntentService", response.toString());

                CreateOrderResponse body = response.getBody();
                responseIntent.putExtra("response", body);
            } catch (IncentivioRestClientException e) {
                // Server-side failures report the code and message from the REST client exception;
                // any other Exception falls to the next handler.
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
