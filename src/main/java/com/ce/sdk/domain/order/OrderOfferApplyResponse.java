/*
 * Wraps the status string returned after applying an offer, readable from JSON through Jackson and
 * passable between Android components as a Parcelable holding that single value.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored, so a response carrying more than status still binds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyResponse implements Parcelable {

    private String status;

    public OrderOfferApplyResponse() {

    }

    /**
     * Reads the single string that writeToParcel writes, and a null status round-trips as null.
     */
    protected OrderOfferApplyResponse(Parcel in) {
        status = in.readString();
    }

    public static final Creator<OrderOfferApplyResponse> CREATOR = new Creator<OrderOfferApplyResponse>() {
        @Override
        public OrderOfferApplyResponse createFromParcel(Parcel in) {
            return new OrderOfferApplyResponse(in);
        }

        @Override
        public OrderOfferApplyResponse[] newArray(int size) {
            return new OrderOfferApplyResponse[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
    }
}
