/*
 * Posts the user's survey answers on a worker thread and reports the outcome through a local
 * broadcast. The answers list and the survey id come from intent extras; the id fills the answers
 * path and the list is sent as the body through the authenticated RestTemplate. The reply body is
 * read as text and dropped, so success is shown only by an empty SurveySubmitResponse, and
 * failures set is_error with the same keys the survey fetch uses.
 */
package com.ce.sdk.core.services.survey;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;

import org.springframework.web.client.RestTemplate;

/**
 * Service to submit the answers given to a survey.
 */
public class SubmitSurveyIntentService extends IntentService {
    private static final String TAG = SubmitSurveyIntentService.class.getSimpleName();
    private static final String SUBMIT_SURVEY_URL = "/surveys/{surveyId}/answers";

    public SubmitSurveyIntentService() {
        super(SubmitSurveyIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent = new Intent().setAction(SubmitSurveyAnswersService.BROADCAST_ACTION_SUBMIT_SURVEY);
        try {
            ArrayList<Answer> answers = intent.getParcelableArrayListExtra("survey_submit_key");
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + SUBMIT_SURVEY_URL;
            Log.d(TAG, "Submit survey url : " + url);
            // The trailing argument is a varargs url variable, so it fills {surveyId} by position;
            // the returned entity is not inspected, and any call that raises no exception counts
            // as success.
            restTemplate.postForEntity(url, answers, String.class, intent.getStringExtra("survey_id_key"));
            // Built with its no-argument constructor, so it holds nothing taken from the server
            // reply.
            broadcastIntent.putExtra("response", new SurveySubmitResponse());
        } catch (IncentivioRestClientException ire) {
            Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
            // The server message goes under request_survey_response here as well, matching the
            // fetch service's key.
            broadcastIntent.putExtra("request_survey_response", ire.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception_code", "Exception Occurred.");
            broadcastIntent.putExtra("exception", e.getMessage());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
