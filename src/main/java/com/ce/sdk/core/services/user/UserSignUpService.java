/*
 * Creates a user account by POSTing the parcelable SignUpRequest as JSON to a user-domain endpoint
 * with the client id filled into the path. It broadcasts the same action as
 * UserSignUpIntentService but places the result under "INCSignUpResponse" instead of "response".
 * That key is written after the try/catch, so error broadcasts carry it too, with a null value.
 * The template and URL are set up before the try, so failures there produce no broadcast.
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

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UserSignUpService extends IntentService
{
	private static final String TAG = UserSignUpService.class.getSimpleName() + " &&&&&&&&&&";

	public UserSignUpService() {
		// The worker thread takes UserSignInIntentService's simple name, so in thread listings it
		// appears under that name.
		super(UserSignInIntentService.class.getSimpleName());
	}


	public UserSignUpService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SignUpRequest requestObject = intent.getParcelableExtra("signUpRequestObject");
		Log.d(TAG, "User sign up request object: " + requestObject);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(new MediaType("application", "json"));
		HttpEntity<?> entity = new HttpEntity<Object>(requestObject, headers);

		Log.d(TAG, "Creating Rest template");
		// This lies outside the try, so an exception here or in the URL lookups ends the handler
		// before any broadcast.
		RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
		// {clientId} is expanded from uriParams by RestTemplate at call time; for a client id of
		// "abc", the path becomes /incentivio-user-domain/clients/abc/useraccounts.
		String incentivioSignUpUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-user-domain/clients/{clientId}/useraccounts";
		Log.d(TAG, "Sign up URL : " + incentivioSignUpUrl);
		Map<String, String> uriParams = new HashMap<>();
		uriParams.put("clientId", SDKContext.getContextInstance().getClientId());
		Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_up");
		// Starting from null lets the put after the try compile and gives error broadcasts a
		// defined null value.
		SignUpResponse responseObject = null;
		try {
			ResponseEntity<SignUpResponse> result =
					restTemplate.postForEntity(
							incentivioSignUpUrl,
							entity,
							SignUpResponse.class,
							uriParams
					);
			Log.d(TAG, "Sign up response entity : " + result);
			// The body may be null when the server sends no content.
			responseObject = result.getBody();
		} catch (IncentivioRestClientException hce) {
			// Forwards the server's code and message from the SDK's REST exception.
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			// Other failures get a fixed code text plus the exception's possibly-null message.
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", "Exception Occurred.");
			resultIntent.putExtra("incentivio_message", e.getMessage());
		}
		Log.d(TAG, "Sign up response : " + responseObject);
		// This key is present on every broadcast from this method, so a receiver has to check
		// is_error rather than the key's presence to detect failure.
		resultIntent.putExtra("INCSignUpResponse", responseObject);
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
