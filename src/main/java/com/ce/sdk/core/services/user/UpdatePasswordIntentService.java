/*
 * Changes the signed-in user's password by sending the request object, taken from a Serializable
 * extra, in an authenticated PUT on the update-password path. RestTemplate.put returns nothing, so
 * a call that does not throw is reported as a response holding status 200 under
 * update_password_response. Errors set is_error and fill the code and message keys, server errors
 * with their own values and any other exception with a fixed text and its message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Service to change the password of the signed in user.
 */
public class UpdatePasswordIntentService extends IntentService {
	private static final String TAG = UpdatePasswordIntentService.class.getSimpleName();
	/**
	 * The relative url to update the password
	 */
	private static final String UPDATE_PASSWORD_URL = "/useraccounts/updatepassword";

	public UpdatePasswordIntentService() {
		super(UpdatePasswordIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		UpdatePasswordRequest requestObject = (UpdatePasswordRequest) intent.getSerializableExtra("update_password_request_object");
		// This action string has a different prefix from the other user services' actions, so
		// listeners must match it exactly.
		Intent resultIntent = new Intent().setAction("com.ce.sdk.core.services.user.update_password");
		try {
			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + UPDATE_PASSWORD_URL;
			Log.d(TAG, "Update password url : " + url);
			// No reply is read; a failing status shows up only as an exception caught below.
			restTemplate.put(url, requestObject);
			// The status is fixed at 200 instead of read from the server, because put gives no
			// access to the reply.
			resultIntent.putExtra("update_password_response", new UpdateUserDetailsResponse(HttpStatus.OK.value()));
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
