package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InitPaymentResponse implements Parcelable {

	private Map<String, String> attributes;
	private List<PaymentConfig> paymentConfigs;

	public InitPaymentResponse() {
	}

	protected InitPaymentResponse(Parcel in) {
		int attributesSize = in.readInt();
		if (attributesSize >= 0) {
			attributes = new HashMap<>(attributesSize);
			for (int index = 0; index < attributesSize; index++) {
				attributes.put(in.readString(), in.readString());
			}
		}
		paymentConfigs = in.createTypedArrayList(PaymentConfig.CREATOR);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public List<PaymentConfig> getPaymentConfigs() {
		return paymentConfigs;
	}

	public void setPaymentConfigs(List<PaymentConfig> paymentConfigs) {
		this.paymentConfigs = paymentConfigs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (attributes == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(attributes.size());
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				dest.writeString(entry.getKey());
				dest.writeString(entry.getValue());
			}
		}
		dest.writeTypedList(paymentConfigs);
	}

	public static final Creator<InitPaymentResponse> CREATOR = new Creator<InitPaymentResponse>() {
		@Override
		public InitPaymentResponse createFromParcel(Parcel in) {
			return new InitPaymentResponse(in);
		}

		@Override
		public InitPaymentResponse[] newArray(int size) {
			return new InitPaymentResponse[size];
		}
	};
}
