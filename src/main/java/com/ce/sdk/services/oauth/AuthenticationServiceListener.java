/*
 * Callbacks through which the authentication service delivers a token or refresh response, or the
 * IncentivioException describing its failure.
 */
package com.ce.sdk.services.oauth;

import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;

public interface AuthenticationServiceListener {
    void onAuthenticationServiceSuccess(AuthenticationResponse response);
    void onAuthenticationServiceError(IncentivioException exception);
}
