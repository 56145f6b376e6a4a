/*
 * Fetches one survey on a worker thread and reports the outcome through a local broadcast. The
 * survey id and language code arrive as intent extras and fill the two placeholders of the survey
 * path, and the authenticated RestTemplate maps the JSON reply into a SurveyResponse. Every run
 * sends exactly one broadcast with the request-survey action, carrying either the response or an
 * is_error flag with error details.
 */
package com.ce.sdk.core.services.survey;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

/**
 * Service to fetch a survey with its questions and choices.
 */
public class GetSurveyIntentService extends IntentService {
    private static final String TAG = GetSurveyIntentService.class.getSimpleName();
    /**
     * Both placeholders are filled by name from the params map; the language code goes out as a
     * query parameter.
     */
    private static final String SURVEY_URL = "/surveys/{surveyId}?languagecode={languageCode}";

    public GetSurveyIntentService() {
        super(GetSurveyIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Created before the try so that the success path and both failure paths fill the same
        // intent, which the single send at the end delivers.
        Intent broadcastIntent = new Intent().setAction(GetSurveyQuestionService.BROADCAST_ACTION_REQUEST_SURVEY);
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map<String, String> params = new HashMap<>();
            params.put("surveyId", intent.getStringExtra("survey_id_key"));
            params.put("languageCode", intent.getStringExtra("survey_language_code_key"));
            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + SURVEY_URL;
            Log.d(TAG, "Survey url : " + url);
            SurveyResponse surveyResponse = restTemplate.getForObject(url, SurveyResponse.class, params);
            broadcastIntent.putExtra("response", surveyResponse);
        } catch (IncentivioRestClientException ire) {
            Log.d(TAG, "HttpStatus : " + ire.getHttpStatusCode() + " incentivio code : " + ire.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", ire.getIncentivioCode());
            broadcastIntent.putExtra("request_survey_response", ire.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception_code", "Exception Occurred.");
            broadcastIntent.putExtra("exception", e.getMessage());
        }
        // Sent after the try so that listeners get one answer for every outcome; the broadcast
        // stays inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
