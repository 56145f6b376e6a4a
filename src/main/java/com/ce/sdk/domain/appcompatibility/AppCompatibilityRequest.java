/*
 * Carries a platform name and an SDK version string, built by Jackson, by the two-argument
 * constructor or from a Parcel. Parcelling writes platform and then sdkVersion, and the Parcel
 * constructor reads them back in that order. Both are strings, so swapping either side would not
 * fail but would mix the two values up. toString prints both.
 */
package com.ce.sdk.domain.appcompatibility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCompatibilityRequest implements Parcelable {

    private String platform;
    private String sdkVersion;

    public AppCompatibilityRequest(){}

    public AppCompatibilityRequest(String platform, String sdkVersion) {
        this.platform = platform;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Must read platform before sdkVersion to match writeToParcel; a null written by writeString
     * comes back as null.
     */
    public AppCompatibilityRequest(Parcel in) {
        this.platform = in.readString();
        this.sdkVersion = in.readString();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(sdkVersion);
    }

    public static final Parcelable.Creator<AppCompatibilityRequest> CREATOR = new Parcelable.Creator<AppCompatibilityRequest>() {
        @Override
        public AppCompatibilityRequest createFromParcel(Parcel source) {
            return new AppCompatibilityRequest(source);
        }

        @Override
        public AppCompatibilityRequest[] newArray(int size) {
            return new AppCompatibilityRequest[size];
        }
    };

    @Override
    public String toString() {
        // For example, platform "p" and version "v" print as AppCompatibilityRequest [platform::p,
        // sdkVersion::v]; a null field prints as the text null.
        return "AppCompatibilityRequest [platform::" + platform + ", sdkVersion::" + sdkVersion + "]";
    }
}
