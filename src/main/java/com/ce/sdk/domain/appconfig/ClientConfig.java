/*
 * Carries two nested settings groups, an Sms object with three switches and a
 * UserAccountVerification object. Jackson fills it from JSON through the public no-argument
 * constructor and setters, skipping unknown properties instead of failing. It is passed between
 * Android components as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel
 * must all touch the fields in the same order, because a Parcel is read back by position with no
 * field names.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientConfig implements Parcelable {

    /**
     * Android unparcels through this static field, and createFromParcel delegates to the Parcel
     * constructor, so any change to the write order must be mirrored there.
     */
    public static final Creator<ClientConfig> CREATOR = new Creator<ClientConfig>() {
        @Override
        public ClientConfig createFromParcel(Parcel source) {
            return new ClientConfig(source);
        }

        @Override
        public ClientConfig[] newArray(int size) {
            return new ClientConfig[size];
        }
    };
    private Sms sms;
    private UserAccountVerification userAccountVerification;

    public ClientConfig() {
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the nested object's class name before its data, or a null
		// marker, so a null sms or userAccountVerification comes back as null.
		dest.writeParcelable(this.sms, flags);
		dest.writeParcelable(this.userAccountVerification, flags);
	}

	/**
	 * Refills an existing instance from the same layout the Parcel constructor reads, so both must
	 * stay in step with writeToParcel.
	 */
	public void readFromParcel(Parcel source) {
		// The class loader given here is used to find the nested type's CREATOR when reading back.
		this.sms = source.readParcelable(Sms.class.getClassLoader());
		this.userAccountVerification = source.readParcelable(UserAccountVerification.class.getClassLoader());
	}

	protected ClientConfig(Parcel in) {
		this.sms = in.readParcelable(Sms.class.getClassLoader());
		this.userAccountVerification = in.readParcelable(UserAccountVerification.class.getClassLoader());
	}

	public Sms getSms() {
		return sms;
	}

	public void setSms(Sms sms) {
		this.sms = sms;
	}

	public UserAccountVerification getUserAccountVerification() {
		return userAccountVerification;
	}

	public void setUserAccountVerification(UserAccountVerification userAccountVerification) {
		this.userAccountVerification = userAccountVerification;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Sms implements Parcelable {
        public static final Creator<Sms> CREATOR = new Creator<Sms>() {
            @Override
            public Sms createFromParcel(Parcel source) {
                return new Sms(source);
            }

            @Override
            public Sms[] newArray(int size) {
                return new Sms[size];
            }
        };
        private boolean enabled;
	    private boolean enabledMarketing;
	    private boolean enabledOrdering;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

	    public boolean isEnabledMarketing() {
		    return enabledMarketing;
	    }

	    public void setEnabledMarketing(boolean enabledMarketing) {
		    this.enabledMarketing = enabledMarketing;
	    }

	    public boolean isEnabledOrdering() {
		    return enabledOrdering;
	    }

	    public void setEnabledOrdering(boolean enabledOrdering) {
		    this.enabledOrdering = enabledOrdering;
	    }

	    @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each flag becomes one byte, 1 for true and 0 for false, and the reader treats any
            // nonzero byte as true. For example, enabled=true, enabledMarketing=false,
            // enabledOrdering=true is written as 1, 0, 1.
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
	        dest.writeByte(this.enabledMarketing ? (byte) 1 : (byte) 0);
	        dest.writeByte(this.enabledOrdering ? (byte) 1 : (byte) 0);
        }

        public void readFromParcel(Parcel source) {
            this.enabled = source.readByte() != 0;
	        this.enabledMarketing = source.readByte() != 0;
	        this.enabledOrdering = source.readByte() != 0;
        }

        public Sms() {
        }

        protected Sms(Parcel in) {
            this.enabled = in.readByte() != 0;
	        this.enabledMarketing = in.readByte() != 0;
	        this.enabledOrdering = in.readByte() != 0;
        }

		@Override
		public int describeContents() {
			return 0;
		}
	}
}
