/*
 * Holds one time window as a start-time string and an end-time string, both kept exactly as given.
 * It is parcelled as start then end, and OrderHours embeds it through CREATOR when it writes and
 * reads its typed list of slots.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSlot implements Parcelable {

    private String startTime;
    private String endTime;

    public TimeSlot() { }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(startTime);
        out.writeString(endTime);
    }

    /**
     * Reads startTime before endTime to match writeToParcel. A mismatch would swap the window's
     * bounds without error.
     */
    protected TimeSlot(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
    }

    /**
     * OrderHours passes this to createTypedArrayList to rebuild its slot list.
     */
    public static final Parcelable.Creator<TimeSlot> CREATOR = new Parcelable.Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };

}
