/*
 * Callbacks for a code verification result: success, or an error message that may be null.
 */
package com.ce.sdk.services.oauth;

public interface VerifyAccountListener {
    void onVerifyCodeSuccess();
    void onVerifyCodeError(String message);
}
