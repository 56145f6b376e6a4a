/*
 * Sends order details to the recommendation service in the background as fire-and-forget.
 * onHandleIntent reads a RecommendationSendRequest from the intent, POSTs it to the update-order
 * endpoint through the unauthenticated rest template, and logs either the response body or a
 * failure line. No broadcast is sent, so callers get no result back.
 */
package com.ce.sdk.core.services.recommendations;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.recommendations.RecommendationSendRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RecommendationSendIntentService extends IntentService {

    /**
     * Extra key under which callers put the Parcelable request.
     */
    public static final String REQUEST_BODY = "request_body";

    public RecommendationSendIntentService(){
        super("RecommendationSendIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        RecommendationSendRequest request = intent.getParcelableExtra(REQUEST_BODY);
        String requestUrl =  SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/ml/mobile/user/update/order";
        try {
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            HttpEntity<RecommendationSendRequest> requestHttpEntity = new HttpEntity<>(request, headers);
            // The empty map supplies no URI variables, since this URL has no placeholders to
            // expand.
            ResponseEntity<String> responseEntity = restTemplate.postForEntity(requestUrl, requestHttpEntity, String.class, new HashMap<>() );
            String response = responseEntity.getBody();
            Log.d("SendRecommendation" , response);
        } catch (IncentivioRestClientException irce) {
            // Both catches log the same text and swallow the error, so any server code or message
            // is dropped.
            Log.d("SendRecommendation", "Send recommendation details failed");
        } catch (Exception e){
            Log.d("SendRecommendation", "Send recommendation details failed");
        }
    }
}
