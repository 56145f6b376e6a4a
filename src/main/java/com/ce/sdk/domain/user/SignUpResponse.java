/*
 * Holds a single verified flag from a JSON response and ignores every other key.
 */
package com.ce.sdk.domain.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpResponse implements Serializable {

    private boolean verified;

    public SignUpResponse() {
    }

    /**
     * Jackson binds the JSON key verified here. If the key is absent, the flag keeps the default
     * false.
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

}
