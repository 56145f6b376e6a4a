/*
 * Copies an existing order through an HTTP POST with no body to the copyorder endpoint and
 * broadcasts the returned Order or error details. It uses the authenticated template from
 * RestTemplateFactory, whereas the other order services shown here use the unauthenticated one.
 * Its error extras differ from those services: both exception branches write "incentivio_code",
 * holding an int in one case and a fixed string in the other.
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

public class CopyOrderIntentService extends IntentService {
    private static final String TAG = CopyOrderIntentService.class.getSimpleName();
    public static final String ORDER_ID_KEY = "order_id";
    /**
     * Relative path; the SDKContext base URL and API name are prefixed at call time, and {orderID}
     * is filled from PARAMS under "orderID", which differs from the extra key.
     */
    public static final String COPY_ORDER_URL = "/orders/{orderID}/copyorder";

    public CopyOrderIntentService() {
        //name of the worker thread
        super(CopyOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Intent responseIntent = new Intent().setAction("com.incentivio.sdk.services.order.copy");
        Log.v(TAG, "Create order Service Started");

        // Only presence is checked, so getStringExtra may still hand back a null id.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_KEY)) {
            String orderID = intent.getStringExtra(ORDER_ID_KEY);
            RestTemplate template = RestTemplateFactory.getAuthRestTemplate();
            Map<String, String> PARAMS = new HashMap<>();
            PARAMS.put("orderID", orderID);

            try {
                // Passing null as the request sends the POST without a body; for id "42" the
                // target is base + api + "/orders/42/copyorder".
                ResponseEntity<Order> response = template.postForEntity(SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + COPY_ORDER_URL, null, Order.class, PARAMS);
                Log.d(TAG, "copy order response entity : " + response);

                Order order = response.getBody();
                Log.d(TAG, "copy order response : " + order);
                responseIntent.putExtra("response", order);

            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                responseIntent.putExtra("is_error", true);
                // Puts the numeric HTTP status under "incentivio_code" rather than the server's
                // own code, so receivers get an int from this key here.
                responseIntent.putExtra("incentivio_code", e.getHttpStatusCode().value());
                responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                responseIntent.putExtra("is_error", true);
                // The same key holds a fixed string in this branch, while the bad-request branch
                // below uses the "exception" keys instead.
                responseIntent.putExtra("incentivio_code", "Exception Occurred.");
                responseIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            responseIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
