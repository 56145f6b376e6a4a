/*
 * Calls the server's /oauth/logout endpoint with a plain GET through the auth RestTemplate from
 * RestTemplateFactory, then reports the result as a local broadcast with action
 * BROADCAST_ACTION_OAUTH_LOG_OUT_REQ. On success the HTTP status code is sent under
 * OAUTH_LOG_OUT_RESPONSE_KEY. On failure it sets the same is_error, incentivio_code and
 * incentivio_message extras as the authentication service, so receivers can read both services'
 * errors the same way.
 */
package com.ce.sdk.core.services.oauth;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * This service calls {@link #OAUTH_LOG_OUT_URL}
 * for logging out the user of the app who is logged in
 */

public class LogoutIntentService extends IntentService {

    private static final String TAG = "AuthenticationIntentService";

    /**
     * Broadcast action for oauth logout,
     * which is received on the receiver end of the caller
     * to distinguish which one it should catchup
     */
    public static final String BROADCAST_ACTION_OAUTH_LOG_OUT_REQ = "com.ce.sdk.core.app.oauth.oauth_log_out_request";


    public static final String OAUTH_LOG_OUT_URL = "/oauth/logout";

    /**
     * Extra holding the integer HTTP status of a logout call that completed, for example 200.
     */
    public static final String OAUTH_LOG_OUT_RESPONSE_KEY = "oauth_log_out_response";

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public LogoutIntentService() {
        super("LogoutIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "OAuth log out Intent service started.");

        Intent requestAuthIntent = new Intent();

        requestAuthIntent.setAction(BROADCAST_ACTION_OAUTH_LOG_OUT_REQ);
        RestTemplate authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
        String authenticationUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + OAUTH_LOG_OUT_URL;
        try {
            // Sent without explicit headers or body, so the request carries only what the
            // factory's RestTemplate adds.
            ResponseEntity<String> response = authRestTemplate.getForEntity(authenticationUrl, String.class);
            Log.d(TAG, "Authentication response entity : " + response);
            // Only the numeric status is kept; the response body is logged and then dropped.
            int oauthResponse = response.getStatusCode().value();
            Log.d(TAG, "Authentication response : " + oauthResponse);
            requestAuthIntent.putExtra(OAUTH_LOG_OUT_RESPONSE_KEY, oauthResponse);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            requestAuthIntent.putExtra("is_error", true);
            if (e.getIncentivioCode() != null) {
                requestAuthIntent.putExtra("incentivio_code", e.getIncentivioCode());
                requestAuthIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } else {
                // Without an Incentivio code, the HTTP status constant name and reason phrase are
                // reported instead.
                requestAuthIntent.putExtra("incentivio_code", e.getHttpStatusCode().name());
                requestAuthIntent.putExtra("incentivio_message", e.getHttpStatusCode().getReasonPhrase());
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" before it is logged.
            Log.d(TAG, String.valueOf(e.getMessage()));
            requestAuthIntent.putExtra("is_error", true);
            requestAuthIntent.putExtra("incentivio_code", "Exception Occurred.");
            requestAuthIntent.putExtra("incentivio_message", e.getMessage());
        }
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestAuthIntent);
    }
}
