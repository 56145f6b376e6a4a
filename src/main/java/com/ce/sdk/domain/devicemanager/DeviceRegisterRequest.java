/*
 * Carries a device's unique id and type for a device registration call. Jackson serializes it to
 * JSON through its getters, and it passes between components as a Parcel. The only constructor
 * takes the type before the id, and writeToParcel writes them in that same order, so
 * readFromParcel can hand the two strings straight back to it.
 */
package com.ce.sdk.domain.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * POJO class for Register Device
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceRegisterRequest implements Parcelable {

    private String deviceUniqueId;

    private String deviceType;

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(final String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(final String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "DeviceRegisterRequest deviceType::" + deviceType + ", deviceUniqueId::"
                + deviceUniqueId + " ]";
    }

    /**
     * The argument order is type, then id, the reverse of the field declarations; a caller who
     * swaps them stores the type as the unique id.
     */
    public DeviceRegisterRequest(final String deviceType, final String deviceUniqueId) {
        this.deviceType = deviceType;
        this.deviceUniqueId = deviceUniqueId;
    }

    /**
     * Reads deviceType first because writeToParcel writes it first; reading in field-declaration
     * order instead would swap the two values.
     */
    private static DeviceRegisterRequest readFromParcel(final Parcel parcel) {
        final String deviceType = parcel.readString();
        final String deviceUniqueId = parcel.readString();
        return new DeviceRegisterRequest(deviceType, deviceUniqueId);
    }

    public static final Parcelable.Creator<DeviceRegisterRequest> CREATOR = new Parcelable.Creator<DeviceRegisterRequest>() {
        @Override
        public DeviceRegisterRequest createFromParcel(final Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public DeviceRegisterRequest[] newArray(final int size) {
            return new DeviceRegisterRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(deviceType);
        dest.writeString(deviceUniqueId);
    }

}
