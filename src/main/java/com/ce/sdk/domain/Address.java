/*
 * Carries one postal address with coordinates between the JSON layer and Android components.
 * Jackson fills it through the no-argument constructor and setters, and Parcelable lets it travel
 * in intents and bundles. writeToParcel and the Parcel constructor handle the fourteen fields in
 * the same order, twelve strings and then latitude and longitude, and that order has to stay
 * matched for each value to come back in its own field.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the mapping, so replies with extra fields
 * still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Parcelable {

    private String addressId;
    private String addressAlias;
    private String street1;
    private String street2;
    private String aptSuite;
    /**
     * These street fields sit beside street1 and street2; each is kept on its own, and nothing
     * copies values between the two pairs.
     */
    private String streetAddress1;
    private String streetAddress2;
    private String city;
    private String state;
    private String region;
    private String country;
    private String postalCode;
    /**
     * Primitive doubles start at 0.0, so an address whose JSON has no coordinates reads as 0.0,
     * 0.0 instead of null.
     */
    private double lat;
    private double lon;

    /**
     * Used by Jackson and by callers who build an address by hand; every string starts null and
     * both coordinates start at 0.0.
     */
    public Address() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; a parcel keeps no field names,
     * so a mismatch would shift values into the wrong fields. Null strings come back as null.
     */
    protected Address(Parcel in) {
        addressId = in.readString();
        addressAlias = in.readString();
        street1 = in.readString();
        street2 = in.readString();
        aptSuite = in.readString();
        streetAddress1 = in.readString();
        streetAddress2 = in.readString();
        city = in.readString();
        state = in.readString();
        region = in.readString();
        country = in.readString();
        postalCode = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddressAlias() {
        return addressAlias;
    }

    public void setAddressAlias(String addressAlias) {
        this.addressAlias = addressAlias;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twelve strings first and then the two doubles; a new field has to be added at the
     * same position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressId);
        dest.writeString(addressAlias);
        dest.writeString(street1);
        dest.writeString(street2);
        dest.writeString(aptSuite);
        dest.writeString(streetAddress1);
        dest.writeString(streetAddress2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(region);
        dest.writeString(country);
        dest.writeString(postalCode);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    /**
     * Android looks up this public static field by name to rebuild addresses from a parcel;
     * newArray creates arrays of the requested size.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
