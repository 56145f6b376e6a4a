/*
 * Fieldless Serializable type; Jackson maps any JSON object onto it and ignores every property.
 */
package com.ce.sdk.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {


    public Message() {
    }

}
