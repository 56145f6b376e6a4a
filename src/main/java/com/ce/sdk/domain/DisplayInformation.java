/*
 * Holds the title and the short and long descriptions the server sends for display, mapped from
 * JSON with unknown fields ignored and passed between components as a Parcelable. The three
 * strings are written and read back in one fixed order: title, short description, long
 * description.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInformation implements Parcelable {

    private String title;
    private String shortDescription;
    private String longDescription;

    public DisplayInformation() {
    }

    /**
     * The order has to match writeToParcel, since a parcel stores values by position only.
     */
    protected DisplayInformation(Parcel in) {
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
    }

    /**
     * Required by the Parcelable contract; the platform finds this field by name when it unparcels
     * the object.
     */
    public static final Parcelable.Creator<DisplayInformation> CREATOR = new Parcelable.Creator<DisplayInformation>() {
        @Override
        public DisplayInformation createFromParcel(Parcel in) {
            return new DisplayInformation(in);
        }

        @Override
        public DisplayInformation[] newArray(int size) {
            return new DisplayInformation[size];
        }
    };
}
