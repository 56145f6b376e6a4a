/*
 * Callbacks for a logout result: the reply's status code, or an IncentivioException.
 */
package com.ce.sdk.services.oauth;

import com.ce.sdk.exception.IncentivioException;

public interface LogoutServiceListener {
    void onLogoutServiceSuccess(int statusCode);
    void onLogoutServiceError(IncentivioException exception);
}
