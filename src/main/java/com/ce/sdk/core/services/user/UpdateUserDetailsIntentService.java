/*
 * Sends a user-details update as a PUT and reports the outcome through a local broadcast. Unlike
 * the image variant, it sends the parcelable request object itself as the body and uses a
 * different broadcast action. Because RestTemplate.put returns nothing, success is inferred from
 * the absence of an exception, and a response carrying a status of 200 is created locally and
 * attached. Errors set is_error together with a code and a message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Service to update user account details.
 *
 * */
public class UpdateUserDetailsIntentService extends IntentService
{
	private static final String TAG = UpdateUserDetailsIntentService.class.getSimpleName() + " &&&&&&&&&&";
	/**
	 * The relative url to update user details
	 */
	private static final String USER_SIGN_UP_URL = "/useraccounts";

	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 *
	 * @param name Used to name the worker thread, important only for debugging.
	 */
	public UpdateUserDetailsIntentService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor lets Android instantiate the service, and it names the worker
	 * thread after the class.
	 */
	public UpdateUserDetailsIntentService() {
		super(UpdateUserDetailsIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "&&&&&&&&&& Update user management status update service started");
		// This is null when the caller omitted the extra; the null is then sent as the PUT body.
		UpdateUserDetailsRequest requestObject = intent.getParcelableExtra("userManagementRequestObject");
		Log.d(TAG, " Update user management status update request : " + requestObject);

		// Built before the try so that the success branch and both catch branches fill the same
		// intent.
		Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details");
		try {

			Log.d(TAG, "Creating Rest template");
			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			String updateUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + USER_SIGN_UP_URL;
			Log.d(TAG, "Update user management status update url : " + updateUrl);
			// put returns void, so the server's actual status and body are never seen here;
			// reaching the next line is the only success signal.
			restTemplate.put(updateUrl, requestObject);
			// The 200 is the constant's value, not the server's reply, so a server answering 204
			// is still reported to receivers as 200.
			UpdateUserDetailsResponse updateUserDetailsResponse = new UpdateUserDetailsResponse(HttpStatus.OK.value());
			resultIntent.putExtra("user_management_response", updateUserDetailsResponse);
		} catch (IncentivioRestClientException hce) {
			// Forwards the server-side code and message carried by the SDK's REST exception.
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			// Other failures get a fixed code text and the exception's possibly-null message.
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", "Exception Occurred.");
			resultIntent.putExtra("incentivio_message", e.getMessage());
		}
		// Sent in both the success and error cases, to receivers inside this process only.
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
