package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;

/** SurveySubmitListener Interface.
 *
 * This interface should be implemented by any class whose instances are intended to be notified of
 * the success or failure of a survey submission request.
 *
 */
public interface SurveySubmitListener {

    /**
     * This method is invoked when the SDK successfully submits the answers to the survey.
     * @param surveySubmitResponse The response to the submission.
     */
    void onSurveySubmitServiceSuccess(SurveySubmitResponse surveySubmitResponse);


    /**
     * This method is invoked when the SDK fails to submit the answers to the survey.
     * @param e The error which occurred during submission.
     */
    void onSurveySubmitServiceError(IncentivioException e);


}
