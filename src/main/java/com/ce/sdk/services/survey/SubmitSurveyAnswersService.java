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

import com.ce.sdk.core.services.survey.SubmitSurveyIntentService;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/** Service responsible for submitting survey answers
 *
 * This is the interface for a service which is responsible for submitting survey answers to the
 * server. Survey answers can be submitted by calling the {@code submitSurvey()} method.
 * To observe the status of the request, provide an object that implements the {@code SurveySubmitListener}
 * interface and pass it to the setSubmitMessageListener() method.
 */
public class SubmitSurveyAnswersService extends Service {

    private static final String TAG = SubmitSurveyAnswersService.class.getSimpleName();

    public static final String BROADCAST_ACTION_SUBMIT_SURVEY = "com.incentivio.sdk.core.survey.submit";

    private LocalBinder<? extends Service> binder;
    private SurveySubmitListener surveyListener = null;


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(TAG, "Survey response broadcast received. " + bundle.toString());
                if (bundle.containsKey("response")) {

                    SurveySubmitResponse surveyResponse = intent.getParcelableExtra("response");

                    surveyListener.onSurveySubmitServiceSuccess(surveyResponse);

                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        surveyListener.onSurveySubmitServiceError(
                                new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        bundle.getString("incentivio_code"),
                                        bundle.getString("request_survey_response")));

                    } else {
                        surveyListener.onSurveySubmitServiceError(
                                new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        bundle.getString("exception_code"),
                                        bundle.getString("exception")));
                    }


                }
            } else {
                surveyListener.onSurveySubmitServiceError(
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
        binder = new LocalBinder<SubmitSurveyAnswersService>(this);

        // register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(BROADCAST_ACTION_SUBMIT_SURVEY));
    }


    /** Submits the answers to the survey questions
     *
     * @param surveyId The id of the survey. This parameter identifies the specific survey to be
     *                   answered
     * @param submitList The answers to submit.
     */
    public void submitSurvey(String surveyId, ArrayList<Answer> submitList) {

        // start submit process
        Intent intent = new Intent(getApplicationContext(), SubmitSurveyIntentService.class);
        intent.putExtra("survey_id_key", surveyId);
        intent.putParcelableArrayListExtra("survey_submit_key", submitList);
        startService(intent);

    }

    /** Adds message listener.
     *
     * @param surveySubmitListener {@code SurveySubmitListener} object which will be notified of the
     *                             success and failure of the answer submitting process.
     *                             The object must implement the {@code SurveySubmitListener} interface.
     */
    public void setSubmitMessageListener(SurveySubmitListener surveySubmitListener) {
        this.surveyListener = surveySubmitListener;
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
