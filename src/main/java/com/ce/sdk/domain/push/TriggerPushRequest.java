package com.ce.sdk.domain.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggerPushRequest implements Parcelable {

    private String deviceId;
    private String deviceType;
    private String message;

    public TriggerPushRequest() {
    }

    protected TriggerPushRequest(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readString();
        message = in.readString();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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
        dest.writeString(deviceId);
        dest.writeString(deviceType);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<TriggerPushRequest> CREATOR = new Parcelable.Creator<TriggerPushRequest>() {
        @Override
        public TriggerPushRequest createFromParcel(Parcel in) {
            return new TriggerPushRequest(in);
        }

        @Override
        public TriggerPushRequest[] newArray(int size) {
            return new TriggerPushRequest[size];
        }
    };
}
