package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.SignInResponse;
import com.ce.sdk.exception.IncentivioException;

public interface UserSignInListener {

    /**
     * This call back invoke when sign in process completed
     *
     * @param response Sign in process response
     */
    void onSignInSuccess(SignInResponse response);

    /**
     * This is invoked when app encounter an error in sign in process
     *
     * @param exception IncentivioException with proper error message
     */
    void onSignInError(IncentivioException exception);
}
