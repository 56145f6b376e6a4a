/*
 * Fetches basket recommendations from the backend off the main thread and hands them back by local
 * broadcast. onHandleIntent reads a RecommendationRequest and POSTs it through an unauthenticated
 * rest template that uses a read timeout specific to recommendations. It then broadcasts
 * BROADCAST_ACTION with the RecommendationResponse under RESPONSE_BODY, or with error extras when
 * the call fails.
 */
package com.ce.sdk.core.services.recommendations;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.IncentivioApplicationConfig;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.recommendations.RecommendationRequest;
import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RecommendationsIntentService extends IntentService {

    /**
     * Extra keys shared with callers and receivers: REQUEST_BODY holds the incoming Parcelable and
     * RESPONSE_BODY holds the result on the broadcast.
     */
    public static final String REQUEST_BODY = "request_body";
    public static final String BROADCAST_ACTION =
            "com.ce.sdk.core.services.recommendations.RecommendationsIntentService";
    public static final String RESPONSE_BODY = "response_body";

    public RecommendationsIntentService(){
        super("RecommendationsIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        RecommendationRequest request = intent.getParcelableExtra(REQUEST_BODY);

        // Built before the try so both success and failure paths add to it before the single send
        // at the end.
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION);

        String requestUrl =  SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/ml/mobile/user/basket";
        try {
            // Fails fast with a NullPointerException when the config singleton is absent. The
            // generic catch below turns that into is_error, so the receiver is still notified.
            Objects.requireNonNull(IncentivioApplicationConfig.getInstance());
            // Read timeout in milliseconds for the recommendation service
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints(IncentivioApplicationConfig.getInstance().HTTP_CLIENT_REQUEST_TIMEOUT_RECOMMENDATION);
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            HttpEntity<RecommendationRequest> requestHttpEntity = new HttpEntity<>(request, headers);
            // The empty map supplies no URI variables, and the JSON reply is mapped straight to
            // RecommendationResponse.
            ResponseEntity<RecommendationResponse> responseEntity = restTemplate.postForEntity(requestUrl, requestHttpEntity, RecommendationResponse.class, new HashMap<>() );
            RecommendationResponse response = responseEntity.getBody();
            broadcastIntent.putExtra(RESPONSE_BODY,response);
        } catch (IncentivioRestClientException irce) {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", irce.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
        } catch (Exception e) {
            e.printStackTrace();
            broadcastIntent.putExtra("is_error", true);
        }
        // Sent after success and after either catch alike.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
