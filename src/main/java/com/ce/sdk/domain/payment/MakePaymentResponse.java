package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePaymentResponse implements Parcelable {

	private OrderStatus orderStatus;
	private String orderNumber;
	private String orderFulfillTime;
	private String trackingUrl;

	public MakePaymentResponse() {
	}

	protected MakePaymentResponse(Parcel in) {
		String orderStatusName = in.readString();
		orderStatus = orderStatusName == null ? null : OrderStatus.valueOf(orderStatusName);
		orderNumber = in.readString();
		orderFulfillTime = in.readString();
		trackingUrl = in.readString();
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderFulfillTime() {
		return orderFulfillTime;
	}

	public void setOrderFulfillTime(String orderFulfillTime) {
		this.orderFulfillTime = orderFulfillTime;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderStatus == null ? null : orderStatus.name());
		dest.writeString(orderNumber);
		dest.writeString(orderFulfillTime);
		dest.writeString(trackingUrl);
	}

	public static final Creator<MakePaymentResponse> CREATOR = new Creator<MakePaymentResponse>() {
		@Override
		public MakePaymentResponse createFromParcel(Parcel in) {
			return new MakePaymentResponse(in);
		}

		@Override
		public MakePaymentResponse[] newArray(int size) {
			return new MakePaymentResponse[size];
		}
	};
}
