/*
 * Holds the result of an access-code check: a status code and whether the code was verified.
 * Jackson fills it through the no-argument constructor and setters, and skips any JSON fields it
 * does not know.
 */
package com.ce.sdk.domain.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyAccessCodeResponse implements Serializable {

    private int statusCode;
    private boolean verified;

    public VerifyAccessCodeResponse() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

}
