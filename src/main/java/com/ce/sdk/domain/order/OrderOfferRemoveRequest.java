/*
 * Names the offer to remove from an order by its offerId, bound from JSON through Jackson and
 * passed between Android components as a Parcelable.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveRequest implements Parcelable {

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    private String offerId;


    /**
     * Reads back the one string that writeToParcel writes. The public no-argument constructor
     * below leaves offerId null until setOfferId is called.
     */
    protected OrderOfferRemoveRequest(Parcel in) {
        this.offerId = in.readString();
    }

    public static final Creator<OrderOfferRemoveRequest> CREATOR = new Creator<OrderOfferRemoveRequest>() {
        @Override
        public OrderOfferRemoveRequest createFromParcel(Parcel in) {
            return new OrderOfferRemoveRequest(in);
        }

        @Override
        public OrderOfferRemoveRequest[] newArray(int size) {
            return new OrderOfferRemoveRequest[size];
        }
    };

    public OrderOfferRemoveRequest() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.offerId);
    }
}
