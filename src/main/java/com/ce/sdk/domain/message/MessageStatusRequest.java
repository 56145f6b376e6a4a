/*
 * Wraps a single status string. Jackson maps it to and from JSON, it can be passed as a
 * Parcelable, and its Parcel form is just that one string.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStatusRequest implements Parcelable {

    private String status;

    public MessageStatusRequest() {
    }

    /**
     * Reads back the one string that writeToParcel wrote; a null status round-trips as null.
     */
    protected MessageStatusRequest(Parcel in) {
        status = in.readString();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances from a Parcel; newArray only
     * allocates the array.
     */
    public static final Parcelable.Creator<MessageStatusRequest> CREATOR = new Parcelable.Creator<MessageStatusRequest>() {
        @Override
        public MessageStatusRequest createFromParcel(Parcel in) {
            return new MessageStatusRequest(in);
        }

        @Override
        public MessageStatusRequest[] newArray(int size) {
            return new MessageStatusRequest[size];
        }
    };
}
