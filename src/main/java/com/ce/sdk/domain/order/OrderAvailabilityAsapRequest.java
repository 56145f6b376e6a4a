/*
 * Carries an order id, an order type and an address; Jackson fills it from JSON while skipping
 * unknown fields, and Android can pass it between components in a Parcel.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityAsapRequest implements Parcelable {

    private String orderId;
    private String orderType;
    private Address address;

    public OrderAvailabilityAsapRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (orderId, orderType, address), so
     * changing the order on either side alone would swap values. The Address class loader lets the
     * nested Parcelable be rebuilt.
     */
    protected OrderAvailabilityAsapRequest(Parcel in) {
        orderId = in.readString();
        orderType = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(orderType);
        // The flags are passed through to the nested address.
        dest.writeParcelable(address, flags);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<OrderAvailabilityAsapRequest> CREATOR = new Creator<OrderAvailabilityAsapRequest>() {
        @Override
        public OrderAvailabilityAsapRequest createFromParcel(Parcel in) {
            return new OrderAvailabilityAsapRequest(in);
        }

        @Override
        public OrderAvailabilityAsapRequest[] newArray(int size) {
            return new OrderAvailabilityAsapRequest[size];
        }
    };
}
