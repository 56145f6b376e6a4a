/*
 * Gathers editable profile data: name, email, phone number, date of birth, gender, language and
 * acquisition strings, a profile image URL, an extended-attribute string map and an Address.
 * Jackson binds it through the accessors and ignores unknown keys. Parceling writes nine strings,
 * then the map, then the Address. Its field order differs from SignUpRequest's, because
 * phoneNumber is the fourth string here, so the two parcels are not interchangeable.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsRequest implements Parcelable {

    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String dateOfBirth;
    private String gender;
    /**
     * Jackson uses this field's exact spelling, baseLanguagePrefrerence, as the JSON key.
     */
    private String baseLanguagePrefrerence;
    private String howAcquired;
    private String userProfileImageUrl;
    private HashMap<String, String> extendedAttributes;
    private Address address;

    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters.
     */
    public UpdateUserDetailsRequest() {
    }

    /**
     * Reads the nine strings in the order writeToParcel writes them, with userProfileImageUrl
     * last, and then the map and the Address.
     */
    protected UpdateUserDetailsRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        dateOfBirth = in.readString();
        gender = in.readString();
        baseLanguagePrefrerence = in.readString();
        howAcquired = in.readString();
        userProfileImageUrl = in.readString();
        // The raw HashMap from readHashMap is assigned unchecked. A map written as null comes back
        // null, and non-string entries would keep their written types.
        extendedAttributes = in.readHashMap(String.class.getClassLoader());
        // writeParcelable stores the class name first, so a null address reads back as null here.
        address = in.readParcelable(Address.class.getClassLoader());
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBaseLanguagePrefrerence() {
        return baseLanguagePrefrerence;
    }

    public void setBaseLanguagePrefrerence(String baseLanguagePrefrerence) {
        this.baseLanguagePrefrerence = baseLanguagePrefrerence;
    }

    public String getHowAcquired() {
        return howAcquired;
    }

    public void setHowAcquired(String howAcquired) {
        this.howAcquired = howAcquired;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public HashMap<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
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

    /**
     * Any change to this sequence must be repeated in the Parcel constructor, because reads are
     * positional. For example, moving userProfileImageUrl first would place the first-name string
     * in the image URL field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeString(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(baseLanguagePrefrerence);
        dest.writeString(howAcquired);
        dest.writeString(userProfileImageUrl);
        // writeMap encodes a null map as a -1 count, so it round-trips to null.
        dest.writeMap(extendedAttributes);
        // Passes the caller's flags on to the Address unchanged.
        dest.writeParcelable(address, flags);
    }

    public static final Parcelable.Creator<UpdateUserDetailsRequest> CREATOR = new Parcelable.Creator<UpdateUserDetailsRequest>() {
        @Override
        public UpdateUserDetailsRequest createFromParcel(Parcel in) {
            return new UpdateUserDetailsRequest(in);
        }

        @Override
        public UpdateUserDetailsRequest[] newArray(int size) {
            return new UpdateUserDetailsRequest[size];
        }
    };
}
