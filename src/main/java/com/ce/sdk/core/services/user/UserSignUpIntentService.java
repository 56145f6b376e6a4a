/*
 * Registers a new user account by POSTing the parcelable SignUpRequest as JSON to the base URL,
 * the API name and "/useraccounts". The client id travels as a CLIENTID header, and a reCAPTCHA
 * token is added only when the caller supplies one. The parsed SignUpResponse is attached under
 * "response". Outcomes are sent as a local broadcast whose action is shared with
 * UserSignUpService.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UserSignUpIntentService extends IntentService {

	/**
	 * This is the same relative path the update services use; this service distinguishes the call
	 * by sending a POST.
	 */
	private static final String USER_SIGN_UP_URL = "/useraccounts";
	private static final String TAG = UserSignUpIntentService.class.getSimpleName() + " &&&&&&&&&&";

	/**
	 * The no-argument constructor, required for Android to create the service, names the worker
	 * thread after the class.
	 */
	public UserSignUpIntentService() {
		super(UserSignUpIntentService.class.getSimpleName());
	}

	public UserSignUpIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SignUpRequest requestObject = intent.getParcelableExtra("signUpRequestObject");
		Log.d(TAG, "User sign up request object: " + requestObject);
		Log.d(TAG, "Creating Rest template");
		// The template and URL are built before the try, so a failure here stops the handler with
		// no broadcast.
		RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
		String signUpUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + USER_SIGN_UP_URL;
		Log.d(TAG, "Sign up URL : " + signUpUrl);
		// UserSignUpService uses the same action, so a receiver cannot tell which service sent a
		// broadcast from the action alone.
		Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_up");
		try {
			HttpHeaders headers = new HttpHeaders();
			headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
			headers.setContentType(MediaType.APPLICATION_JSON);
			// Unlike UserSignUpService, the client id goes in a header rather than in the URL
			// path.
			headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

			// The token is optional, and a null or empty value leaves the header out entirely.
			String reCaptchaKey = intent.getStringExtra("extra_recaptcha_token");
			if (reCaptchaKey != null && !reCaptchaKey.isEmpty()) {
				// set replaces any existing value, so at most one token header is sent.
				headers.set("g-recaptcha-token", reCaptchaKey);
			}
			// A fixed device marker is sent on every sign-up request, whether or not a token is
			// present.
			headers.set("inc-device", "Android");

			HttpEntity<?> entity = new HttpEntity<Object>(requestObject, headers);

			ResponseEntity<SignUpResponse> result =
					restTemplate.postForEntity(
							signUpUrl,
							entity,
							SignUpResponse.class
					);
			Log.d(TAG, "Sign up response entity : " + result);
			// This is null if the server replied with no body, and it is still attached under
			// "response".
			SignUpResponse responseObject = result.getBody();
			Log.d(TAG, "Sign up response : " + responseObject);
			resultIntent.putExtra("response", responseObject);
		} catch (IncentivioRestClientException hce) {
			// Forwards the server-side code and message from the SDK's REST exception.
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			// Other failures get a fixed code text and the exception's message, which may be null.
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", "Exception Occurred.");
			resultIntent.putExtra("incentivio_message", e.getMessage());
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
