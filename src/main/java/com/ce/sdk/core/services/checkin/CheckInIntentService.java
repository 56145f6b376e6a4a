/*
 * Posts a check-in or share-message request, taken from the starting intent, as JSON to the offers
 * API for the configured client, then reports the outcome through a local broadcast.
 * onHandleIntent runs on the IntentService worker thread, so the blocking HTTP call stays off the
 * main thread. Either the parsed CheckInResponse or the error details are put on a single
 * broadcast intent, and that intent is sent whether the call succeeded or failed.
 */
package com.ce.sdk.core.services.checkin;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.checkIn.CheckInRequest;
import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.domain.checkIn.Request;
import com.ce.sdk.domain.checkIn.ShareMessageRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CheckInIntentService extends IntentService {

  private static final String TAG = "CheckInIntentService" + " &&&&&&&&&&";

  /**
   * Android creates the service through this no-argument constructor; the name passed to super
   * names the worker thread.
   */
  public CheckInIntentService() {
    super("CheckInIntentService");
  }

  public CheckInIntentService(String name) {
    super(name);
  }

  @Override protected void onHandleIntent(Intent intent) {
    final String LOG_TAG = CheckInIntentService.TAG;

    Log.d(LOG_TAG, "&&&&&&&&&& User check in service started");

    HttpHeaders reqHeaders = new HttpHeaders();
    reqHeaders.setContentType(new MediaType("application", "json"));

    Request checkInRequest;
    // The shareMessageRequest extra only selects which cast is applied; both branches read the
    // request object from the checkInRequestObject extra, so callers must always put it there.
    if (intent.hasExtra("shareMessageRequest")) {
      checkInRequest = (ShareMessageRequest) intent.getParcelableExtra("checkInRequestObject");
      Log.d(LOG_TAG, "User check in request : " + checkInRequest);
    } else {
      checkInRequest = (CheckInRequest) intent.getParcelableExtra("checkInRequestObject");
      Log.d(LOG_TAG, "User check in request : " + checkInRequest);
    }

    // Pairs the request with the JSON content type so the template's converters serialize it as a
    // JSON body.
    HttpEntity<Object> requestEntity = new HttpEntity<Object>(checkInRequest, reqHeaders);

    Log.d(LOG_TAG, "Creating Rest template");
    RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
    // Appends a Jackson converter to the template's list so a JSON reply can be read into
    // CheckInResponse.
    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

    // {clientId} is a URI template variable that postForEntity fills from urlParams; a client id
    // abc gives .../clients/abc/distributeactivitybasedcontent.
    String apiCheckInUrl = SDKContext.getContextInstance().getBaseUrl()
        + "/incentivio-offers-api/clients/{clientId}/distributeactivitybasedcontent";
    Log.d(LOG_TAG, "check in url : " + apiCheckInUrl);

    Map<String, String> urlParams = new HashMap<String, String>();
    urlParams.put("clientId", SDKContext.getContextInstance().getClientId());

    // Receivers registered for this action get either a response extra or is_error together with
    // the error details.
    Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.checkin.broadcast_check_in");
    try {
      ResponseEntity<CheckInResponse> resEntity =
          restTemplate.postForEntity(apiCheckInUrl, requestEntity, CheckInResponse.class, urlParams);
      Log.d(LOG_TAG, "check in response entity : " + resEntity);

      CheckInResponse checkInResponse = resEntity.getBody();
      Log.d(LOG_TAG, "check in response : " + checkInResponse);
      localIntent.putExtra("response", checkInResponse);
    } catch (IncentivioRestClientException error) {
      // Server-reported errors carry their HTTP status and codes, and the codes are copied into
      // incentivio_code and incentivio_message. Any other failure is caught below and reports only
      // the exception message.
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
