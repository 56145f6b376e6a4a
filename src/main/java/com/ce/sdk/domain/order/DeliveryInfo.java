/*
 * Carries the delivery details for an order, an Address and free-text instructions. They move
 * through a Parcel with the address first and the instructions second.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryInfo implements Parcelable {
    private Address deliveryAddress;
    private String deliveryInstructions;

    public DeliveryInfo() {

    }

    protected DeliveryInfo(Parcel in) {
        // Uses Address's own class loader so its Parcelable code can rebuild it. A null address
        // written by writeParcelable comes back as null.
        deliveryAddress = in.readParcelable(Address.class.getClassLoader());
        deliveryInstructions = in.readString();
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on so that Address can use them in its own writeToParcel.
        dest.writeParcelable(deliveryAddress, flags);
        dest.writeString(deliveryInstructions);
    }

    public static final Parcelable.Creator<DeliveryInfo> CREATOR
            = new Parcelable.Creator<DeliveryInfo>() {
        @Override
        public DeliveryInfo createFromParcel(Parcel in) {
            return new DeliveryInfo(in);
        }

        @Override
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };
}
