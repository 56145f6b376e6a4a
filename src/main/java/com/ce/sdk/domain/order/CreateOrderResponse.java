/*
 * Wraps the single order id returned when an order is created. Jackson can fill it through the
 * no-argument constructor and setter, and it passes between components as a Parcel holding just
 * that one string.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrderResponse implements Parcelable {
    private String orderId;

    public CreateOrderResponse() {
        // empty constructor
    }

    /**
     * Reads the one string that writeToParcel writes. A null id survives the round trip as null.
     */
    protected CreateOrderResponse(Parcel in) {
        orderId = in.readString();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
    }

    public static final Parcelable.Creator<CreateOrderResponse> CREATOR
            = new Parcelable.Creator<CreateOrderResponse>() {
        @Override
        public CreateOrderResponse createFromParcel(Parcel in) {
            return new CreateOrderResponse(in);
        }

        @Override
        public CreateOrderResponse[] newArray(int size) {
            return new CreateOrderResponse[size];
        }
    };
}
