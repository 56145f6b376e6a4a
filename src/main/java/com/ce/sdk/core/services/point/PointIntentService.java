/*
 * Fetches a point balance, a paged point history or a points summary with an authenticated HTTP
 * GET and broadcasts the result locally. onHandleIntent tests the extras in the order balance,
 * history, summary, and the first one present picks the URL, broadcast action and response key.
 * Each reply is deserialised into its typed response class and stored under that key, while
 * failures set "is_error", "incentivio_code" and "incentivio_message". The balance call needs its
 * boolean extra to be true, the history call needs a PointHistoryRequest with paging, and the
 * summary call needs only the extra's presence. One broadcast is sent for each intent; if no extra
 * matches, it carries no action.
 */
package com.ce.sdk.core.services.point;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class PointIntentService extends IntentService {
    private static final String TAG = PointIntentService.class.getSimpleName();

    /*URLS for requests*/
    public static final String POINT_BALANCE_URL = "/loyaltyaccounts";
    /**
     * URI template whose {count} and {page} are filled by name from a map; for example count 10
     * and page 2 give "/loyaltyaccounts/accounthistory?count=10&page=2&sortby=transactionDate",
     * and the sort order is always transactionDate.
     */
    public static final String POINT_HISTORY_URL = "/loyaltyaccounts/accounthistory?count={count}" +
            "&page={page}" +
            "&sortby=transactionDate";
    public static final String POINT_SUMMARY_URL = "/loyaltypointssummary";

    /**
     * The balance extra is read as a boolean flag, the history extra as a parcelable request, and
     * for the summary only the key's presence matters.
     */
    public static final String EXTRA_POINT_BALANCE = "point_balance_request_object";
    public static final String EXTRA_POINT_HISTORY = "point_history_request_object";
    public static final String EXTRA_POINT_SUMMARY = "point_summary_request_object";


    /**
     * Listeners register for these actions to receive results; the action is set only once a
     * branch matches.
     */
    public static final String BROADCAST_ACTION_POINT_BALANCE = "com.incentivio.sdk.core.point.point_balance";
    public static final String BROADCAST_ACTION_POINT_HISTORY = "com.incentivio.sdk.core.point.point_history";
    public static final String BROADCAST_ACTION_POINT_SUMMARY = "com.incentivio.sdk.core.point.point_summary";

    /**
     * Each success key holds the deserialised response body; on error it is absent and "is_error"
     * is true.
     */
    public static final String KEY_POINT_BALANCE = "point_balance_response";
    public static final String KEY_POINT_HISTORY = "point_history_response";
    public static final String KEY_POINT_SUMMARY = "point_summary_response";


    public PointIntentService() {
        super("PointIntentService");
    }

    /**
     * Creates a IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PointIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Starting Point Intent Service.");
        // Created before branching with no action, so an intent with none of the three extras
        // still broadcasts, but with an empty action and no extras.
        Intent localIntent = new Intent();

        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        if (intent.hasExtra(EXTRA_POINT_BALANCE)) {
            localIntent.setAction(BROADCAST_ACTION_POINT_BALANCE);
            // getBooleanExtra yields the default false when the value is false or not a boolean,
            // and either case is reported as "Empty Request.".
            Boolean request = intent.getBooleanExtra(EXTRA_POINT_BALANCE, false);
            if (request) {
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + POINT_BALANCE_URL;
                try {
                    ResponseEntity<PointBalanceResponse> responseEntity =
                            restTemplate.getForEntity(url, PointBalanceResponse.class);
                    Log.d(TAG, "Point balance response entity : " + responseEntity);
                    PointBalanceResponse pointBalanceResponse = responseEntity.getBody();

                    Log.d(TAG, "Point Balance response : " + pointBalanceResponse);
                    localIntent.putExtra(KEY_POINT_BALANCE, pointBalanceResponse);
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
                    localIntent.putExtra("incentivio_code", "Exception Occurred.");
                    localIntent.putExtra("incentivio_message",
                            ex.getMessage());
                }
            } else {
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", "Empty Request.");
                localIntent.putExtra("incentivio_message"
                        , "Point Request is Empty.");
            }
        } else if (intent.hasExtra(EXTRA_POINT_HISTORY)) {
            localIntent.setAction(BROADCAST_ACTION_POINT_HISTORY);
            PointHistoryRequest request = null;
            // hasExtra can be true while the stored value is null, which the check below reports
            // as "Empty Request.".
            request = intent.getParcelableExtra(EXTRA_POINT_HISTORY);
            if (request != null) {
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + POINT_HISTORY_URL;
                Map<String, String> vars = new HashMap<>();
                // getPaging() must not return null; these lines run before the try, so an
                // exception here escapes onHandleIntent and no broadcast is sent.
                vars.put("count", String.valueOf(request.getPaging().getCount()));
                vars.put("page", String.valueOf(request.getPaging().getCurrentPage()));
                try {
                    // This overload expands the URI template variables by name from the map before
                    // sending the GET.
                    ResponseEntity<PointHistoryResponse> responseEntity =
                            restTemplate.getForEntity(url, PointHistoryResponse.class,
                                    vars);
                    Log.d(TAG, "Point history response entity : " + responseEntity);
                    PointHistoryResponse pointHistoryResponse = responseEntity.getBody();

                    Log.d(TAG, "Point History response : " + pointHistoryResponse);
                    localIntent.putExtra(KEY_POINT_HISTORY, pointHistoryResponse);
                } catch (IncentivioRestClientException ex) {
                    Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode()
                            + " incentivio code : " + ex.getIncentivioCode());
                    // Same three-key error contract as the other branches, with the server's own
                    // code and message passed through.
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code",
                            ex.getIncentivioCode());
                    localIntent.putExtra("incentivio_message",
                            ex.getIncentivioMessage());
                } catch (Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    localIntent.putExtra("is_error", true);
                    // The code is fixed text, while the message may be null when the exception
                    // carries none.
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
        } else if (intent.hasExtra(EXTRA_POINT_SUMMARY)) {
            // The summary call has no request object and no empty-request check; the extra's
            // presence alone triggers the call.
            localIntent.setAction(BROADCAST_ACTION_POINT_SUMMARY);
            String url = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + POINT_SUMMARY_URL;
            try {
                ResponseEntity<PointSummaryResponse> responseEntity =
                        restTemplate.getForEntity(url, PointSummaryResponse.class);
                Log.d(TAG, "Point summary response entity : " + responseEntity);
                PointSummaryResponse pointSummaryResponse = responseEntity.getBody();

                Log.d(TAG, "Point summary response : " + pointSummaryResponse);
                localIntent.putExtra(KEY_POINT_SUMMARY, pointSummaryResponse);
            } catch (IncentivioRestClientException ex) {
                Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode()
                        + " incentivio code : " + ex.getIncentivioCode());
                // A server-side failure keeps the SDK's code and message so listeners can tell it
                // apart from the generic "Exception Occurred." case.
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code",
                        ex.getIncentivioCode());
                localIntent.putExtra("incentivio_message",
                        ex.getIncentivioMessage());
            } catch (Exception ex) {
                Log.d(TAG, String.valueOf(ex.getMessage()));
                // Any other failure, such as a connection or parsing error, is flagged with the
                // fixed "Exception Occurred." code.
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code",
                        "Exception Occurred.");
                localIntent.putExtra("incentivio_message",
                        ex.getMessage());
            }

        }
        //Send the response back to the listeners
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
