/*
 * Holds the minimum and maximum order value as doubles, plus a list of DisplayInfo messages.
 * Jackson fills it, ignoring unknown properties. It is parcelled as the two doubles followed by a
 * typed list that is written and rebuilt through DisplayInfo's own Parcelable methods.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderValueLimits implements Parcelable {
	
	/**
	 * Both limits default to 0.0 when absent from the JSON. Nothing here checks that the minimum
	 * is at most the maximum.
	 */
	private double minOrderValue;
	private double maxOrderValue;
	private List<DisplayInfo> displayMessage;
	
	public OrderValueLimits() {}
	
	/**
	 * Reads min then max then the list, matching writeToParcel. Swapping the two readDouble calls
	 * would silently invert the limits.
	 */
	protected OrderValueLimits(Parcel in) {
		super();
		this.minOrderValue = in.readDouble();
		this.maxOrderValue = in.readDouble();
		this.displayMessage = in.createTypedArrayList(DisplayInfo.CREATOR);
		
	}

	/**
	 * @return the minOrderValue
	 */
	public double getMinOrderValue() {
		return minOrderValue;
	}

	/**
	 * @param minOrderValue the minOrderValue to set
	 */
	public void setMinOrderValue(double minOrderValue) {
		this.minOrderValue = minOrderValue;
	}

	/**
	 * @return the maxOrderValue
	 */
	public double getMaxOrderValue() {
		return maxOrderValue;
	}

	/**
	 * @param maxOrderValue the maxOrderValue to set
	 */
	public void setMaxOrderValue(double maxOrderValue) {
		this.maxOrderValue = maxOrderValue;
	}

	/**
	 * @return the displayMessage
	 */
	public List<DisplayInfo> getDisplayMessage() {
		return displayMessage;
	}

	/**
	 * @param displayMessage the displayMessage to set
	 */
	public void setDisplayMessage(List<DisplayInfo> displayMessage) {
		this.displayMessage = displayMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeDouble(minOrderValue);
		out.writeDouble(maxOrderValue);
		// A null list is marked in the parcel and comes back as null from createTypedArrayList,
		// rather than as an empty list.
		out.writeTypedList(displayMessage);
	}
	
	/**
	 * createFromParcel delegates to the protected Parcel constructor.
	 */
	public static final Creator<OrderValueLimits> CREATOR = 
			new Creator<OrderValueLimits>() {
		public OrderValueLimits createFromParcel(Parcel in) {
			return new OrderValueLimits(in);
		};
		
		public OrderValueLimits[] newArray(int size) {
			return new OrderValueLimits[size];
		};

	};
}
