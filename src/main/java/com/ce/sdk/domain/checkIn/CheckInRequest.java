/*
 * Holds the user id, check-in code and coordinates sent for a check-in, and moves them between
 * Jackson JSON and Android Parcels. Jackson fills it through the no-argument constructor and the
 * setters, and skips unknown keys. It maps the user id to the key "userid" and the longitude to
 * "longtitue". For Parcels, writeToParcel writes the four strings in a fixed order, and the
 * CREATOR rebuilds the object through readFromParcel, which must read them back in that same
 * order.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * POJO class for checkIn
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInRequest extends Request implements Parcelable {

    private String userId;

    private String checkInCode;

    /**
     * The annotation sets the JSON key to the all-lowercase "userid", so the Java name userId does
     * not appear in the JSON.
     */
    @JsonProperty("userid")
    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getCheckInCode() {
        return checkInCode;
    }

    public void setCheckInCode(final String checkInCode) {
        this.checkInCode = checkInCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(final String longtitue) {
        this.longitude = longtitue;
    }

    private String latitude;

    /**
     * Jackson treats this field, its getter and its setter as one property and uses the key
     * "longtitue" for it; getLongitude and setLongitude keep the Java name.
     */
    @JsonProperty("longtitue")
    private String longitude;

    @Override
    public String toString() {
        return "CheckInRequest [userId=" + userId + ", checkInCode=" + checkInCode + ", latitude=" + latitude
                + ", longtitue=" + longitude + "]";
    }

    public CheckInRequest() {
    }

    public CheckInRequest(final String userId, final String checkInCode, final String latitude,
            final String longtitude) {
        this.userId = userId;
        this.checkInCode = checkInCode;
        this.latitude = latitude;
        this.longitude = longtitude;
    }

    public static final Parcelable.Creator<CheckInRequest> CREATOR = new Parcelable.Creator<CheckInRequest>() {
        @Override
        public CheckInRequest createFromParcel(final Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public CheckInRequest[] newArray(final int size) {
            return new CheckInRequest[size];
        }
    };

    /**
     * Reads the strings by position only. Swapping two reads here without swapping the matching
     * writes in writeToParcel would silently exchange values, for example latitude and longitude.
     */
    protected static CheckInRequest readFromParcel(final Parcel parcel) {
        final String userId = parcel.readString();
        final String checkInCode = parcel.readString();
        final String latitude = parcel.readString();
        final String longitude = parcel.readString();
        return new CheckInRequest(userId, checkInCode, latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(userId);
        dest.writeString(checkInCode);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

}
