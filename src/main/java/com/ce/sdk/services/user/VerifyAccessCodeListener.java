package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;

public interface VerifyAccessCodeListener {

    /**
     * This call back invoke when verify access code process completed
     *
     * @param verifyAccessCodeResponse Verify Access code process response
     */
    void onVerifyAccessCodeSuccess(VerifyAccessCodeResponse verifyAccessCodeResponse);

    /**
     * This call back invoke teh is any error occur in verify access code process
     *
     * @param exception with proper error message
     */
    void onVerifyAccessCodeError(IncentivioException exception);
}
