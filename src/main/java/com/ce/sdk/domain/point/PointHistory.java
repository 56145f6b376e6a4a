/*
 * Represents one loyalty transaction entry in a history list. Most values are strings, and
 * currentPoints is a nullable Integer. Instances come from JSON mapping through the no-arg
 * constructor and setters, from the eleven-argument constructor, or from a Parcel.
 * PointHistoryResponse reads and writes lists of them with this class's CREATOR. writeToParcel and
 * the Parcel constructor share a fixed order of twelve values, and only currentPoints goes through
 * writeValue so that null survives the round trip.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PointHistory implements Parcelable{

	
	private String loyaltyTransactionStatus;
	private String description;
	/**
	 * An Integer rather than an int so that a missing points value can stay null. This is why it
	 * is parcelled with writeValue and readValue instead of writeInt.
	 */
	private Integer currentPoints;
	private String transactionDate;
	private String offerId;
	private String offerTitle;
	private String loyaltyAccountId;
	private String loyaltyTransactionId;
	private String externalTransactionId;
	private String status;
	private String confirmationDate;
	/**
	 * Held as a String even though currentPoints is numeric. It is not a constructor parameter, so
	 * it is set only by its setter, JSON or a Parcel.
	 */
	private String originalPoints;
	
	/**
	 * Reads values in the same order as writeToParcel. readValue returns the boxed Integer, or
	 * null when null was written, and it is cast back to Integer here.
	 */
	protected PointHistory(Parcel in) {
		loyaltyTransactionStatus = in.readString();
		description = in.readString();
		currentPoints = (Integer) in.readValue(Integer.class.getClassLoader());
		transactionDate = in.readString();
		offerId =in.readString();
		offerTitle = in.readString();
		loyaltyAccountId = in.readString();
		loyaltyTransactionId = in.readString();
		externalTransactionId = in.readString();
		status = in.readString();
		confirmationDate =in.readString();
		originalPoints = in.readString();
	}

	/**
	 * Sets every field except originalPoints, which stays null until it is set separately.
	 */
	public PointHistory(String loyaltyTransactionStatus, String description,
			Integer currentPoints, String transactionDate, String offerId,
			String offerTitle, String loyaltyAccountId,
			String loyaltyTransactionId, String externalTransactionId,
			String status,String confirmationDate) {
		this.loyaltyTransactionStatus = loyaltyTransactionStatus;
		this.description = description;
		this.currentPoints = currentPoints;
		this.transactionDate = transactionDate;
		this.offerId = offerId;
		this.offerTitle = offerTitle;
		this.loyaltyAccountId = loyaltyAccountId;
		this.loyaltyTransactionId = loyaltyTransactionId;
		this.externalTransactionId = externalTransactionId;
		this.status = status;
		this.confirmationDate = confirmationDate;
	}

	/**
	 * Leaves every field null so a JSON mapper can fill the instance through the setters.
	 */
	public PointHistory() {
		
	}
	public String getOriginalPoints() {
		return originalPoints;
	}

	public void setOriginalPoints(String originalPoints) {
		this.originalPoints = originalPoints;
	}
	public String getConfirmationDate() {
		return confirmationDate;
	}

	public void setConfirmationDate(String confirmationDate) {
		this.confirmationDate = confirmationDate;
	}
	public String getLoyaltyTransactionStatus() {
		return loyaltyTransactionStatus;
	}

	public void setLoyaltyTransactionStatus(String loyaltyTransactionStatus) {
		this.loyaltyTransactionStatus = loyaltyTransactionStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getCurrentPoints() {
		return currentPoints;
	}

	public void setCurrentPoints(Integer currentPoints) {
		this.currentPoints = currentPoints;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getOfferTitle() {
		return offerTitle;
	}

	public void setOfferTitle(String offerTitle) {
		this.offerTitle = offerTitle;
	}

	public String getLoyaltyAccountId() {
		return loyaltyAccountId;
	}

	public void setLoyaltyAccountId(String loyaltyAccountId) {
		this.loyaltyAccountId = loyaltyAccountId;
	}

	public String getLoyaltyTransactionId() {
		return loyaltyTransactionId;
	}

	public void setLoyaltyTransactionId(String loyaltyTransactionId) {
		this.loyaltyTransactionId = loyaltyTransactionId;
	}

	public String getExternalTransactionId() {
		return externalTransactionId;
	}

	public void setExternalTransactionId(String externalTransactionId) {
		this.externalTransactionId = externalTransactionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Prints all twelve fields, including originalPoints, which the eleven-argument constructor
	 * does not set.
	 */
	@Override
	public String toString() {
		return "PointHistory [loyaltyTransactionStatus="
				+ loyaltyTransactionStatus + ", description=" + description
				+ ", currentPoints=" + currentPoints + ", transactionDate="
				+ transactionDate + ", offerId=" + offerId + ", offerTitle="
				+ offerTitle + ", loyaltyAccountId=" + loyaltyAccountId
				+ ", loyaltyTransactionId=" + loyaltyTransactionId
				+ ", externalTransactionId=" + externalTransactionId
				+ ", status=" + status +", confirmationDate="
				+ confirmationDate + ", originalPoints=" + originalPoints +"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	
	/**
	 * Writes twelve entries in this order: loyaltyTransactionStatus, description, currentPoints as
	 * a tagged value, transactionDate, offerId, offerTitle, loyaltyAccountId,
	 * loyaltyTransactionId, externalTransactionId, status, confirmationDate, originalPoints. A new
	 * field must be added at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loyaltyTransactionStatus);
		dest.writeString(description);
		dest.writeValue(currentPoints);
		dest.writeString(transactionDate);
		dest.writeString(offerId);
		dest.writeString(offerTitle);
		dest.writeString(loyaltyAccountId);
		dest.writeString(loyaltyTransactionId);
		dest.writeString(externalTransactionId);
		dest.writeString(status);
		dest.writeString(confirmationDate);
		dest.writeString(originalPoints);
	}

	
	/**
	 * PointHistoryResponse uses this to rebuild each list entry inside readTypedList.
	 */
	public static final Creator<PointHistory> CREATOR = new Creator<PointHistory>() {
		@Override
		public PointHistory createFromParcel(Parcel source) {
			return new PointHistory(source);
		}

		@Override
		public PointHistory[] newArray(int size) {
			return new PointHistory[size];
		}
	};

}
