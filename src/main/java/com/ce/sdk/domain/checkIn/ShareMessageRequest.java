/*
 * Holds the user id, the share event and the coordinates reported when a user shares content, both
 * for JSON through Jackson and for Android Parcels. Jackson uses the no-argument constructor with
 * the setters and writes longitude under the key "longtitue". Unlike CheckInRequest, the user id
 * key "userid" comes from the getter name. writeToParcel emits the user id, event, latitude and
 * longitude in that order. readFromParcel, reached through the CREATOR, reads them in the same
 * order and passes them to the four-argument constructor.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * POJO class for ShareMessageRequest.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareMessageRequest extends Request implements Parcelable {

    private String userid;

    private SocialMediaShareEvent socialMediaShareEvent;

    private String latitude;

    /**
     * Sets the JSON key for the whole property, so the getter and setter below use "longtitue" as
     * well.
     */
    @JsonProperty("longtitue")
    private String longitude;

    public String getUserid() {
        return userid;
    }

    public void setUserid(final String userid) {
        this.userid = userid;
    }

    public SocialMediaShareEvent getSocialMediaShareEvent() {
        return socialMediaShareEvent;
    }

    public void setSocialMediaShareEvent(final SocialMediaShareEvent socialMediaShareEvent) {
        this.socialMediaShareEvent = socialMediaShareEvent;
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

    @Override
    public String toString() {
        return "CheckInRequest [userid=" + userid + ", socialMediaShareEvent=" + socialMediaShareEvent + ", latitude="
                + latitude + ", longitude=" + longitude + "]";
    }

    public ShareMessageRequest() {
    }

    public ShareMessageRequest(final String userid, final SocialMediaShareEvent socialMediaShareEvent,
            final String latitude, final String longtitude) {
        this.userid = userid;
        this.socialMediaShareEvent = socialMediaShareEvent;
        this.latitude = latitude;
        this.longitude = longtitude;
    }

    private static ShareMessageRequest readFromParcel(final Parcel parcel) {
        final String userid = parcel.readString();
        // readValue reads the type tag written by writeValue; for a Parcelable it uses this class
        // loader to find SocialMediaShareEvent's CREATOR. A null event written by writeValue comes
        // back as null, so the cast needs no check.
        final SocialMediaShareEvent socialMediaShareEvent = (SocialMediaShareEvent) parcel.readValue(SocialMediaShareEvent.class
                .getClassLoader());
        final String latitude = parcel.readString();
        final String longitude = parcel.readString();
        final ShareMessageRequest CheckInRequest = new ShareMessageRequest(userid, socialMediaShareEvent, latitude,
                longitude);
        return CheckInRequest;
    }

    public static final Parcelable.Creator<ShareMessageRequest> CREATOR = new Parcelable.Creator<ShareMessageRequest>() {
        @Override
        public ShareMessageRequest createFromParcel(final Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public ShareMessageRequest[] newArray(final int size) {
            return new ShareMessageRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(userid);
        // writeValue frames the event with its type and class name rather than writing its two
        // strings bare, which lets the event be null and lets readValue rebuild it.
        dest.writeValue(socialMediaShareEvent);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

}
