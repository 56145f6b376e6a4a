/*
 * Holds contact details for a customer: an id, first and last name, email and phone, all strings.
 * Jackson maps it from JSON, and as a Parcelable it is nested inside Order through
 * writeParcelable. The Parcel constructor must read the five strings in the same order
 * writeToParcel writes them, because nothing in the stream says which string is which. Swapping
 * two reads would not fail; the values would just land in the wrong fields.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer implements Parcelable {

    private String customerId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public Customer() {
    }

    /**
     * Any field that was written as null comes back as null, so missing details stay missing after
     * the round trip.
     */
    protected Customer(Parcel in) {
        customerId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means appending it here and at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
    }

    /**
     * Order's Parcel constructor reaches this CREATOR through readParcelable, using Customer's
     * class loader and the class name written ahead of the data.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
