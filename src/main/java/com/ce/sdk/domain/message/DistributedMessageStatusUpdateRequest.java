/*
 * Pairs a distributed message id with a status string for a status change. Jackson maps it to and
 * from JSON, and it is a Parcelable for passing between components. The two-argument constructor
 * sets both fields at once, while the no-argument constructor and the setters serve Jackson. The
 * Parcel layout is the id and then the status.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageStatusUpdateRequest implements Parcelable {

    private String distributedMessageId;
    private String status;

    public DistributedMessageStatusUpdateRequest() {
    }

    public DistributedMessageStatusUpdateRequest(String distributedMessageId, String status) {
        this.distributedMessageId = distributedMessageId;
        this.status = status;
    }

    /**
     * Reads the id and then the status, as writeToParcel writes them. Both values are strings, so
     * swapping these lines would silently swap the values rather than fail.
     */
    protected DistributedMessageStatusUpdateRequest(Parcel in) {
        distributedMessageId = in.readString();
        status = in.readString();
    }

    public String getDistributedMessageId() {
        return distributedMessageId;
    }

    public void setDistributedMessageId(String distributedMessageId) {
        this.distributedMessageId = distributedMessageId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so this returns zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageId);
        dest.writeString(status);
    }

    /**
     * Android looks up this static CREATOR by name when it unparcels; newArray only allocates and
     * leaves every slot null.
     */
    public static final Parcelable.Creator<DistributedMessageStatusUpdateRequest> CREATOR = new Parcelable.Creator<DistributedMessageStatusUpdateRequest>() {
        @Override
        public DistributedMessageStatusUpdateRequest createFromParcel(Parcel in) {
            return new DistributedMessageStatusUpdateRequest(in);
        }

        @Override
        public DistributedMessageStatusUpdateRequest[] newArray(int size) {
            return new DistributedMessageStatusUpdateRequest[size];
        }
    };
}
