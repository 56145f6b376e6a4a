/*
 * Deletes the signed-in user's account with an authenticated DELETE request on a worker thread and
 * reports the result through a local broadcast. The relative path comes from the shared constants
 * and is joined to the base url and the API path. Success sets is_error to false explicitly, and
 * server errors send their code and message under separate keys.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.web.client.RestTemplate;

/**
 * Service to delete the account of the signed in user.
 */
public class DeleteAccountIntentService extends IntentService {
	private static final String TAG = DeleteAccountIntentService.class.getSimpleName();

	public DeleteAccountIntentService() {
		super(DeleteAccountIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent resultIntent = new Intent().setAction(Constants.BROADCAST_ACTION_DELETE_ACCOUNT);
		try {
			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + Constants.DELETE_ACCOUNT_URL;
			Log.d(TAG, "Delete account url : " + url);
			// No body is read back; the call either returns normally or throws, so the outcome is
			// carried only by the is_error flag.
			restTemplate.delete(url);
			// Set explicitly so the extra is present as false on success instead of absent.
			resultIntent.putExtra("is_error", false);
		} catch (IncentivioRestClientException hce) {
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("exception_code", "Exception Occurred.");
			resultIntent.putExtra("exception", e.getMessage());
		}
		// Sent after the try so every outcome, including an unexpected exception, produces exactly
		// one broadcast.
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
