/*
 * reCAPTCHA settings made of an active flag, a key id string and a nested RecaptchaEnabledFor
 * object. They are read from JSON by Jackson and carried as a Parcelable, with the Parcel
 * constructor reading in writeToParcel's order.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recaptcha implements Parcelable {
    public static final Creator<Recaptcha> CREATOR = new Creator<Recaptcha>() {
        @Override
        public Recaptcha createFromParcel(Parcel source) {
            return new Recaptcha(source);
        }

        @Override
        public Recaptcha[] newArray(int size) {
            return new Recaptcha[size];
        }
    };
    private boolean isActive;
    private String keyId;
    private RecaptchaEnabledFor enableFor;

    protected Recaptcha(Parcel in) {
        this.isActive = in.readByte() != 0;
        this.keyId = in.readString();
        this.enableFor = in.readParcelable(RecaptchaEnabledFor.class.getClassLoader());
    }

    public Recaptcha() {
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unlike the int-encoded switches in GiftCard and CustomCatalog, this flag is one byte
		// with 1 for true, and the reader treats any nonzero byte as true.
		dest.writeByte((byte) (this.isActive ? 1 : 0));
		dest.writeString(this.keyId);
		// The nested object is written with its class name, so a null enableFor reads back as
		// null.
		dest.writeParcelable(this.enableFor, flags);
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public RecaptchaEnabledFor getEnableFor() {
		return enableFor;
	}

	public void setEnableFor(RecaptchaEnabledFor enableFor) {
		this.enableFor = enableFor;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
