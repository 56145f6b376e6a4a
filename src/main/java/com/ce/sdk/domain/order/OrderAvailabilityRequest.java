/*
 * Collects the inputs for an order availability query: a preset order id, an order id, an Address
 * and a selected day as a string. Any of them may be left null, and the class does not check which
 * combination is filled. Parcel data is the two ids, then the address as a nested Parcelable, then
 * the day.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Order Availability request with all parameters
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityRequest implements Parcelable {
	private String presetOrderId;
	private String orderId;
	private Address address;
	/**
	 * Kept as a plain string; no date format is parsed or checked here.
	 */
	private String selectedDay;

	public OrderAvailabilityRequest() {

	}

	/**
	 * Private, so outside code can rebuild instances from a Parcel only through CREATOR. The read
	 * order must match writeToParcel field for field.
	 */
	private OrderAvailabilityRequest(Parcel in) {
		presetOrderId = in.readString();
		orderId = in.readString();
		address = in.readParcelable(Address.class.getClassLoader());
		selectedDay = in.readString();
	}

	@Override
    public int describeContents() {
        return 0;
    }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(presetOrderId);
	    dest.writeString(orderId);
	    dest.writeParcelable(address, flags);
	    dest.writeString(selectedDay);
    }

	public String getPresetOrderId() {
		return presetOrderId;
	}

	public void setPresetOrderId(String presetOrderId) {
		this.presetOrderId = presetOrderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getSelectedDay() {
		return selectedDay;
	}

	public void setSelectedDay(String selectedDay) {
		this.selectedDay = selectedDay;
	}
	
	public static final Parcelable.Creator<OrderAvailabilityRequest> CREATOR = new Parcelable.Creator<OrderAvailabilityRequest>() {

        @Override
        public OrderAvailabilityRequest createFromParcel(Parcel in) {
            return new OrderAvailabilityRequest(in);
        }

        @Override
        public OrderAvailabilityRequest[] newArray(int size) {
            return new OrderAvailabilityRequest[size];
        }
    };
}
