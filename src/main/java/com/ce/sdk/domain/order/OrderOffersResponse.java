/*
 * Groups the offers returned for an order into two lists, applicableOffers and itemRequiredOffers,
 * bound from JSON by Jackson and parcelled as two typed lists of OrderOffer.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffersResponse implements Parcelable {
    private List<OrderOffer> applicableOffers;
    private List<OrderOffer> itemRequiredOffers;

    public OrderOffersResponse() {

    }

    /**
     * Reads the two lists in the order they are written and rebuilds each element through
     * OrderOffer.CREATOR. A list written as null comes back null rather than empty.
     */
    protected OrderOffersResponse(Parcel in) {
        applicableOffers = in.createTypedArrayList(OrderOffer.CREATOR);
        itemRequiredOffers = in.createTypedArrayList(OrderOffer.CREATOR);
    }

    public static final Creator<OrderOffersResponse> CREATOR = new Creator<OrderOffersResponse>() {
        @Override
        public OrderOffersResponse createFromParcel(Parcel in) {
            return new OrderOffersResponse(in);
        }

        @Override
        public OrderOffersResponse[] newArray(int size) {
            return new OrderOffersResponse[size];
        }
    };

    public List<OrderOffer> getApplicableOffers() {
        return applicableOffers;
    }

    public void setApplicableOffers(List<OrderOffer> applicableOffers) {
        this.applicableOffers = applicableOffers;
    }

    public List<OrderOffer> getItemRequiredOffers() {
        return itemRequiredOffers;
    }

    public void setItemRequiredOffers(List<OrderOffer> itemRequiredOffers) {
        this.itemRequiredOffers = itemRequiredOffers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList flattens each OrderOffer with its own writeToParcel, so this layout
        // depends on OrderOffer's write and read staying in step.
        dest.writeTypedList(applicableOffers);
        dest.writeTypedList(itemRequiredOffers);

    }
}
