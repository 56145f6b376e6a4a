/*
 * Gathers sign-up data: name, email, language and acquisition strings, gender, date of birth,
 * password, referral code, a string map of extended attributes, a phone number and an Address.
 * Jackson binds it from or to JSON through the getters and setters. The Parcel constructor and
 * writeToParcel must keep the same twelve-field order. The map goes through Parcel's generic map
 * encoding, and the Address is written through writeParcelable.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpRequest implements Parcelable {

    private String firstName;
    private String lastName;
    private String email;
    /**
     * Jackson takes the JSON key baseLanguagePrefrerence, spelled exactly this way, from the
     * getter and setter names.
     */
    private String baseLanguagePrefrerence;
    private String howAcquired;
    private String gender;
    private String dateOfBirth;
    private String password;
    private String referralCode;
    /**
     * Declared as HashMap, so both Jackson and readHashMap produce a HashMap of free-form string
     * pairs.
     */
    private HashMap<String, String> extendedAttributes;
    private String phoneNumber;
    private Address address;

    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters.
     */
    public SignUpRequest() {
    }

    /**
     * Sets ten fields and leaves phoneNumber and address null. Callers that need those two must
     * set them through their setters afterwards.
     */
    public SignUpRequest(String firstName, String lastName, String email, String baseLanguagePrefrerence, String howAcquired, String gender, String dateOfBirth, String password, String referralCode, HashMap<String, String> extendedAttributes) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.baseLanguagePrefrerence = baseLanguagePrefrerence;
        this.howAcquired = howAcquired;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.password = password;
        this.referralCode = referralCode;
        this.extendedAttributes = extendedAttributes;
    }

    /**
     * Reads the nine strings, then the map, then the phone number, then the address. This matches
     * writeToParcel exactly, since Parcel reads are purely positional.
     */
    protected SignUpRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        baseLanguagePrefrerence = in.readString();
        howAcquired = in.readString();
        gender = in.readString();
        dateOfBirth = in.readString();
        password = in.readString();
        referralCode = in.readString();
        // readHashMap returns a raw HashMap, assigned here unchecked. A map written as null (a -1
        // count) reads back as null. The entries keep whatever types writeMap recorded, which are
        // strings when the map was filled through the typed setter.
        extendedAttributes = in.readHashMap(String.class.getClassLoader());
        phoneNumber = in.readString();
        // writeParcelable records the class name before the content. A null address writes a null
        // name and reads back here as null.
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public HashMap<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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
     * The write order must mirror the Parcel constructor. For example, moving phoneNumber before
     * the map would make readHashMap start at the phone string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(baseLanguagePrefrerence);
        dest.writeString(howAcquired);
        dest.writeString(gender);
        dest.writeString(dateOfBirth);
        dest.writeString(password);
        dest.writeString(referralCode);
        // A null map is written as a -1 count, so it round-trips as null.
        dest.writeMap(extendedAttributes);
        dest.writeString(phoneNumber);
        // Forwards the caller's flags unchanged to the Address's own writeToParcel.
        dest.writeParcelable(address, flags);
    }

    public static final Parcelable.Creator<SignUpRequest> CREATOR = new Parcelable.Creator<SignUpRequest>() {
        @Override
        public SignUpRequest createFromParcel(Parcel in) {
            return new SignUpRequest(in);
        }

        @Override
        public SignUpRequest[] newArray(int size) {
            return new SignUpRequest[size];
        }
    };
}
