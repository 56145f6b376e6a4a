/*
 * Sends a push-notification trigger to the backend on a background worker and reports the outcome
 * by local broadcast. onHandleIntent reads a TriggerPushRequest from the incoming intent and POSTs
 * it as JSON, with the client id header, through the authenticated rest template. It then
 * broadcasts an intent with action com.incentivio.sdk.send.push that carries either a success flag
 * or error extras.
 */
package com.ce.sdk.core.services.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.push.TriggerPushRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * As an IntentService, each start request is handled in turn on one worker thread, so the blocking
 * network call stays off the main thread.
 */
public class TriggerPushNotificationIntentService extends IntentService {

    private static final String TAG = TriggerPushNotificationIntentService.class.getSimpleName();

    /**
     * The system creates the service through this no-arg constructor, and TAG also serves as the
     * worker thread name.
     */
    public TriggerPushNotificationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The request arrives as a Parcelable under the key signUpRequestObject, and senders must
        // use exactly this key.
        TriggerPushRequest signupRequest = intent.getParcelableExtra("signUpRequestObject");

        Log.d(TAG, "Trigger push request object: " + signupRequest);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String signUpUrl = SDKContext.getContextInstance().getBaseUrl()+ "/incentivio-mobile-api/sendpushnotification";

        Log.d(TAG, "Trigger push URL : " + signUpUrl);


        // Created before the try so the success path and both catch paths fill the same intent,
        // which is sent once at the end.
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.send.push");

        try {
            HttpHeaders requestHeaders = new HttpHeaders();

            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());

            HttpEntity<TriggerPushRequest> httpEntity = new HttpEntity<>(signupRequest, requestHeaders);

            ResponseEntity<Void> response = restTemplate.postForEntity(signUpUrl, httpEntity, Void.class);

            HttpStatus returnStatus = response.getStatusCode();
            // Only an exact 200 sets response to true. Another 2xx such as 204 falls through, so
            // the broadcast then has neither response nor is_error.
            if(returnStatus.equals(HttpStatus.OK)) {
                broadcastIntent.putExtra("response", true);
            }

        } catch (IncentivioRestClientException irce) {

            Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode() + " incentivio code : " + irce.getIncentivioCode());


            // Receivers read is_error together with the server's code and message from these three
            // extras.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", irce.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", irce.getIncentivioMessage());

        } catch (Exception e) {
            final String message = e.getMessage();
            Log.d(TAG, "Exception Occurred:" + message);

            broadcastIntent.putExtra("is_error", true);
            // A generic failure has no server code, so a fixed label takes its place and the
            // exception message, possibly null, becomes the message.
            broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
            broadcastIntent.putExtra("incentivio_message", message);
        }

        // Reached after success and after either catch, so the receiver hears back in every
        // handled case.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
