/*
 * Fetches paged app content, offers or messages with an authenticated GET and reports the result
 * through a local broadcast. onHandleIntent picks the kind from an int extra, which defaults to
 * content, and maps it to a broadcast action. It builds URI variables from SDKContext and the
 * parcelable AppContentRequest and expands them into the chosen URL template. Results go under a
 * key for each kind, and errors or a missing request are reported with is_error, incentivio_code
 * and incentivio_message extras on the same intent.
 */
package com.ce.sdk.core.services.appcontent;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/*-------------------------------------------------------------------------
 * Filename     : AppContentIntentService.java
 *
 * Description  : This Service is used for making content/offers/message
 *                call to the Incentivio endpoint to fetch content/offers/message
 *                based on passed parameters.
 *
 *
 *-------------------------------------------------------------------------*/

public class AppContentIntentService extends IntentService{
    /**
     * This tag has the same value as ActivityBasedContentIntentService's, so their logs mix under
     * one tag.
     */
    private static final String TAG = "AppContentIntentService";

    public static final String APP_CONTENT_RESPONSE_KEY = "app_content_response";
    public static final String APP_OFFERS_RESPONSE_KEY = "app_offers_response";
    public static final String APP_MESSAGES_RESPONSE_KEY = "app_messages_response";
    /**
     * The caller puts the AppContentRequest parcelable under this key, and it supplies the page,
     * count and language code.
     */
    public static final String EXTRA_APP_CONTENT_REQUEST = "app_content_request_object";
    /**
     * This boolean extra is read for every request but affects only offers, where true appends
     * loyalty=true to the query.
     */
    public static final String EXTRA_APP_CONTENT_LOYALTY_OFFER = "app_content_loyalty_offer_key";
    /**
     * The int extra holds one of the REQUEST_TYPE_* values, and when it is absent the type
     * defaults to content.
     */
    public static final String EXTRA_REQUEST_TYPE = "app_request_type";

    /**
     * Only these three values are handled by the branches in onHandleIntent.
     */
    public static final int REQUEST_TYPE_APP_CONTENT = 1;
    public static final int REQUEST_TYPE_APP_OFFERS = 2;
    public static final int REQUEST_TYPE_APP_MESSAGES = 3;

    //App Content API URL
    public static final String APP_CONTENT_URL = "/appcontent?page={page}&count={count}&languagecode={languageCode}";
    //App Offers API URL
    public static final String APP_OFFERS_URL = "/appoffers?page={page}&count={count}&languagecode={languageCode}";
    //App Messages API URL
    public static final String APP_MESSAGES_URL = "/appmessages?page={page}&count={count}&languagecode={languageCode}";

