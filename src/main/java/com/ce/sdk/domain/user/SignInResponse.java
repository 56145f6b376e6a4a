/*
 * A fieldless Serializable type; Jackson maps any JSON object onto an empty instance.
 */
package com.ce.sdk.domain.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInResponse implements Serializable {


    public SignInResponse() {
    }

}
