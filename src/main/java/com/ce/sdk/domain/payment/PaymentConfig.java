package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.OrderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentConfig implements Parcelable {

	private OrderType orderType;
	private List<PaymentMode> paymentModes;

	public PaymentConfig() {
	}

	protected PaymentConfig(Parcel in) {
		String orderTypeName = in.readString();
		orderType = orderTypeName == null ? null : OrderType.valueOf(orderTypeName);
		List<String> paymentModesNames = in.createStringArrayList();
		if (paymentModesNames != null) {
			paymentModes = new ArrayList<>(paymentModesNames.size());
			for (String value : paymentModesNames) {
				paymentModes.add(value == null ? null : PaymentMode.valueOf(value));
			}
		}
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public List<PaymentMode> getPaymentModes() {
		return paymentModes;
	}

	public void setPaymentModes(List<PaymentMode> paymentModes) {
		this.paymentModes = paymentModes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderType == null ? null : orderType.name());
		List<String> paymentModesNames = null;
		if (paymentModes != null) {
			paymentModesNames = new ArrayList<>(paymentModes.size());
			for (PaymentMode value : paymentModes) {
				paymentModesNames.add(value == null ? null : value.name());
			}
		}
		dest.writeStringList(paymentModesNames);
	}

	public static final Creator<PaymentConfig> CREATOR = new Creator<PaymentConfig>() {
		@Override
		public PaymentConfig createFromParcel(Parcel in) {
			return new PaymentConfig(in);
		}

		@Override
		public PaymentConfig[] newArray(int size) {
			return new PaymentConfig[size];
		}
	};
}
