package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.exception.IncentivioException;

public interface UserSignUpListener {
    /**
     * This call back invoke when sign up process completed
     *
     * @param signUpResponse Sign up response
     */
    void onSignUpSuccess(SignUpResponse signUpResponse);

    /**
     * This call back invoke teh is any error occur in sign up process
     *
     * @param exception with proper error message
     */
    void onSignUpError(IncentivioException exception);
}
