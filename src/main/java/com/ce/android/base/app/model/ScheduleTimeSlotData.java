/*
 * Bundles the time-slot choices for one scheduled date, including whether an ASAP option exists,
 * so they can be passed through Android's Parcel mechanism. writeToParcel and both readers handle
 * the seven fields in the same fixed order, and that shared order is what lets an instance be
 * rebuilt on the other side.
 */
package com.ce.android.base.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.TimeSlot;

import java.util.ArrayList;

public class ScheduleTimeSlotData implements Parcelable {

    private String date;
    private ArrayList<TimeSlot> timeSlots;
    private boolean isAsapAvailable;
    private String delayMessage;
    private int defaultSelectedPosition;
    private ArrayList<String> validDateKeySet;

    private String defaultSelectedDate;
    /**
     * Only date, timeSlots, validDateKeySet and the ASAP flag are set here; delayMessage and
     * defaultSelectedDate stay null and defaultSelectedPosition stays 0 until their setters run.
     */
    public ScheduleTimeSlotData(String date, ArrayList<TimeSlot> timeSlots, ArrayList<String> validDateKeySet, boolean isAsapAvailable) {
        super();
        this.date = date;
        this.timeSlots = timeSlots;
        this.isAsapAvailable = isAsapAvailable;
        this.validDateKeySet = validDateKeySet;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is also seen by this
     * object.
     */
    public ArrayList<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(ArrayList<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public boolean isAsapAvailable() {
        return isAsapAvailable;
    }

    public void setAsapAvailable(boolean asapAvailable) {
        isAsapAvailable = asapAvailable;
    }

    public String getDelayMessage() {
        return delayMessage;
    }

    public void setDelayMessage(String delayMessage) {
        this.delayMessage = delayMessage;
    }

    public int getDefaultSelectedPosition() {
        return defaultSelectedPosition;
    }

    public void setDefaultSelectedPosition(int defaultSelectedPosition) {
        this.defaultSelectedPosition = defaultSelectedPosition;
    }

    public ArrayList<String> getValidDateKeySet() {
        return validDateKeySet;
    }

    public void setValidDateKeySet(ArrayList<String> validDateKeySet) {
        this.validDateKeySet = validDateKeySet;
    }

    public String getDefaultSelectedDate() {
        return defaultSelectedDate;
    }

    public void setDefaultSelectedDate(String defaultSelectedDate) {
        this.defaultSelectedDate = defaultSelectedDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must match the reads in the Parcel constructor and in readFromParcel
        // exactly, because Parcel data carries no field names; adding or reordering a field on one
        // side only shifts every later value.
        dest.writeString(date);
        dest.writeTypedList(timeSlots);
        // The boolean is written as one byte, 1 for true and 0 for false, and the readers treat
        // any nonzero byte as true.
        dest.writeByte((byte) (isAsapAvailable ? 1 : 0));
        dest.writeString(delayMessage);
        dest.writeInt(defaultSelectedPosition);
        dest.writeStringList(validDateKeySet);
        dest.writeString(defaultSelectedDate);
    }

    // this is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Creator<ScheduleTimeSlotData> CREATOR = new Creator<ScheduleTimeSlotData>() {
        public ScheduleTimeSlotData createFromParcel(Parcel in) {
            return new ScheduleTimeSlotData(in);
        }

        public ScheduleTimeSlotData[] newArray(int size) {
            return new ScheduleTimeSlotData[size];
        }
    };

    // constructor that takes a Parcel and gives you an object populated with its values
    protected ScheduleTimeSlotData(Parcel in) {
        date = in.readString();
        // TimeSlot.CREATOR rebuilds each element, matching the writeTypedList call used when
        // writing.
        timeSlots = in.createTypedArrayList(TimeSlot.CREATOR);
        isAsapAvailable = in.readByte() != 0;
        delayMessage = in.readString();
        defaultSelectedPosition = in.readInt();
        validDateKeySet = in.createStringArrayList();
        defaultSelectedDate = in.readString();
    }
    /**
     * Overwrites every field of an existing instance from the Parcel in the same order as the
     * Parcel constructor, so the two must be changed together.
     */
    public void readFromParcel(Parcel in) {
        date = in.readString();
        timeSlots = in.createTypedArrayList(TimeSlot.CREATOR);
        isAsapAvailable = in.readByte() != 0;
        delayMessage = in.readString();
        defaultSelectedPosition = in.readInt();
        validDateKeySet = in.createStringArrayList();
        defaultSelectedDate = in.readString();
    }
}
