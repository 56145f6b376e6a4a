/*
 * Holds an id and a list of delivery addresses. Jackson fills it through the no-argument
 * constructor and ignores unknown keys, and Android components can pass it as a Parcelable.
 * writeToParcel and the private Parcel constructor must agree on the order: id first, then the
 * typed list.
 */
package com.ce.sdk.domain.addresses;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressListResponse implements Parcelable{

    private String id;
    private List<Address> deliveryAddressList;

    public AddressListResponse(){

    }

    private AddressListResponse(Parcel in) {
        id = in.readString();
        // createTypedArrayList rebuilds each element with Address.CREATOR and returns null when a
        // null list was written.
        deliveryAddressList = in.createTypedArrayList(Address.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeTypedList(deliveryAddressList);
    }

    public static final Parcelable.Creator<AddressListResponse> CREATOR = new Parcelable.Creator<AddressListResponse>() {
        public AddressListResponse createFromParcel(Parcel source) {
            return new AddressListResponse(source);
        }

        public AddressListResponse[] newArray(int size) {
            return new AddressListResponse[size];
        }
    };

    public List<Address> getDeliveryAddressList() {
        return deliveryAddressList;
    }

    public void setDeliveryAddressList(List<Address> deliveryAddressList) {
        this.deliveryAddressList = deliveryAddressList;
    }

}
