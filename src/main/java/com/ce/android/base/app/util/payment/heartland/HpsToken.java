/*
 * Result of HpsTokenService: the token value, or an error whose message is shown to the user.
 */
package com.ce.android.base.app.util.payment.heartland;

public class HpsToken {

    private String tokenValue;
    private Error error;

    public String getTokenValue() {
        return tokenValue;
    }

    void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public Error getError() {
        return error;
    }

    void setError(Error error) {
        this.error = error;
    }

    public static class Error {

        private final String message;

        Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
