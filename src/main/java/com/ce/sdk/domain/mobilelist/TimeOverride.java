/*
 * Carries a start time and an end time as two ints. Jackson reads them from data, and the object
 * moves between Android components as a Parcelable.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TimeOverride implements Parcelable{
	/**
	 * There is no range or order check: both fields default to 0, and endTime may be set below
	 * startTime.
	 */
	private int startTime;
	private int endTime;

	public TimeOverride(){

	}

	/**
	 * Reads startTime and then endTime, the same order writeToParcel writes them. Swapping either
	 * side would swap the two values.
	 */
	protected TimeOverride(Parcel in) {
		this.startTime = in.readInt();
		this.endTime = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(startTime);
		dest.writeInt(endTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TimeOverride> CREATOR = new Creator<TimeOverride>() {
		@Override
		public TimeOverride createFromParcel(Parcel in) {
			return new TimeOverride(in);
		}

		@Override
		public TimeOverride[] newArray(int size) {
			return new TimeOverride[size];
		}
	};
	
	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

}
