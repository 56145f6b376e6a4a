/*
 * Represents a time string with a validity flag, bound from JSON with unknown properties ignored
 * and passed through Parcels. The flag is a Boolean object, so it has three states: true, false
 * and null.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSlot implements Parcelable{

    private String time;

    private Boolean valid;

    public TimeSlot() {
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        // writeValue records a type tag with the value, which lets null round-trip; readValue then
        // returns a Boolean or null for the cast.
        dest.writeValue(this.valid);
    }

    /**
     * Refills an existing instance in the same order that writeToParcel writes and the Parcel
     * constructor reads.
     */
    public void readFromParcel(Parcel source) {
        this.time = source.readString();
        this.valid = (Boolean) source.readValue(Boolean.class.getClassLoader());
    }

    protected TimeSlot(Parcel in) {
        this.time = in.readString();
        this.valid = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<TimeSlot> CREATOR = new Parcelable.Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel source) {
            return new TimeSlot(source);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };
}
