/*
 * Holds an app id, an SDK compatibility value and a message as three strings. These are filled by
 * Jackson with unknown keys ignored, by the three-argument constructor or from a Parcel.
 * writeToParcel and the Parcel constructor share one order: appId, sdkCompatibility, message.
 * Because all three are strings, a mismatch would not fail; it would silently put values in the
 * wrong fields.
 */
package com.ce.sdk.domain.appcompatibility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCompatibilityResponse implements Parcelable {

    private String appId;
    private String sdkCompatibility;
    private String message;

    public AppCompatibilityResponse() {
    }

    public AppCompatibilityResponse(String appId, String sdkCompatibility, String message) {
        this.appId = appId;
        this.sdkCompatibility = sdkCompatibility;
        this.message = message;
    }

    public AppCompatibilityResponse(Parcel in) {
        this.appId = in.readString();
        this.sdkCompatibility = in.readString();
        this.message = in.readString();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSdkCompatibility() {
        return sdkCompatibility;
    }

    public void setCompatibility(String sdkCompatibility) {
        this.sdkCompatibility = sdkCompatibility;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(sdkCompatibility);
        dest.writeString(message);
    }

    /**
     * Lets Android rebuild instances through the public Parcel constructor; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<AppCompatibilityResponse> CREATOR = new Parcelable.Creator<AppCompatibilityResponse>() {
        @Override
        public AppCompatibilityResponse createFromParcel(Parcel source) {
            return new AppCompatibilityResponse(source);
        }

        @Override
        public AppCompatibilityResponse[] newArray(int size) {
            return new AppCompatibilityResponse[size];
        }
    };

    @Override
    public String toString() {
        // Null fields print as the text null, for example AppCompatibilityResponse [appId::a,
        // sdkCompatibility::null, message::null].
        return "AppCompatibilityResponse [appId::" + appId + ", sdkCompatibility::" + sdkCompatibility + ", message::" + message + "]";
    }
}
