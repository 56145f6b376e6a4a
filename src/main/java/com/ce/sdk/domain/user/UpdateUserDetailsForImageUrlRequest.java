/*
 * Pairs an attribute name with a value, both strings. Jackson binds the pair from JSON, and the
 * Parcelable methods copy them in attribute-then-value order.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsForImageUrlRequest implements Parcelable {

    private String attribute;
    private String value;

    public UpdateUserDetailsForImageUrlRequest() {
    }

    /**
     * Reads attribute before value because writeToParcel writes them in that order. Swapping
     * either side silently exchanges the two strings.
     */
    protected UpdateUserDetailsForImageUrlRequest(Parcel in) {
        attribute = in.readString();
        value = in.readString();
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nulls are allowed: writeString writes a null marker, and readString returns null for it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attribute);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<UpdateUserDetailsForImageUrlRequest> CREATOR = new Parcelable.Creator<UpdateUserDetailsForImageUrlRequest>() {
        @Override
        public UpdateUserDetailsForImageUrlRequest createFromParcel(Parcel in) {
            return new UpdateUserDetailsForImageUrlRequest(in);
        }

        @Override
        public UpdateUserDetailsForImageUrlRequest[] newArray(int size) {
            return new UpdateUserDetailsForImageUrlRequest[size];
        }
    };
}
