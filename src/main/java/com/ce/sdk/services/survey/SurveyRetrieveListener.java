package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;

/** SurveyRetrieveListener Interface.
 *  This interface should be implemented by any
 * class that whose instances are intended to be notified of the success or failure of a survey
 * retrieval request.
 *
 */
public interface SurveyRetrieveListener {

    /**
     * This method is invoked when the SDK successfully retrieves survey information.
     * @param surveyResponse The retrieved survey information.
     */
    void onSurveyRequestServiceSuccess(SurveyResponse surveyResponse);


    /**
     * This method is invoked when the SDK fails to retrieve survey information.
     * @param e The error which occurred during retrieval.
     */
    void onSurveyRequestServiceError(IncentivioException e);


}
