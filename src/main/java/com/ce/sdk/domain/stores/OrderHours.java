/*
 * Describes ordering hours for one day: a day string, start and end times, and a nested list of
 * TimeSlot entries. Jackson fills it, ignoring unknown properties, and it is parcelled as three
 * strings followed by a typed TimeSlot list. The TimeSlot list is written through TimeSlot's own
 * writeToParcel and rebuilt through TimeSlot.CREATOR, so changing TimeSlot's layout changes this
 * one too.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHours implements Parcelable {

    private String dayOfWeek;
    private String startTime;
    private String endTime;
    /**
     * May be null when the JSON has no slots, and it stays null after a parcel round trip.
     */
    private List<TimeSlot> timeSlots;

    public OrderHours() { }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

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

    public List<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(List<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(dayOfWeek);
        out.writeString(startTime);
        out.writeString(endTime);
        // writeTypedList writes each TimeSlot through its writeToParcel and marks a null list so
        // that createTypedArrayList returns null for it.
        out.writeTypedList(timeSlots);
    }

    protected OrderHours(Parcel in) {
        dayOfWeek = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // Must come after the three strings and use TimeSlot.CREATOR so it matches the typed list
        // written last in writeToParcel.
        timeSlots = in.createTypedArrayList(TimeSlot.CREATOR);
    }

    public static final Parcelable.Creator<OrderHours> CREATOR = new Parcelable.Creator<OrderHours>() {
        @Override
        public OrderHours createFromParcel(Parcel in) {
            return new OrderHours(in);
        }

        @Override
        public OrderHours[] newArray(int size) {
            return new OrderHours[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out timeSlots, so two instances that differ only in their slots print the same.
        return "OrderHours [dayOfWeek:" + dayOfWeek + ", startTime:" + startTime + ", endTime:" + endTime + "]";
    }
}
