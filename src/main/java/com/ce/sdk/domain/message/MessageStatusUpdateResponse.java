/*
 * Carries a single integer status code. It can be bound from JSON, where unknown properties are
 * ignored, and passed between Android components as a Parcelable. The parcel holds just that one
 * int: writeToParcel writes it, and the Parcel constructor reads it back through CREATOR.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStatusUpdateResponse implements Parcelable {
    public static final Creator<MessageStatusUpdateResponse> CREATOR = new Creator<MessageStatusUpdateResponse>() {
        public MessageStatusUpdateResponse createFromParcel(Parcel in) {
            return new MessageStatusUpdateResponse(in);
        }

        public MessageStatusUpdateResponse[] newArray(int size) {
            return new MessageStatusUpdateResponse[size];
        }
    };
    private int statusCode;

    public MessageStatusUpdateResponse() {
    }

    public MessageStatusUpdateResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Reads the same single int that writeToParcel writes, so any field added later must be
     * written and read at the same position.
     */
    protected MessageStatusUpdateResponse(Parcel in) {
        statusCode = in.readInt();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.statusCode);
    }
}
