/*
 * Asks the server to start a password reset for the account described in the request object,
 * without a signed-in session. The request arrives as a Serializable extra and is posted as JSON
 * through the RestTemplate meant for unauthenticated endpoints, with the client id sent in a
 * header in place of a token. The HTTP status of the reply is wrapped in an
 * UpdateUserDetailsResponse for listeners, and failures carry is_error with a code and message
 * pair.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service to ask the server to send a password reset link for an account.
 */
public class RequestPasswordResetRequestIntentService extends IntentService {
	private static final String TAG = RequestPasswordResetRequestIntentService.class.getSimpleName();
	/**
	 * The relative url to request a password reset
	 */
	private static final String REQUEST_PASSWORD_RESET_URL = "/useraccounts/requestpasswordreset";

	public RequestPasswordResetRequestIntentService() {
		super(RequestPasswordResetRequestIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Read before the try; this object becomes the JSON body of the POST below.
		RequestPasswordResetRequest requestObject = (RequestPasswordResetRequest) intent.getSerializableExtra("req_pwd_reset_req");
		Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.user.req_pwd_reset_req");
		try {
			// The unauthenticated template is used because a user asking for a reset has no access
			// token; the CLIENTID header set below identifies the app instead.
			RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
			String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + REQUEST_PASSWORD_RESET_URL;
			Log.d(TAG, "Request password reset url : " + url);
			HttpHeaders headers = new HttpHeaders();
			// The explicit JSON type makes the request object go through the JSON converter.
			headers.setContentType(MediaType.APPLICATION_JSON);
			headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
			ResponseEntity<String> result = restTemplate.postForEntity(url, new HttpEntity<>(requestObject, headers), String.class);
			// Only the numeric status, for example 200, reaches listeners; the reply body read as
			// a String is dropped.
			resultIntent.putExtra("response", new UpdateUserDetailsResponse(result.getStatusCode().value()));
		} catch (IncentivioRestClientException hce) {
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", "Exception Occurred.");
			resultIntent.putExtra("incentivio_message", e.getMessage());
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
