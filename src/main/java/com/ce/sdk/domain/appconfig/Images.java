/*
 * Four image-related string settings (logo, background, default group image and map pin), read
 * from JSON by Jackson and carried as a Parcelable. writeToParcel, readFromParcel and the Parcel
 * constructor all handle the strings in the order logo, bgImage, defaultGroupImage, mapPin.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Images implements Parcelable {
    public static final Creator<Images> CREATOR = new Creator<Images>() {
        @Override
        public Images createFromParcel(Parcel source) {
            return new Images(source);
        }

        @Override
        public Images[] newArray(int size) {
            return new Images[size];
        }
    };
    private String logo;
    private String bgImage;
    private String defaultGroupImage;
    private String mapPin;

    public Images() {
    }

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBgImage() {
		return bgImage;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public String getDefaultGroupImage() {
		return defaultGroupImage;
	}

	public void setDefaultGroupImage(String defaultGroupImage) {
		this.defaultGroupImage = defaultGroupImage;
	}

	public String getMapPin() {
		return mapPin;
	}

	public void setMapPin(String mapPin) {
		this.mapPin = mapPin;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings are written by position with no names, and a null field is carried as null and
		// read back as null. Swapping two lines here without changing both readers would silently
		// exchange values such as logo and bgImage.
		dest.writeString(this.logo);
		dest.writeString(this.bgImage);
		dest.writeString(this.defaultGroupImage);
		dest.writeString(this.mapPin);
	}

	/**
	 * Refills an existing instance from a parcel. It repeats the constructor's read order and must
	 * change along with it.
	 */
	public void readFromParcel(Parcel source) {
		this.logo = source.readString();
		this.bgImage = source.readString();
		this.defaultGroupImage = source.readString();
		this.mapPin = source.readString();
	}

	protected Images(Parcel in) {
		this.logo = in.readString();
		this.bgImage = in.readString();
		this.defaultGroupImage = in.readString();
		this.mapPin = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
