/*
 * Holds one integer status code, either mapped from JSON or built directly. It travels by Java
 * serialization.
 */
package com.ce.sdk.domain.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsResponse implements Serializable {

    private int statusCode;

    public UpdateUserDetailsResponse() {
    }

    /**
     * Builds an instance in code. When Jackson maps JSON that lacks the key, statusCode stays 0.
     */
    public UpdateUserDetailsResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
