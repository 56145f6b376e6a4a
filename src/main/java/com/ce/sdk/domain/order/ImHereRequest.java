/*
 * Holds a user id and an order id for Jackson to map. Unlike the other order types, it is neither
 * Parcelable nor Serializable, so it cannot be put into a Parcel or a Bundle as it is.
 */
package com.ce.sdk.domain.order;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImHereRequest {

    private String userId;
    private String orderId;

    public ImHereRequest() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
