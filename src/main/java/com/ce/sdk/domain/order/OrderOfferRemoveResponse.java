/*
 * Holds the status string returned after removing an offer, as a Jackson-bound type that also
 * travels as a Parcelable with that single value.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveResponse implements Parcelable {
    private String status;

    protected OrderOfferRemoveResponse(Parcel in) {
        status = in.readString();
    }

    public static final Creator<OrderOfferRemoveResponse> CREATOR = new Creator<OrderOfferRemoveResponse>() {
        @Override
        public OrderOfferRemoveResponse createFromParcel(Parcel in) {
            return new OrderOfferRemoveResponse(in);
        }

        @Override
        public OrderOfferRemoveResponse[] newArray(int size) {
            return new OrderOfferRemoveResponse[size];
        }
    };

    /**
     * Both constructors are protected, so code outside this package that is not a subclass cannot
     * call new directly and gets instances from CREATOR instead.
     */
    protected OrderOfferRemoveResponse() {
    }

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
