/*
 * Exchanges user credentials or a refresh token for an OAuth token by posting a form-encoded body
 * to the server's /oauth/token endpoint, then reports the outcome through an in-app local
 * broadcast. The action of the incoming intent picks the branch, which decides the parcelable
 * extra that is read, how the body is built and which headers go with it. On success the parsed
 * AuthenticationResponse is put under AUTHENTICATION_RESPONSE_KEY. On failure is_error is set
 * instead, together with incentivio_code and incentivio_message. Each path that returns normally
 * ends in one broadcast with action BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ.
 */
package com.ce.sdk.core.services.oauth;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * This service provides intentfilter action {@link #ACTION_REQ_OAUTH_AUTHENTICATION} and {@link #ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION}
 * from which authentication and refresh authentication level are possible.
 */
public class AuthenticationIntentService extends JobIntentService {

    private static final String TAG = "AuthenticationIntentService";
    /**
     * Represents to start intent service for authentication
     */
    public static final String ACTION_REQ_OAUTH_AUTHENTICATION = "com.ce.sdk.core.app.content.action.request_oauth_authentication";
    /**
     * Represents to start intent service for refresh authentication
     */
    public static final String ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION = "com.ce.sdk.core.app.content.action.request_refresh_oauth_authentication";

    /**
     * Broadcast action for requesting authentication, which is received on the receiver end of the caller
     * to distinguish which one it should catchup
     */
    public static final String BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ = "com.ce.sdk.core.app.oauth.oauth_authentication_request";

    /**
     * Key of the AuthenticationRequest parcelable read for ACTION_REQ_OAUTH_AUTHENTICATION; its
     * password, username, client id, grant type and scope become the form fields.
     */
    public static final String EXTRA_OAUTH_REQUEST = "oauth_request_object";

    /**
     * Key of the RefreshAuthenticationRequest parcelable read for
     * ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION; it supplies grant_type, refresh_token and scope.
     */
    public static final String EXTRA_OAUTH_REFRESH_REQUEST = "oauth_refresh_request_object";

    /**
     * Optional for either action; when present and non-empty it is forwarded as the
     * g-recaptcha-token header, otherwise that header is left out.
     */
    public static final String EXTRA_RECAPTCHA_TOKEN = "oauth_recaptcha_token";

    /**
     * Extra of the result broadcast that holds the AuthenticationResponse; it is not set on the
     * early-return paths or when an exception handler runs.
     */
    public static final String AUTHENTICATION_RESPONSE_KEY = "oauth_authentication_response";

    /**
     * Appended to the SDK base URL and API name to form the single token endpoint that both
     * actions post to.
     */
    public static final String OAUTH_AUTHENTICATION_URL = "/oauth/token";
    

    /**
     * Runs on the JobIntentService worker thread, so the blocking HTTP exchange below does not run
     * on the main thread.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "OAuth Authentication Intent service started.");
        RefreshAuthenticationRequest refreshAuthRequest = null;
        AuthenticationRequest authRequest = null;
        String authenticationUrl;
        // The reply intent is created first so that the early validation returns and the later try
        // block all fill in and send the same broadcast.
        Intent requestAuthIntent = new Intent();
        requestAuthIntent.setAction(BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ);
        if (intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase(ACTION_REQ_OAUTH_AUTHENTICATION)) {
                authRequest = intent.getParcelableExtra(EXTRA_OAUTH_REQUEST);
                // A missing parcelable ends the work at once with an error broadcast, before any
                // network call is made.
                if (authRequest == null) {
                    requestAuthIntent.putExtra("is_error", true);
                    requestAuthIntent.putExtra("incentivio_code", "Empty Request.");
                    requestAuthIntent.putExtra("incentivio_message", "Authentication Request is Empty");
                    // Broadcasts the Intent to receivers in this app.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(requestAuthIntent);
                    return;
                }
            } else if (intent.getAction().equalsIgnoreCase(ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION)) {
                refreshAuthRequest = intent.getParcelableExtra(EXTRA_OAUTH_REFRESH_REQUEST);
                if (refreshAuthRequest == null) {
                    requestAuthIntent.putExtra("is_error", true);
                    requestAuthIntent.putExtra("incentivio_code", "Empty Request.");
                    requestAuthIntent.putExtra("incentivio_message", "Refresh Authentication Request is Empty");
                    // Broadcasts the Intent to receivers in this app.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(requestAuthIntent);
                    return;
                }
            }
        }

        RestTemplate authRestTemplate = RestTemplateFactory.getAuthRestTemplate();
        authenticationUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + OAUTH_AUTHENTICATION_URL;
        HttpEntity<String> authEntity;
        try {
            AuthenticationResponse oauthResponse = null;
            // The action is tested again here because the request objects were only extracted
            // above; an action matching neither constant skips both branches, and the response
            // extra is then put as null.
            if (intent.getAction().equalsIgnoreCase(ACTION_REQ_OAUTH_AUTHENTICATION)) {
                String content = null;
                if (authRequest != null) {
                    // Each value is URL-encoded on its own so that characters such as & or =
                    // inside a value cannot split the fields; for example, the password "a b&c" is
                    // sent as password=a+b%26c.
                    content = "password=" + encodeFormValue(authRequest.getPassword()) + "&username=" + encodeFormValue(authRequest.getUsername()) +
                            "&clientId=" + encodeFormValue(authRequest.getClientId()) + "&grant_type=" + encodeFormValue(authRequest.getGrantType()) +
                            "&scope=" + encodeFormValue(authRequest.getScope());
                }
                HttpHeaders headers = new HttpHeaders();
                // The CLIENTID header comes from SDKContext and is separate from the Authorization
                // value set below.
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                String gRecaptchaToken = intent.getStringExtra(EXTRA_RECAPTCHA_TOKEN);
                if (gRecaptchaToken != null && !gRecaptchaToken.isEmpty()) {
                    headers.set("g-recaptcha-token", gRecaptchaToken);
                }
                headers.set("inc-device", "Android");
                // JSON is accepted because the body is parsed into AuthenticationResponse, while
                // the content type matches the form string built above.
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                /* Set Base64 encoded clientId & clientSecret */
                headers.set(HttpHeaders.AUTHORIZATION, CommonUtils.getBase64EncodedClient());
                authEntity = new HttpEntity<>(content, headers);
                // Errors raised by the exchange skip the response extra and are reported by the
                // catch blocks instead.
                ResponseEntity<AuthenticationResponse> response = authRestTemplate.exchange(authenticationUrl, HttpMethod.POST, authEntity, AuthenticationResponse.class);
                Log.d(TAG, "Authentication response entity : " + response);
                oauthResponse = response.getBody();
                Log.d(TAG, "Authentication response : " + oauthResponse);
            } else if (intent.getAction().equalsIgnoreCase(ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION)) {
                String content = null;
                if (refreshAuthRequest != null) {
                    // The refresh body carries only grant type, refresh token and scope; no
                    // username, password or clientId fields are sent.
                    content = "grant_type=" + encodeFormValue(refreshAuthRequest.getGrantType()) +
                            "&refresh_token=" + encodeFormValue(refreshAuthRequest.getRefreshToken()) + "&scope=" + encodeFormValue(refreshAuthRequest.getScope());
                }
                // Same header set as the login branch, including the optional recaptcha header and
                // the Authorization value.
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                String gRecaptchaToken = intent.getStringExtra(EXTRA_RECAPTCHA_TOKEN);
                if (gRecaptchaToken != null && !gRecaptchaToken.isEmpty()) {
                    headers.set("g-recaptcha-token", gRecaptchaToken);
                }
                headers.set("inc-device", "Android");
                /* Set Base64 encoded clientId & clientSecret */
                headers.set(HttpHeaders.AUTHORIZATION, CommonUtils.getBase64EncodedClient());
                authEntity = new HttpEntity<>(content, headers);
                ResponseEntity<AuthenticationResponse> response = authRestTemplate.exchange(authenticationUrl, HttpMethod.POST, authEntity, AuthenticationResponse.class);
                Log.d(TAG, "Authentication response entity : " + response);
                oauthResponse = response.getBody();
                Log.d(TAG, "Authentication response : " + oauthResponse);
            }
            // Reached only after a branch completes without an exception.
            requestAuthIntent.putExtra(AUTHENTICATION_RESPONSE_KEY, oauthResponse);
        } catch (IncentivioRestClientException e) {
            // Handled ahead of the general catch so that the server-supplied code and message
            // reach the receiver.
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            requestAuthIntent.putExtra("is_error", true);
            // When the server gave no Incentivio code, the HTTP status is used instead: its
            // constant name and reason phrase, such as NOT_FOUND and Not Found for a 404.
            if (e.getIncentivioCode() != null) {
                requestAuthIntent.putExtra("incentivio_code", e.getIncentivioCode());
                requestAuthIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } else {
                requestAuthIntent.putExtra("incentivio_code", e.getHttpStatusCode().name());
                requestAuthIntent.putExtra("incentivio_message", e.getHttpStatusCode().getReasonPhrase());
            }
        } catch (Exception e) {
            // Any other failure, including encoding or parsing errors, is reported with a fixed
            // code and the exception message, which may be null.
            Log.d(TAG, "Exception Occurred. " + e.getMessage());
            e.printStackTrace();
            requestAuthIntent.putExtra("is_error", true);
            requestAuthIntent.putExtra("incentivio_code", "Exception Occurred.");
            requestAuthIntent.putExtra("incentivio_message", e.getMessage());
        }
        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(requestAuthIntent);
    }

    /**
     * Encodes a value for the form-urlencoded request body; a null value is sent as "null".
     */
    private static String encodeFormValue(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
