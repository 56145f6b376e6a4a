/*
 * A field-less Serializable type. Jackson maps any JSON object to it and discards every property.
 */
package com.ce.sdk.domain.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResponse implements Serializable {


    public MessageResponse() {
    }

}
