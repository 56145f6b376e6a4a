/*
 * Removes the device registration by sending a DELETE with no body to devices/{deviceId}, under
 * the configured base URL and API name, and reports the result through a local broadcast. This is
 * the same path the register service PUTs to. It makes one attempt only, with no retry. Success
 * sets is_success; a failure sets is_error together with either the server's codes or the
 * exception message.
 */
package com.ce.sdk.core.services.devicemanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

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
public class GCMDeviceUnregisterIntentService extends IntentService {

  private static final String TAG = "GCMDeviceUnregisterIntentService" + " &&&&&&&&&&";

  private static final String DEVICE_UNREGISTER_URL = "/devices/{deviceId}";

  /**
   * Android creates the service through this no-argument constructor; the name passed to super
   * names the worker thread.
   */
  public GCMDeviceUnregisterIntentService() {
    super("GCMDeviceUnregisterIntentService");
  }

  public GCMDeviceUnregisterIntentService(String name) {
    super(name);
  }

  @Override protected void onHandleIntent(Intent intent) {
    final String LOG_TAG = GCMDeviceUnregisterIntentService.TAG;
    Log.d(LOG_TAG, "&&&&&&&&&& Device unregister service started");
    Bundle extras = intent.getExtras();

    HttpHeaders reqHeaders = new HttpHeaders();
    reqHeaders.setContentType(new MediaType("application", "json"));

    // The entity carries only the JSON content-type header, so the DELETE is sent without a
    // request body.
    HttpEntity<Object> requestEntity = new HttpEntity<Object>(reqHeaders);

    Log.d(LOG_TAG, "Creating Rest template");
    RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

    String deviceUnregisterUrl = SDKContext.getContextInstance().getBaseUrl() +
        SDKContext.getContextInstance().getBaseApiName() + DEVICE_UNREGISTER_URL;

    Log.d(LOG_TAG, "Device unregister url : " + deviceUnregisterUrl);

    Map<String, String> urlParams = new HashMap<String, String>();
    // The deviceId extra fills {deviceId} and so selects which device resource the DELETE targets.
    urlParams.put("deviceId", extras.getString("deviceId"));

    // This action differs from the register broadcast, so receivers can tell the two outcomes
    // apart.
    Intent localIntent = new Intent("com.incentivio.sdk.services.devicemanager.broadcast_device_unregister");

    try {
      ResponseEntity<Void> resEntity =
          restTemplate.exchange(deviceUnregisterUrl, HttpMethod.DELETE, requestEntity, Void.class, urlParams);
      Log.d(LOG_TAG, "Device unregister resEntity : " + resEntity);
      localIntent.putExtra("is_success", true);
    } catch (IncentivioRestClientException error) {
      // Server-reported errors expose codes that are copied into the broadcast; other exceptions,
      // caught below, give only message text.
      Log.d(TAG, "HttpStatus : " + error.getHttpStatusCode() + " incentivio code : " + error.getIncentivioCode());
      localIntent.putExtra("is_error", true);
      localIntent.putExtra("incentivio_code", error.getIncentivioCode());
      localIntent.putExtra("incentivio_message", error.getIncentivioMessage());
    } catch (Exception e) {
      Log.d(TAG, String.valueOf(e.getMessage()));
      e.printStackTrace();
      localIntent.putExtra("is_error", true);
      localIntent.putExtra("exception", e.getMessage());
      localIntent.putExtra("exception_code", e.getLocalizedMessage());
    }

    // Broadcasts the Intent to notify the result.
    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
  }
}
