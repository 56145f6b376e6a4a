/*
 * An unchecked exception that carries an HTTP status from Spring's HttpStatus along with a
 * separate code and message string. It calls super() with no message, so getMessage returns null
 * and the details are reachable only through the getters. Because the setters let a handler change
 * all three fields after construction, values read from a caught instance reflect any such
 * changes.
 */
package com.ce.android.base.app.util;

import org.springframework.http.HttpStatus;

public class IncentivioRestClientException extends RuntimeException {

    /**
     * Fixed, so Java serialization uses this value instead of deriving one from the class shape.
     */
    private static final long serialVersionUID = -6341758672937361432L;

    private HttpStatus httpStatusCode;
    private String incentivioCode;
    private String incentivioMessage;

    public IncentivioRestClientException(HttpStatus httpStatusCode,
            String incentivioCode, String incentivioMessage) {
        super();
        this.httpStatusCode = httpStatusCode;
        this.incentivioCode = incentivioCode;
        this.incentivioMessage = incentivioMessage;
    }

    public HttpStatus getHttpStatusCode() {
        return this.httpStatusCode;
    }

    public void setHttpStatusCode(HttpStatus httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getIncentivioCode() {
        return this.incentivioCode;
    }

    public void setIncentivioCode(String incentivioCode) {
        this.incentivioCode = incentivioCode;
    }

    public String getIncentivioMessage() {
        return this.incentivioMessage;
    }

    public void setIncentivioMessage(String incentivioMessage) {
        this.incentivioMessage = incentivioMessage;
    }
}
