/*
 * Checks a sign-up access code by sending a GET with the code and a local date as query
 * parameters, then reports the result through a local broadcast. Callers supply the code under
 * EXTRAS_KEY_ACCESS_CODE and listen for BROADCAST_ACTION_VERIFY_ACCESS_CODE, which are both public
 * for that reason. The response body is read as plain text and converted to a boolean, and the
 * HTTP status is stored alongside it in a VerifyAccessCodeResponse. All setup happens inside the
 * try, so setup failures are also reported as error broadcasts.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * <p>
 * Background service that verifies whether provided access code is valid or not.
 * </p>
 *
 */

public class VerifyAccessCodeIntentService extends IntentService {

	/**
	 * Callers must put the access code under this key; any other key leaves accessCode null.
	 */
	public static final String EXTRAS_KEY_ACCESS_CODE = "extras_key_access_code";
	/**
	 * Receivers register for this action to get either the response extra or the error extras.
	 */
	public static final String BROADCAST_ACTION_VERIFY_ACCESS_CODE = "com.incentivio.sdk.core.user.broadcast_action_verify_access_code";

	private static final String TAG = VerifyAccessCodeIntentService.class.getSimpleName();

	/**
	 * Both placeholders are filled from the uriParams map below by name, not by position, and
	 * RestTemplate encodes their values during expansion.
	 */
	private static final String VERIFY_ACCESS_CODE_URL = "/useraccounts/accesscode?code={access_code}&date={local_date}";

	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 */
	public VerifyAccessCodeIntentService() {
		super(VerifyAccessCodeIntentService.class.getSimpleName());
	}

	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 *
	 * @param name Used to name the worker thread, important only for debugging.
	 */
	public VerifyAccessCodeIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String accessCode = intent.getStringExtra(EXTRAS_KEY_ACCESS_CODE);

		Log.d(TAG, "User sign up access code: " + accessCode);

		Intent resultIntent;
		// Created before the try so that every outcome is written to this one intent.
		resultIntent = new Intent().setAction(BROADCAST_ACTION_VERIFY_ACCESS_CODE);

		try {

			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			String verifyAccessCodeUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + VERIFY_ACCESS_CODE_URL;
			Log.d(TAG, "Verify access code URL : " + verifyAccessCodeUrl);

			HttpHeaders headers = new HttpHeaders();
			headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
			headers.setContentType(MediaType.APPLICATION_JSON);
			// The client id is sent as a header, as in UserSignUpIntentService.
			headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

			// A GET carries no body, so the entity exists only to send the headers.
			HttpEntity<?> entity = new HttpEntity<>(null, headers);

			Map<String, String> uriParams = new HashMap<>();
			// The date value comes from CommonUtils, and its format is whatever that method
			// produces.
			uriParams.put("local_date", CommonUtils.generateLocalDate());
			uriParams.put("access_code", accessCode);

			// exchange is used instead of getForObject so that custom headers can be sent and the
			// status code read back.
			ResponseEntity<String> result =
					restTemplate.exchange(
							verifyAccessCodeUrl,
							HttpMethod.GET,
							entity,
							String.class,
							uriParams
					);

			Log.d(TAG, "SVerify access code response entity : " + result);
			VerifyAccessCodeResponse verifyAccessCodeResponse = new VerifyAccessCodeResponse();
			// The real server status is recorded, for example 200, and not a constant.
			verifyAccessCodeResponse.setStatusCode(result.getStatusCode().value());
			// Boolean.parseBoolean returns true only for the text "true" in any letter case. A
			// null body, "false", "1" or a JSON object all give false, so they read as unverified
			// rather than as errors.
			verifyAccessCodeResponse.setVerified(Boolean.parseBoolean(result.getBody()));

			Log.d(TAG, "Verify access code response : " + verifyAccessCodeResponse);

			resultIntent.putExtra("response", verifyAccessCodeResponse);
		} catch (IncentivioRestClientException hce) {
			// Forwards the server-side code and message from the SDK's REST exception.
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

		// Sent in every branch that reaches here, to receivers within this app's process only.
		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
	}
}
