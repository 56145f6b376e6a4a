package com.ce.sdk.services.survey;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.survey.GetSurveyIntentService;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/** Service responsible for retrieving survey question info
 *
 * This is the interface for a service responsible for retrieving survey question info.
 * An object of this type should be instantiated then question information can be retrieved
 * by calling the retrieveSurvey() method.
 * To observe the status of the request, provide an object that implements the {@code SurveyRetrieveListener}
 * interface and pass it to the setRetrieveMessageListener() method.
 */
public class GetSurveyQuestionService  extends Service {

    private static final String TAG = GetSurveyQuestionService.class.getSimpleName();

    public static final String BROADCAST_ACTION_REQUEST_SURVEY = "com.incentivio.sdk.core.survey";

    private LocalBinder<? extends Service> binder;
    private SurveyRetrieveListener surveyListener = null;


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(TAG, "Survey response broadcast received. " + bundle.toString());
                if (bundle.containsKey("response")) {

                    SurveyResponse surveyResponse = intent.getParcelableExtra("response");
                    surveyListener.onSurveyRequestServiceSuccess(surveyResponse);

                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        surveyListener.onSurveyRequestServiceError(
                                new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        bundle.getString("incentivio_code"),
                                        bundle.getString("request_survey_response")));

                    } else {
                        surveyListener.onSurveyRequestServiceError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        bundle.getString("exception_code"),
                                        bundle.getString("exception")));
                    }
                }
            } else {
                surveyListener.onSurveyRequestServiceError(
                        new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "Empty Response",
                                "Error survey response is empty."));
            }

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<GetSurveyQuestionService>(this);

        // register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(BROADCAST_ACTION_REQUEST_SURVEY));

    }

    /**
     * Gets survey question information from the server.
     *
     * @param surveyId The id of the survey. This parameter identifies the specific survey to be
     *                   retrieved
     * @param languageCode The language code in which the survey will be retrieved
     */
    public void retrieveSurvey(String surveyId, String languageCode) {

        // start retrieve process
        Intent intent = new Intent(getApplicationContext(), GetSurveyIntentService.class);
        intent.putExtra("survey_id_key", surveyId);
        intent.putExtra("survey_language_code_key", languageCode);
        startService(intent);

    }

    /**
     * Sets the message listener
     *
     * @param surveyRetrieveListener object which implements the {@code SurveyRetrieveListener}
     *                                interface. This will be notified when a response is received,
     *                                with the response or error contained in the arguments.
     */
    public void setRetrieveMessageListener(SurveyRetrieveListener surveyRetrieveListener) {

        this.surveyListener = surveyRetrieveListener;

    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
