/*
 * Callbacks for a resend-code result: success, or an error message that may be null.
 */
package com.ce.sdk.services.oauth;

public interface ResendCodeListener {
    void onResendCodeSuccess();
    void onResendCodError(String message);
}
