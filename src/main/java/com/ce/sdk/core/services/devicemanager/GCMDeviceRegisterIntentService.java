/*
 * Registers the device with the backend by sending a DeviceRegisterRequest as a JSON PUT to
 * devices/{deviceId}, under the configured base URL and API name, then reports the outcome through
 * a local broadcast. The call is retried up to MAX_ATTEMPTS times, with a randomized exponential
 * backoff between attempts. The loop stops at the first success, after the last failed attempt, or
 * when a sleep is interrupted. A single broadcast intent collects is_success or the error details
 * of the last failure and is sent once, after the loop.
 */
package com.ce.sdk.core.services.devicemanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GCMDeviceRegisterIntentService extends IntentService {

  private static final String TAG = "GCMDeviceRegisterIntentService" + " &&&&&&&&&&";

  /**
   * Relative path appended to the base URL plus the base API name; {deviceId} is replaced from
   * urlParams at call time.
   */
  private static final String DEVICE_REGISTER_URL = "/devices/{deviceId}";

  // max attempts to register device with backend service
  private static final int MAX_ATTEMPTS = 5;

  // base sleep time before retrying device register with exponential backoff
  private static final int BACKOFF_MILLI_SECONDS = 2000;

  // random sleep time before retrying device register with exponential backoff
  private Random random = new Random();

  /**
   * Android creates the service through this no-argument constructor; the name passed to super
   * names the worker thread.
   */
  public GCMDeviceRegisterIntentService() {
    super("GCMDeviceRegisterIntentService");
  }

  public GCMDeviceRegisterIntentService(String name) {
    super(name);
  }

  /**
   * Runs on the IntentService worker thread, so blocking on the network and on Thread.sleep
   * between retries does not stall the main thread.
   */
  @Override protected void onHandleIntent(Intent intent) {
    final String LOG_TAG = GCMDeviceRegisterIntentService.TAG;
    Log.d(LOG_TAG, "&&&&&&&&&& Device register service started");
    Bundle extras = intent.getExtras();

    DeviceRegisterRequest deviceRegisterRequest = intent.getParcelableExtra("deviceRegisterRequestObject");
    Log.d(LOG_TAG, "Device register request : " + deviceRegisterRequest);

    HttpHeaders reqHeaders = new HttpHeaders();
    reqHeaders.setContentType(new MediaType("application", "json"));

    HttpEntity<Object> requestEntity = new HttpEntity<Object>(deviceRegisterRequest, reqHeaders);

    Log.d(LOG_TAG, "Creating Rest template");
    RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

    String deviceRegisterUrl = SDKContext.getContextInstance().getBaseUrl() +
        SDKContext.getContextInstance().getBaseApiName() + DEVICE_REGISTER_URL;

    Log.d(LOG_TAG, "Device register url : " + deviceRegisterUrl);

    Map<String, String> urlParams = new HashMap<String, String>();
    // The deviceId extra sets the URL path segment, while the request body comes from the
    // deviceRegisterRequestObject extra.
    urlParams.put("deviceId", extras.getString("deviceId"));

    Intent localIntent = new Intent("com.incentivio.sdk.services.devicemanager.broadcast_device_register");

    // Retry the register call on any error, with exponential backoff.
    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
    // The first wait is 2000 ms plus 0 to 999 ms of jitter and doubles after each failed attempt.
    // Starting from 2500 ms, the waits are 2500, 5000, 10000 and 20000 ms, so five failures spend
    // 37.5 s sleeping. No sleep follows the fifth attempt.
    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
      Log.d(TAG, "Attempt #" + i + " to register");
      try {
        ResponseEntity<Void> resEntity =
            restTemplate.exchange(deviceRegisterUrl, HttpMethod.PUT, requestEntity, Void.class, urlParams);
        Log.d(LOG_TAG, "Device register resEntity : " + resEntity);
        // The break ends the loop, so a success is never followed by another attempt.
        localIntent.putExtra("is_success", true);
        break;
      } catch (IncentivioRestClientException error) {
        Log.d(TAG, "HttpStatus : " + error.getHttpStatusCode() + " incentivio code : " + error.getIncentivioCode());
        Log.e(LOG_TAG, "Failed to register on attempt " + i, error);
        // On the last attempt the error is recorded and the loop ends without sleeping.
        if (i == MAX_ATTEMPTS) {
          localIntent.putExtra("is_error", true);
          localIntent.putExtra("incentivio_code", error.getIncentivioCode());
          localIntent.putExtra("incentivio_message", error.getIncentivioMessage());
          break;
        }
        try {
          Log.d(LOG_TAG, "Sleeping for " + backoff + " ms before retry");
          Thread.sleep(backoff);
        } catch (InterruptedException e1) {
          Log.d(TAG, "Thread interrupted: abort remaining retries!");
          // Restoring the interrupt flag keeps the interruption visible after this method returns.
          // The remaining attempts are dropped, and the error from this attempt is reported.
          Thread.currentThread().interrupt();
          localIntent.putExtra("is_error", true);
          localIntent.putExtra("incentivio_code", error.getIncentivioCode());
          localIntent.putExtra("incentivio_message", error.getIncentivioMessage());
          break;
        }
        // increase backoff exponentially
        backoff *= 2;
      } catch (Exception e) {
        // Any other failure follows the same retry and backoff rules but reports only the
        // exception's message, in exception and exception_code.
        Log.d(TAG, String.valueOf(e.getMessage()));
        e.printStackTrace();
        Log.e(LOG_TAG, "Failed to register on attempt " + i, e);
        if (i == MAX_ATTEMPTS) {
          localIntent.putExtra("is_error", true);
          localIntent.putExtra("exception", e.getMessage());
          localIntent.putExtra("exception_code", e.getLocalizedMessage());
          break;
        }
        try {
          Log.d(LOG_TAG, "Sleeping for " + backoff + " ms before retry");
          Thread.sleep(backoff);
        } catch (InterruptedException e1) {
          Log.d(TAG, "Thread interrupted: abort remaining retries!");
          Thread.currentThread().interrupt();
          localIntent.putExtra("is_error", true);
          localIntent.putExtra("exception", e.getMessage());
          localIntent.putExtra("exception_code", e.getLocalizedMessage());
          break;
        }
        // increase backoff exponentially
        backoff *= 2;
      }
    }

    // Broadcasts the Intent to notify the result.
    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
  }
}
