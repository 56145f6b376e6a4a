/*
 * Signs a user in by POSTing the parcelable SignInRequest as JSON to a login endpoint whose client
 * id is filled into the URL template. On success, it stores the first Set-Cookie value through
 * CommonUtils and attaches the SignInResponse. The entity, template and URL are all prepared
 * before the try block, so only the POST and the response handling are covered by the error
 * branches. Results go out as a local broadcast with a sign-in action.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignInRequest;
import com.ce.sdk.domain.user.SignInResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service to User signIn.
 */
public class UserSignInIntentService extends IntentService
{
	private static final String TAG = UserSignInIntentService.class.getSimpleName() + " &&&&&&&&&&";
	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 *
	 * @param name Used to name the worker thread, important only for debugging.
	 */
	public UserSignInIntentService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor is the one Android uses to create the service; it names the
	 * worker thread after the class.
	 */
	public UserSignInIntentService() {
		super(UserSignInIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		Log.d(TAG, "&&&&&&&&&& User sign in service started");
		SignInRequest requestObject = intent.getParcelableExtra("signInRequestObject");
		Log.d(TAG, "User sign in request : " + requestObject);


		HttpHeaders headers = new HttpHeaders();
		// The JSON content type tells the template's converter to serialize the request object as
		// JSON.
		headers.setContentType(new MediaType("application", "json"));
		HttpEntity<?> entity = new HttpEntity<Object>(requestObject, headers);

		Intent resultIntent;
		Log.d(TAG, "Creating Rest template");
		// This and the URL lookups sit outside the try, so an exception here ends the handler
		// without sending any broadcast.
		RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
		// The {clientId} placeholder is not concatenated; it is filled by RestTemplate from
		// uriParams during the call.
		String incentivioSignInUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-user-api/clients/{clientId}/users/login";
		Log.d(TAG, "Sign in url : " + incentivioSignInUrl);
		Map<String, String> uriParams = new HashMap<>();
		// The key must match the placeholder name exactly. For a client id of "abc", the path
		// becomes /incentivio-user-api/clients/abc/users/login.
		uriParams.put("clientId", SDKContext.getContextInstance().getClientId());
		resultIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_in");
		try {
			ResponseEntity<SignInResponse> result =
					restTemplate.postForEntity(
							incentivioSignInUrl,
							entity,
							SignInResponse.class,
							uriParams
					);
			Log.d(TAG, "Sign in response entity : " + result);
			HttpHeaders resHeaders = result.getHeaders();
			// HttpHeaders.get returns null when the header is absent, which is why the null check
			// below is needed before indexing.
			List<String> cookies = resHeaders.get("Set-Cookie");
			if(cookies != null) {
				// Only the first Set-Cookie value is stored, under the fixed key "cookie", and any
				// further values in the list are not saved.
				CommonUtils.saveCookie(this.getApplicationContext(), "cookie", cookies.get(0));
			}

			SignInResponse responseObject = result.getBody();
			Log.d(TAG, "Sign in response : " + responseObject);
			// The body may be null if the server sent none, and it is attached as-is.
			resultIntent.putExtra("response", responseObject);
		} catch (IncentivioRestClientException hce) {
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			// Unlike the other services in this package, this branch sets only is_error, with no
			// code or message extras.
			Log.d(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			resultIntent.putExtra("is_error", true);
		}
		// Reached after both success and caught failures, and delivered only within this app's
		// process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
