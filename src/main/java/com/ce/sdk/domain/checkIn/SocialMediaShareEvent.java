/*
 * Describes one share: the id of the shared content and the name of the social network. It is
 * nested in ShareMessageRequest and carried in JSON or a Parcel. writeToParcel writes the two
 * strings, and readFromParcel, called from the CREATOR, reads them back in the same order.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialMediaShareEvent implements Parcelable {

    /**
     * Starts as an empty string. An object built by the no-argument constructor, as Jackson builds
     * it, therefore returns "" rather than null when the JSON lacks this key. The two-argument
     * constructor and the setter can still store null.
     */
    private String sharedContentId = "";

    private String socialMediaName = "";

    public String getSharedContentId() {
        return sharedContentId;
    }

    public void setSharedContentId(final String sharedContentId) {
        this.sharedContentId = sharedContentId;
    }

    public String getSocialMediaName() {
        return socialMediaName;
    }

    public void setSocialMediaName(final String socialMediaName) {
        this.socialMediaName = socialMediaName;
    }

    public SocialMediaShareEvent() {
    }

    public SocialMediaShareEvent(final String sharedContentId, final String socialMediaName) {
        this.sharedContentId = sharedContentId;
        this.socialMediaName = socialMediaName;
    }

    /**
     * The order must mirror writeToParcel: content id first, then the network name.
     */
    private static SocialMediaShareEvent readFromParcel(final Parcel parcel) {
        final String sharedContentId = parcel.readString();
        final String socialMediaName = parcel.readString();
        return new SocialMediaShareEvent(sharedContentId, socialMediaName);
    }

    public static final Parcelable.Creator<SocialMediaShareEvent> CREATOR = new Parcelable.Creator<SocialMediaShareEvent>() {
        @Override
        public SocialMediaShareEvent createFromParcel(final Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public SocialMediaShareEvent[] newArray(final int size) {
            return new SocialMediaShareEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(sharedContentId);
        dest.writeString(socialMediaName);
    }

}
