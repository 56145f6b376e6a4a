package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.ImHereRequest;
import com.ce.sdk.domain.order.ImHereResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ImHereIntentService extends IntentService {

    public static final String USER_ID_KEY = "user_id";
    public static final String ORDER_ID_KEY = "order_id";

    public ImHereIntentService() {
        // The name passed to super names the worker thread; IntentService handles queued intents
        // one at a time in arrival order.
        super("ImHereIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        // The reply intent is created before any checks so every branch, including the validation
        // failure, fills the same object before the single broadcast at the end.
        Intent returnIntent = new Intent().setAction("com.ce.sdk.services.order.imhere");
        // Only the presence of the order-id key gates the call; its value may still be null or
        // empty, which is normalised below, and the user id is not checked.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_KEY)) {
            String userId = (String) intent.getExtras().get(USER_ID_KEY);
            String orderId = (String) intent.getExtras().get(ORDER_ID_KEY);

            // The user id is joined straight into the path, so the final URL needs no template
            // expansion.
            String restURL = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() + "/users/" + userId + "/orders/markimhere";

            try {

                HttpHeaders requestHeaders = new HttpHeaders();
                List<MediaType> acceptableMediaTypes = new ArrayList();
                acceptableMediaTypes.add(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(acceptableMediaTypes);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);

                ImHereRequest request = new ImHereRequest();

                request.setUserId(userId);
                // A null and an empty order id both go out as null, so a value of "" and an
                // explicit null give the same request body; any other string is passed through
                // unchanged.
                if(orderId == null){
                    request.setOrderId(null);
                }
                else if(orderId.isEmpty()){
                    request.setOrderId(null);
                }
                else{
                   request.setOrderId(orderId);
                }

                // The authenticated template is used because the endpoint sits under a specific
                // user.
                RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

                HttpEntity<ImHereRequest> requestEntity = new HttpEntity<>(request, requestHeaders);

                // The empty map supplies no URI variables because the URL was fully built by
                // concatenation above.
                ResponseEntity<ImHereResponse> responseEntity = restTemplate.exchange(restURL, HttpMethod.POST, requestEntity, ImHereResponse.class, new HashMap<String, Object>());

                ImHereResponse mResponse = responseEntity.getBody();

                // "response" is added only for a non-empty message, so a receiver can see a
                // success that has neither "response" nor "is_error".
                if(mResponse != null && mResponse.getMessage() != null && !mResponse.getMessage().isEmpty()) {
                    returnIntent.putExtra("response", mResponse.getMessage());
                }

            } catch (IncentivioRestClientException irce) {
                // The SDK's own REST exception is caught before the general Exception, so its
                // server code and message are reported rather than plain exception text.
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", irce.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
            } catch (Exception e) {
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("exception", e.getMessage());
            }
        }
        else{
            // Missing extras or a missing order-id key end here; both error texts come from string
            // resources.
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            returnIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        // LocalBroadcastManager delivers only to receivers registered in this app process for the
        // action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
