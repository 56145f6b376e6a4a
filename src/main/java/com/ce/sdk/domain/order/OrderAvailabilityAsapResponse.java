/*
 * Reports whether an as-soon-as-possible order is available, for which order type, and a duration
 * stored as an int. Parcel data is a flag byte, then the order type string, then the duration, and
 * the Parcel constructor reads them back in that order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * Order Availability for ASAP
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityAsapResponse implements Parcelable {
	private boolean asapAvailable;
	private String orderType;
	/**
	 * The duration has no unit stated in this class; the setter and the Parcel code copy it
	 * unchanged.
	 */
	private int asapDuration;

	public OrderAvailabilityAsapResponse() {

	}

	protected OrderAvailabilityAsapResponse(Parcel in) {
		// The flag is a byte because writeToParcel stores 1 or 0. Any non-zero value reads back as
		// true.
		asapAvailable = in.readByte() != 0;
		orderType = in.readString();
		asapDuration = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (asapAvailable ? 1 : 0));
		dest.writeString(orderType);
		dest.writeInt(asapDuration);
	}

	public boolean isAsapAvailable() {
		return asapAvailable;
	}

	public void setAsapAvailable(boolean asapAvailable) {
		this.asapAvailable = asapAvailable;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public int getAsapDuration() {
		return asapDuration;
	}

	public void setAsapDuration(int asapDuration) {
		this.asapDuration = asapDuration;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<OrderAvailabilityAsapResponse> CREATOR = new Parcelable.Creator<OrderAvailabilityAsapResponse>() {

        @Override
        public OrderAvailabilityAsapResponse createFromParcel(Parcel in) {
            return new OrderAvailabilityAsapResponse(in);
        }

        @Override
        public OrderAvailabilityAsapResponse[] newArray(int size) {
            return new OrderAvailabilityAsapResponse[size];
        }
    };
}
