/*
 * Loads the signed-in user's account details on a worker thread: an authenticated GET on the user
 * accounts path returns JSON mapped into a UserDetailsResponse, which is put in the result
 * broadcast. Failures set is_error. Server errors pass their own code and message, while any other
 * exception puts a fixed text in the code key and its message in the message key, so listeners
 * read one pair of keys for both kinds of failure.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.web.client.RestTemplate;

/**
 * Service to fetch the account details of the signed in user.
 */
public class GetUserDetailsIntentService extends IntentService {
	private static final String TAG = GetUserDetailsIntentService.class.getSimpleName();
	/**
	 * The relative url to get user details
	 */
	private static final String USER_DETAILS_URL = "/useraccounts";

	public GetUserDetailsIntentService() {
		super(GetUserDetailsIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The action is a literal string, so a listener has to register for exactly this text to
		// receive the result.
		Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_get_acc_details");
		try {
			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + USER_DETAILS_URL;
			Log.d(TAG, "Get user details url : " + url);
			UserDetailsResponse userDetailsResponse = restTemplate.getForObject(url, UserDetailsResponse.class);
			resultIntent.putExtra("user_management_response", userDetailsResponse);
		} catch (IncentivioRestClientException hce) {
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
			// The fixed text goes in the code key and the exception message in the message key,
			// instead of the separate exception keys the delete service uses.
			resultIntent.putExtra("incentivio_code", "Exception Occurred.");
			resultIntent.putExtra("incentivio_message", e.getMessage());
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
