package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePaymentRequest implements Parcelable {

	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private int amount;
	private int gratuity;
	private String sourceType;
	private String orderNote;
	private String deliveryInstructions;
	private OrderOptionInfo orderOptionInfo;
	private PaymentMode paymentMode;
	private PaymentType paymentType;
	private String paymentToken;
	private String cardType;
	private int expirationYear;
	private int expirationMonth;
	private String paymentMethodType;
	private String zipCode;
	private String tableNumber;
	private Map<String, String> additionalAttributes;
	private boolean isOneTimeTransaction;

	public MakePaymentRequest() {
	}

	protected MakePaymentRequest(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		phone = in.readString();
		amount = in.readInt();
		gratuity = in.readInt();
		sourceType = in.readString();
		orderNote = in.readString();
		deliveryInstructions = in.readString();
		orderOptionInfo = in.readParcelable(OrderOptionInfo.class.getClassLoader());
		String paymentModeName = in.readString();
		paymentMode = paymentModeName == null ? null : PaymentMode.valueOf(paymentModeName);
		String paymentTypeName = in.readString();
		paymentType = paymentTypeName == null ? null : PaymentType.valueOf(paymentTypeName);
		paymentToken = in.readString();
		cardType = in.readString();
		expirationYear = in.readInt();
		expirationMonth = in.readInt();
		paymentMethodType = in.readString();
		zipCode = in.readString();
		tableNumber = in.readString();
		int additionalAttributesSize = in.readInt();
		if (additionalAttributesSize >= 0) {
			additionalAttributes = new HashMap<>(additionalAttributesSize);
			for (int index = 0; index < additionalAttributesSize; index++) {
				additionalAttributes.put(in.readString(), in.readString());
			}
		}
		isOneTimeTransaction = in.readByte() != 0;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getGratuity() {
		return gratuity;
	}

	public void setGratuity(int gratuity) {
		this.gratuity = gratuity;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	public String getDeliveryInstructions() {
		return deliveryInstructions;
	}

	public void setDeliveryInstructions(String deliveryInstructions) {
		this.deliveryInstructions = deliveryInstructions;
	}

	public OrderOptionInfo getOrderOptionInfo() {
		return orderOptionInfo;
	}

	public void setOrderOptionInfo(OrderOptionInfo orderOptionInfo) {
		this.orderOptionInfo = orderOptionInfo;
	}

	public PaymentMode getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(PaymentMode paymentMode) {
		this.paymentMode = paymentMode;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public void setPaymentToken(String paymentToken) {
		this.paymentToken = paymentToken;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public int getExpirationYear() {
		return expirationYear;
	}

	public void setExpirationYear(int expirationYear) {
		this.expirationYear = expirationYear;
	}

	public int getExpirationMonth() {
		return expirationMonth;
	}

	public void setExpirationMonth(int expirationMonth) {
		this.expirationMonth = expirationMonth;
	}

	public String getPaymentMethodType() {
		return paymentMethodType;
	}

	public void setPaymentMethodType(String paymentMethodType) {
		this.paymentMethodType = paymentMethodType;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getTableNumber() {
		return tableNumber;
	}

	public void setTableNumber(String tableNumber) {
		this.tableNumber = tableNumber;
	}

	public Map<String, String> getAdditionalAttributes() {
		return additionalAttributes;
	}

	public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
		this.additionalAttributes = additionalAttributes;
	}

	public boolean getIsOneTimeTransaction() {
		return isOneTimeTransaction;
	}

	public void setIsOneTimeTransaction(boolean isOneTimeTransaction) {
		this.isOneTimeTransaction = isOneTimeTransaction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeInt(amount);
		dest.writeInt(gratuity);
		dest.writeString(sourceType);
		dest.writeString(orderNote);
		dest.writeString(deliveryInstructions);
		dest.writeParcelable(orderOptionInfo, flags);
		dest.writeString(paymentMode == null ? null : paymentMode.name());
		dest.writeString(paymentType == null ? null : paymentType.name());
		dest.writeString(paymentToken);
		dest.writeString(cardType);
		dest.writeInt(expirationYear);
		dest.writeInt(expirationMonth);
		dest.writeString(paymentMethodType);
		dest.writeString(zipCode);
		dest.writeString(tableNumber);
		if (additionalAttributes == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(additionalAttributes.size());
			for (Map.Entry<String, String> entry : additionalAttributes.entrySet()) {
				dest.writeString(entry.getKey());
				dest.writeString(entry.getValue());
			}
		}
		dest.writeByte((byte) (isOneTimeTransaction ? 1 : 0));
	}

	public static final Creator<MakePaymentRequest> CREATOR = new Creator<MakePaymentRequest>() {
		@Override
		public MakePaymentRequest createFromParcel(Parcel in) {
			return new MakePaymentRequest(in);
		}

		@Override
		public MakePaymentRequest[] newArray(int size) {
			return new MakePaymentRequest[size];
		}
	};
}
