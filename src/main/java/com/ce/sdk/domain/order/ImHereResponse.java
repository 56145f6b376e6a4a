/*
 * Wraps a single message string from a response and passes it through a Parcel as that one string.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImHereResponse implements Parcelable {
    /**
     * Set through setMessage or by Jackson; the class annotation makes Jackson ignore unknown JSON
     * properties.
     */
    private String message;

    public ImHereResponse() {

    }

    /**
     * Mirrors writeToParcel exactly. A new field must be added to both in the same position.
     */
    protected ImHereResponse(Parcel in) {
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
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

    public static final Parcelable.Creator<ImHereResponse> CREATOR
            = new Parcelable.Creator<ImHereResponse>() {
        @Override
        public ImHereResponse createFromParcel(Parcel in) {
            return new ImHereResponse(in);
        }

        @Override
        public ImHereResponse[] newArray(int size) {
            return new ImHereResponse[size];
        }
    };
}
