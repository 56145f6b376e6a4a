/*
 * Sends a user-details update to the server as a PATCH on a worker thread and reports the outcome
 * to the app through a local broadcast. The request object arrives as a parcelable extra and is
 * wrapped in a one-element list, which becomes the HTTP body. The result intent is built before
 * the network call so that the non-OK branch and both catch branches can add error extras to it.
 * On success, no payload extra is added, so receivers can tell success only from the absence of
 * is_error.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdateUserDetailsForImageUrlRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service to update user account details.
 *
 * */
public class UpdateUserDetailsForImageIntentService extends IntentService
{
	private static final String TAG = "UpdateUserDetailsIntentService" + " &&&&&&&&&&";
	/**
	 * The relative url to update user details
	 */
	private static final String USER_SIGN_UP_URL = "/useraccounts";

	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 *
	 * @param name Used to name the worker thread, important only for debugging.
	 */
	public UpdateUserDetailsForImageIntentService(String name) {
		super(name);
	}

	/**
	 * No-argument constructor, which Android needs in order to instantiate a manifest-declared
	 * service itself; it names the worker thread with a fixed string.
	 */
	public UpdateUserDetailsForImageIntentService() {
		super("UpdateUserDetailsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "&&&&&&&&&& Update user management status update service started");
		// The body is a list rather than the bare request, so the server receives a collection
		// holding exactly one request.
		List<UpdateUserDetailsForImageUrlRequest> userManagementRequest = new ArrayList<>();
		// If the caller sent no extra under this key, requestObject is null and the list holds a
		// single null element.
		UpdateUserDetailsForImageUrlRequest requestObject = intent.getParcelableExtra("userManagementRequestObject");
		userManagementRequest.add(requestObject);
		Log.d(TAG, " Update user management status update request : " + requestObject);
		// The intent is created outside the try so that every path below writes its extras to the
		// same intent before the single broadcast at the end.
		Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details_image");
		try {
			Log.d(TAG, "Creating Rest template");
			// The template is obtained inside the try, so a failure while building it is reported
			// through the broadcast instead of escaping the handler.
			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			// The three parts are joined with no separator added, so base URL B and API name A
			// give B + A + "/useraccounts", and any slashes must already be part of those values.
			String updateUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + USER_SIGN_UP_URL;
			Log.d(TAG, "Update user management status update url : " + updateUrl);
			HttpHeaders headers = new HttpHeaders();
			// Only Accept is set, so the Content-Type of the outgoing list is left to the
			// template's message converter.
			headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
			HttpEntity<?> entity = new HttpEntity<>(userManagementRequest, headers);

			// The response body is read as a raw String because it is only copied into error
			// extras and never parsed.
			ResponseEntity<String> result =
					restTemplate.exchange(updateUrl, HttpMethod.PATCH, entity, String.class);

			// Any status other than exactly 200 counts as an error, including other 2xx codes. For
			// example, a 204 lands here with a null body in both extras.
			if (!result.getStatusCode().equals(HttpStatus.OK)) {
				resultIntent.putExtra("is_error", true);
				resultIntent.putExtra("incentivio_code", result.getBody());
				resultIntent.putExtra("incentivio_message", result.getBody());
			}
		} catch (IncentivioRestClientException hce) {
			// The SDK's REST exception carries the server's own code and message, and these are
			// forwarded unchanged to receivers.
			Log.d(TAG, "HttpStatus : " + hce.getHttpStatusCode() + " incentivio code : " + hce.getIncentivioCode());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", hce.getIncentivioCode());
			resultIntent.putExtra("incentivio_message", hce.getIncentivioMessage());
		} catch (Exception e) {
			// Any other failure gets a fixed code text, and the exception's message, which may be
			// null, is passed on.
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			resultIntent.putExtra("is_error", true);
			resultIntent.putExtra("incentivio_code", "Exception Occurred.");
			resultIntent.putExtra("incentivio_message", e.getMessage());
		}
		// LocalBroadcastManager delivers only to receivers registered inside this app's process;
		// the broadcast goes out whether or not the update succeeded.
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