    /**
     * Each request type is broadcast under its own action, and receivers register for these
     * strings.
     */
    public static final String BROADCAST_ACTION_APP_CONTENT = "com.ce.sdk.core.app.content.app_content_retrieve";
    public static final String BROADCAST_ACTION_APP_OFFERS = "com.ce.sdk.core.app.content.app_offers_retrieve";
    public static final String BROADCAST_ACTION_APP_MESSAGES = "com.ce.sdk.core.app.content.app_messages_retrieve";

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public AppContentIntentService() {
        super("AppContentIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "App Content Intent service started.");

        // An intent sent without this extra gets 1, so it is handled as an app content request.
        int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_APP_CONTENT);

        boolean isLoyaltyOffer = intent.getBooleanExtra(EXTRA_APP_CONTENT_LOYALTY_OFFER, false);

        // The outgoing intent is built before any branch so that success, error and empty-request
        // paths all add their extras to it.
        Intent appContentIntent = new Intent();

        if (requestType == REQUEST_TYPE_APP_CONTENT) {
            appContentIntent.setAction(BROADCAST_ACTION_APP_CONTENT);
        } else if (requestType == REQUEST_TYPE_APP_MESSAGES) {
            appContentIntent.setAction(BROADCAST_ACTION_APP_MESSAGES);
        } else if (requestType == REQUEST_TYPE_APP_OFFERS) {
            appContentIntent.setAction(BROADCAST_ACTION_APP_OFFERS);
        }

        AppContentRequest appContentRequest = intent.getParcelableExtra(EXTRA_APP_CONTENT_REQUEST);
        if (null != appContentRequest) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Values are Objects because page and count may be numbers, and RestTemplate turns
            // each into text when expanding, e.g. page 2, count 10, languageCode "en" gives
            // /appcontent?page=2&count=10&languagecode=en.
            Map<String, Object> params = new HashMap<>();
            params.put("clientId", SDKContext.getContextInstance().getClientId());
            params.put("userId", SDKContext.getContextInstance().getAccountID());
            // The request must carry a page object, because these reads happen before the try
            // block.
            params.put("page", appContentRequest.getPage().getCurrentPage());
            params.put("count", appContentRequest.getPage().getCount());
            params.put("languageCode", appContentRequest.getLanguageCode());

            ResponseEntity<AppContentResponse> appContentResponseEntity;
            ResponseEntity<AppMessagesResponse> messagesResponseEntity;

            try {

                // All three kinds use GET with the same params map, and only the URL template and
                // response type change.
                if (requestType == REQUEST_TYPE_APP_CONTENT) {
                    appContentResponseEntity = restTemplate.getForEntity(SDKContext.getContextInstance().getBaseUrl() +
                                    SDKContext.getContextInstance().getBaseApiName() + APP_CONTENT_URL,
                            AppContentResponse.class, params);
                    Log.d(TAG, "App Content response entity : " + appContentResponseEntity);
                    AppContentResponse appContentResponse = appContentResponseEntity.getBody();
                    Log.d(TAG, "App content response : " + appContentResponse);
                    appContentIntent.putExtra(APP_CONTENT_RESPONSE_KEY, appContentResponse);

                }else if (requestType == REQUEST_TYPE_APP_MESSAGES) {
                    // The messages reply is converted into AppMessagesResponse and attached under
                    // its own key.
                    messagesResponseEntity =
                            restTemplate.getForEntity(SDKContext.getContextInstance().getBaseUrl() +
                                            SDKContext.getContextInstance().getBaseApiName() + APP_MESSAGES_URL,
                                    AppMessagesResponse.class, params);
                    Log.d(TAG, "App messages response entity : " + messagesResponseEntity);
                    AppMessagesResponse appMessagesResponse = messagesResponseEntity.getBody();
                    Log.d(TAG, "App messages response : " + appMessagesResponse);
                    appContentIntent.putExtra(APP_MESSAGES_RESPONSE_KEY, appMessagesResponse);

                }else if (requestType == REQUEST_TYPE_APP_OFFERS) {

                    // The offers URL is built as a string first so the loyalty flag can be
                    // appended before template expansion.
                    String restCallUrl = SDKContext.getContextInstance().getBaseUrl() +
                            SDKContext.getContextInstance().getBaseApiName() + APP_OFFERS_URL;
                    if (isLoyaltyOffer) {
                        // The flag is appended after the template text, so the URL becomes
                        // ...&languagecode={languageCode}&loyalty=true before its variables are
                        // filled.
                        restCallUrl += "&loyalty=true";
                    }
                    appContentResponseEntity = restTemplate.getForEntity(restCallUrl,
                            AppContentResponse.class, params);

                    Log.d(TAG, "App offers response entity : " + appContentResponseEntity);
                    AppContentResponse appContentResponse = appContentResponseEntity.getBody();
                    Log.d(TAG, "App offers response : " + appContentResponse);
                    // Only the offer list is attached, not the whole response; a null body throws
                    // here and the generic catch turns it into an error broadcast.
                    appContentIntent.putExtra(APP_OFFERS_RESPONSE_KEY, appContentResponse.getOfferList());
                }
            } catch (IncentivioRestClientException restClientException) {
                // This catch must stay before catch(Exception), since Java rejects a subclass
                // catch placed after its superclass.
                Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode()
                        + " incentivio code : " + restClientException.getIncentivioCode());
                appContentIntent.putExtra("is_error", true);
                appContentIntent.putExtra("incentivio_code",
                        restClientException.getIncentivioCode());
                appContentIntent.putExtra("incentivio_message"
                        , restClientException.getIncentivioMessage());

            }catch (Exception exception) {
                Log.d(TAG, String.valueOf(exception.getMessage()));
                appContentIntent.putExtra("is_error", true);

                // For unexpected exceptions the code is the fixed text "Exception Occurred.", and
                // the message may be null.
                appContentIntent.putExtra("incentivio_code",
                        "Exception Occurred.");

                appContentIntent.putExtra("incentivio_message"
                        ,exception.getMessage());
            }
        }else {
            // Without a request no network call is made, and listeners get the fixed code "Empty
            // Request.".
            appContentIntent.putExtra("is_error", true);

            appContentIntent.putExtra("incentivio_code",
                    "Empty Request.");

            appContentIntent.putExtra("incentivio_message"
                    , "App Content Request is Empty");
        }
        // Every path that reaches this line broadcasts once, and delivery stays inside this app's
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(appContentIntent);
    }
}
