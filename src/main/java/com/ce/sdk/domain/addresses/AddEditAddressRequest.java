/*
 * Carries a client id, a list of addresses and an id taken from the first address; Jackson fills
 * it and Android can pass it as a Parcelable. The parcel writer and the private Parcel constructor
 * must keep one order: id, clientId, then the typed address list.
 */
package com.ce.sdk.domain.addresses;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddEditAddressRequest implements Parcelable{

    /**
     * Set only by the constructors; setAddresses does not recompute it when the list changes.
     */
    private String id;
    private String clientId;
    private List<Address> addresses;

    public AddEditAddressRequest() {
    }

    public AddEditAddressRequest(String clientId, List<Address> addresses) {
        this.clientId = clientId;
        this.addresses = addresses;

        // A null or empty list gives id ""; otherwise, for example, addresses [A with id "a1", B]
        // give id "a1".
        if(addresses!=null && !addresses.isEmpty()){
            this.id = addresses.get(0).getAddressId();
        }else
            this.id = "";
    }

    private AddEditAddressRequest(Parcel in) {
        id = in.readString();
        clientId = in.readString();
        // Reads back in write order; a list written as null is rebuilt as null, and each element
        // is rebuilt through Address.CREATOR.
        addresses = in.createTypedArrayList(Address.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(clientId);
        dest.writeTypedList(addresses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AddEditAddressRequest> CREATOR = new Parcelable.Creator<AddEditAddressRequest>() {
        public AddEditAddressRequest createFromParcel(Parcel source) {
            return new AddEditAddressRequest(source);
        }

        public AddEditAddressRequest[] newArray(int size) {
            return new AddEditAddressRequest[size];
        }
    };

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }
}
