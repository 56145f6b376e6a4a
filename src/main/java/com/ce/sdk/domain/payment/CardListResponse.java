package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardListResponse implements Parcelable {

	private List<CreditCard> paymentInstruments;

	public CardListResponse() {
	}

	protected CardListResponse(Parcel in) {
		paymentInstruments = in.createTypedArrayList(CreditCard.CREATOR);
	}

	public List<CreditCard> getPaymentInstruments() {
		return paymentInstruments;
	}

	public void setPaymentInstruments(List<CreditCard> paymentInstruments) {
		this.paymentInstruments = paymentInstruments;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(paymentInstruments);
	}

	public static final Creator<CardListResponse> CREATOR = new Creator<CardListResponse>() {
		@Override
		public CardListResponse createFromParcel(Parcel in) {
			return new CardListResponse(in);
		}

		@Override
		public CardListResponse[] newArray(int size) {
			return new CardListResponse[size];
		}
	};
}
