/*
 * Holds a single email string, settable by constructor or setter. It is Serializable rather than
 * Parcelable, so it goes into a Bundle through Java serialization.
 */
package com.ce.sdk.domain.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPasswordResetRequest implements Serializable {

    private String email;

    public RequestPasswordResetRequest() {
    }

    public RequestPasswordResetRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
