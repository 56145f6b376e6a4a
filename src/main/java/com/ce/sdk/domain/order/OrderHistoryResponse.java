/*
 * Holds one page of order history, a list of Order objects plus Paging, filled from JSON by
 * Jackson with unknown properties ignored and passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * This class represents the data from the Order History request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHistoryResponse implements Parcelable {

    private List<Order> orders;
    private Paging paging;

    public OrderHistoryResponse() {}

    protected OrderHistoryResponse(Parcel in) {
        // Reads orders, then paging, mirroring writeToParcel; swapping either side would misread
        // the parcel. A null list written by writeTypedList comes back as null.
        orders = in.createTypedArrayList(Order.CREATOR);
        paging = in.readParcelable(Paging.class.getClassLoader());
    }

    /**
     * This field represents the orders
     *
     * @return list of orders
     */
    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    /**
     * This field represents the paging
     *
     * @return paging
     */
    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    /**
     * Parcel rebuilds instances through this CREATOR, which hands each parcel to the protected
     * constructor.
     */
    public static final Creator<OrderHistoryResponse> CREATOR = new Creator<OrderHistoryResponse>() {
        @Override
        public OrderHistoryResponse createFromParcel(Parcel in) {
            return new OrderHistoryResponse(in);
        }

        @Override
        public OrderHistoryResponse[] newArray(int size) {
            return new OrderHistoryResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor: orders first, then paging.
        dest.writeTypedList(orders);
        dest.writeParcelable(paging, flags);
    }
}
