/*
 * Carries a distributed message id and a language code. Jackson maps it to and from JSON, and it
 * is also a Parcelable so it can be passed between Android components. The Parcel form is the two
 * strings, id first, and the Parcel constructor must read them in that same order.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageRequest implements Parcelable {

    private String distributedMessageID;
    private String languageCode;

    /**
     * Jackson uses this constructor first and then fills the fields through the setters.
     */
    public DistributedMessageRequest() {
    }

    public DistributedMessageRequest(String distributedMessageID, String languageCode) {
        this.distributedMessageID = distributedMessageID;
        this.languageCode = languageCode;
    }

    /**
     * Reads in the order writeToParcel writes; a null string written there reads back as null.
     */
    protected DistributedMessageRequest(Parcel in) {
        distributedMessageID = in.readString();
        languageCode = in.readString();
    }

    public String getDistributedMessageID() {
        return distributedMessageID;
    }

    public void setDistributedMessageID(String distributedMessageID) {
        this.distributedMessageID = distributedMessageID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageID);
        dest.writeString(languageCode);
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds the object from a Parcel;
     * newArray only allocates an array whose slots are null.
     */
    public static final Parcelable.Creator<DistributedMessageRequest> CREATOR = new Parcelable.Creator<DistributedMessageRequest>() {
        @Override
        public DistributedMessageRequest createFromParcel(Parcel in) {
            return new DistributedMessageRequest(in);
        }

        @Override
        public DistributedMessageRequest[] newArray(int size) {
            return new DistributedMessageRequest[size];
        }
    };
}
