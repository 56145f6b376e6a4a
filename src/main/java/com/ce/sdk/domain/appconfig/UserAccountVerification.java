/*
 * Carries a single method string read from JSON, ignoring unknown keys, and passes it through a
 * Parcel as one string.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAccountVerification implements Parcelable {

    private String method;

    protected UserAccountVerification(Parcel in) {
        this.method = in.readString();
    }

    public static final Parcelable.Creator<UserAccountVerification> CREATOR = new Parcelable.Creator<UserAccountVerification>() {
        @Override
        public UserAccountVerification createFromParcel(Parcel source) {
            return new UserAccountVerification(source);
        }

        @Override
        public UserAccountVerification[] newArray(int size) {
            return new UserAccountVerification[size];
        }
    };

    public UserAccountVerification() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This string is the only value written. writeString and readString both accept null, so
        // an unset method is still null after a round trip.
        dest.writeString(this.method);
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

}
