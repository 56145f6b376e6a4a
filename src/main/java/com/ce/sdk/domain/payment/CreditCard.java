package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCard implements Parcelable {

	private String paymentInstrumentId;
	private String paymentType;
	private String cardType;
	private String nickname;
	private String lastFour;
	private int expirationMonth;
	private int expirationYear;
	private String image;
	private boolean isDefault;
	private String paymentToken;
	private String tokenType;
	private String zipCode;
	private String locationId;

	public CreditCard() {
	}

	protected CreditCard(Parcel in) {
		paymentInstrumentId = in.readString();
		paymentType = in.readString();
		cardType = in.readString();
		nickname = in.readString();
		lastFour = in.readString();
		expirationMonth = in.readInt();
		expirationYear = in.readInt();
		image = in.readString();
		isDefault = in.readByte() != 0;
		paymentToken = in.readString();
		tokenType = in.readString();
		zipCode = in.readString();
		locationId = in.readString();
	}

	public String getPaymentInstrumentId() {
		return paymentInstrumentId;
	}

	public void setPaymentInstrumentId(String paymentInstrumentId) {
		this.paymentInstrumentId = paymentInstrumentId;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLastFour() {
		return lastFour;
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}

	public int getExpirationMonth() {
		return expirationMonth;
	}

	public void setExpirationMonth(int expirationMonth) {
		this.expirationMonth = expirationMonth;
	}

	public int getExpirationYear() {
		return expirationYear;
	}

	public void setExpirationYear(int expirationYear) {
		this.expirationYear = expirationYear;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public void setPaymentToken(String paymentToken) {
		this.paymentToken = paymentToken;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(paymentInstrumentId);
		dest.writeString(paymentType);
		dest.writeString(cardType);
		dest.writeString(nickname);
		dest.writeString(lastFour);
		dest.writeInt(expirationMonth);
		dest.writeInt(expirationYear);
		dest.writeString(image);
		dest.writeByte((byte) (isDefault ? 1 : 0));
		dest.writeString(paymentToken);
		dest.writeString(tokenType);
		dest.writeString(zipCode);
		dest.writeString(locationId);
	}

	public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard(in);
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
