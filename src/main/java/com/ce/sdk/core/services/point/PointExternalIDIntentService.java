/*
 * Sends one of two parcelable loyalty-account requests to the server with an authenticated HTTP
 * PUT and reports the outcome through a local broadcast. onHandleIntent checks the intent's extras
 * in a fixed order, external ID first and then loyalty card ID, and the first match picks the
 * endpoint path, broadcast action and response key. A PUT that does not throw is reported as a
 * response object built locally with status 200, because RestTemplate.put returns nothing. A
 * failed call or a missing request becomes an "is_error" flag plus "incentivio_code" and
 * "incentivio_message" extras. Exactly one broadcast is sent for each intent, including when
 * neither extra is present.
 */
package com.ce.sdk.core.services.point;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * As an IntentService, each queued intent is handled in turn on a single worker thread, so
 * onHandleIntent may block on network calls.
 */
public class PointExternalIDIntentService  extends IntentService {
    private static final String TAG = PointExternalIDIntentService.class.getSimpleName();

    /*URLS for requests*/
    public static final String POINT_EXTERNAL_ID_URL = "/loyaltyaccounts";
    /**
     * Each path is appended after the base URL and API name from SDKContext.
     */
    public static final String POINT_LOYALTY_CARD_ID_URL = "/loyaltyaccounts/loyaltycard";

    /**
     * Callers put the request object under one of these keys, and that key selects which call is
     * made.
     */
    public static final String EXTRA_POINT_EXTERNAL_ID = "point_external_id_request_object";
    public static final String EXTRA_POINT_LOYALTY_CARD_ID = "point_loyalty_card_id_request_object";


    /**
     * Listeners register for these actions; the fallback case with no recognised extra also uses
     * the external-ID action.
     */
    public static final String BROADCAST_ACTION_POINT_EXTERNAL_ID = "com.incentivio.sdk.core.point.point_external_id";
    public static final String BROADCAST_ACTION_POINT_LOYALTY_CARD_ID = "com.incentivio.sdk.core.point.point_loyalty_card_id";

    /**
     * Success result keys; on any error these extras are absent and "is_error" is set instead.
     */
    public static final String KEY_POINT_EXTERNAL_ID_RESPONSE = "point_external_id_response";
    public static final String KEY_POINT_LOYALTY_CARD_ID_RESPONSE = "point_loyalty_card_id_response";

    /**
     * IntentService needs a name for its worker thread, so the framework can only create the
     * service through this no-argument constructor.
     */
    public PointExternalIDIntentService() {
        super("PointExternalIDIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Starting Point Intent Service.");
        Intent localIntent = null;

        // Obtained before branching, so it is fetched even when the intent turns out to carry no
        // usable request.
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // Tested before the loyalty card extra, so an intent carrying both only performs the
        // external-ID call.
        if (intent.hasExtra(EXTRA_POINT_EXTERNAL_ID)) {
            localIntent = new Intent().setAction(BROADCAST_ACTION_POINT_EXTERNAL_ID);
            PointExternalIDRequest request = null;
            // hasExtra can be true while the stored value is null, which the null check below
            // turns into an "Empty Request." error.
            request = intent.getParcelableExtra(EXTRA_POINT_EXTERNAL_ID);
            if (request != null) {
                // Plain concatenation with no separator added, so the base URL and API name must
                // already carry their own slashes.
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + POINT_EXTERNAL_ID_URL;
                try {
                    // The request object is serialised as the PUT body; any error status is
                    // expected to surface as an exception caught below.
                    restTemplate.put(url, request);

                    // Status 200 is hard-coded because reaching this line only means the PUT did
                    // not throw.
                    PointExternalIDResponse response = new PointExternalIDResponse(HttpStatus.OK.value());

                    Log.d(TAG, "Point Balance response : " + response);
                    localIntent.putExtra(KEY_POINT_EXTERNAL_ID_RESPONSE
                            , response);
                } catch (IncentivioRestClientException ex) {
                    // Server-side failures keep the SDK's own code and message, so listeners see
                    // the server's reason rather than a generic one.
                    Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode()
                            + " incentivio code : " + ex.getIncentivioCode());
                    // These three literal keys form the error contract shared by every branch in
                    // this file and in PointIntentService.
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code",
                            ex.getIncentivioCode());
                    localIntent.putExtra("incentivio_message",
                            ex.getIncentivioMessage());
                } catch (Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    localIntent.putExtra("is_error", true);
                    // The code is fixed text here, and the message may be null when the exception
                    // carries none.
                    localIntent.putExtra("incentivio_code", "Exception Occurred.");
                    localIntent.putExtra("incentivio_message",
                            ex.getMessage());
                }
            } else {
                // A null request is reported with the same code and message as an intent that has
                // no recognised extra at all.
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", "Empty Request.");
                localIntent.putExtra("incentivio_message"
                        , "Point Request is Empty.");
            }
        } else if(intent.hasExtra(EXTRA_POINT_LOYALTY_CARD_ID)){
            // Mirrors the external-ID branch but uses the loyalty card endpoint, action and
            // response key.
            localIntent = new Intent().setAction(BROADCAST_ACTION_POINT_LOYALTY_CARD_ID);
            PointLoyaltyCardIdRequest request = null;
            request = intent.getParcelableExtra(EXTRA_POINT_LOYALTY_CARD_ID);
            if (request != null) {
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + POINT_LOYALTY_CARD_ID_URL;
                try {
                    restTemplate.put(url, request);

                    // The loyalty card result reuses the external-ID response type, so listeners
                    // read the same class under a different key.
                    PointExternalIDResponse response =
                            new PointExternalIDResponse(HttpStatus.OK.value());

                    Log.d(TAG, "Point Balance response : " + response);
                    localIntent.putExtra(KEY_POINT_LOYALTY_CARD_ID_RESPONSE
                            , response);
                } catch (IncentivioRestClientException ex) {
                    Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode()
                            + " incentivio code : " + ex.getIncentivioCode());
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code",
                            ex.getIncentivioCode());
                    localIntent.putExtra("incentivio_message",
                            ex.getIncentivioMessage());
                } catch (Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code",
                            "Exception Occurred.");
                    localIntent.putExtra("incentivio_message",
                            ex.getMessage());
                }
            } else {
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", "Empty Request.");
                localIntent.putExtra("incentivio_message",
                        "Point Request is Empty.");
            }
        }
        else {
            // With no recognised extra, the error still goes out on the external-ID action, so
            // only listeners on that action receive it.
            localIntent = new Intent().setAction(BROADCAST_ACTION_POINT_EXTERNAL_ID);
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", "Empty Request.");
            localIntent.putExtra("incentivio_message",
                    "Point Request is Empty.");
        }
        //Send the response back to the listeners
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
