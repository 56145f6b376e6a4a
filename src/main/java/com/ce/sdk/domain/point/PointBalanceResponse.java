/*
 * Holds a loyalty account balance snapshot parsed from JSON and moves it through Android Parcels.
 * Point counts are ints and the balance is a double. The Parcel constructor and writeToParcel
 * share one field order: four strings, two ints, a double, then the created date string. The
 * all-args constructor and toString both leave confirmedBalance out, so it is set only through its
 * setter, JSON or a Parcel.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PointBalanceResponse implements Parcelable{

	private String loyaltyAccountId;
	private String loyaltyTierId;
	private String externalId;
	private String loyaltyCardId;
	private int pendingPoints;
	private int confirmedPoints;
	private double confirmedBalance;
	
	public double getConfirmedBalance() {
		return confirmedBalance;
	}

	public void setConfirmedBalance(double confirmedBalance) {
		this.confirmedBalance = confirmedBalance;
	}

	/**
	 * Declared after the balance accessors, but it is the last value in the Parcel layout.
	 */
	private String createdDate;
	
	/**
	 * Must read values in the same order and with the same types that writeToParcel writes them.
	 * Reading an int where the double was written, for example, would shift every later field.
	 */
	protected PointBalanceResponse(Parcel in){
		
		loyaltyAccountId = in.readString();
		loyaltyTierId = in.readString();
		externalId = in.readString();
		loyaltyCardId = in.readString();
		pendingPoints = in.readInt();
		confirmedPoints = in.readInt();
		confirmedBalance = in.readDouble();
		createdDate = in.readString();
		
		
	}
	
	/**
	 * confirmedBalance is not a parameter, so it keeps its default of 0.0 until
	 * setConfirmedBalance is called.
	 */
	public PointBalanceResponse(String loyaltyAccountId, String loyaltyTierId,
			String externalId, String loyaltyCardId, int pendingPoints,
			int confirmedPoints, String createdDate) {
		super();
		this.loyaltyAccountId = loyaltyAccountId;
		this.loyaltyTierId = loyaltyTierId;
		this.externalId = externalId;
		this.loyaltyCardId = loyaltyCardId;
		this.pendingPoints = pendingPoints;
		this.confirmedPoints = confirmedPoints;
		this.createdDate = createdDate;
	}

	public PointBalanceResponse() {
		
	}

	public String getLoyaltyAccountId() {
		return loyaltyAccountId;
	}

	public void setLoyaltyAccountId(String loyaltyAccountId) {
		this.loyaltyAccountId = loyaltyAccountId;
	}

	public String getLoyaltyTierId() {
		return loyaltyTierId;
	}

	public void setLoyaltyTierId(String loyaltyTierId) {
		this.loyaltyTierId = loyaltyTierId;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getLoyaltyCardId() {
		return loyaltyCardId;
	}

	public void setLoyaltyCardId(String loyaltyCardId) {
		this.loyaltyCardId = loyaltyCardId;
	}

	public int getPendingPoints() {
		return pendingPoints;
	}

	public void setPendingPoints(int pendingPoints) {
		this.pendingPoints = pendingPoints;
	}

	public int getConfirmedPoints() {
		return confirmedPoints;
	}

	public void setConfirmedPoints(int confirmedPoints) {
		this.confirmedPoints = confirmedPoints;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * confirmedBalance does not appear here, so two instances that differ only in balance print
	 * the same string.
	 */
	@Override
	public String toString() {
		return "PointBalanceResponse [loyaltyAccountId=" + loyaltyAccountId
				+ ", loyaltyTierId=" + loyaltyTierId + ", externalId="
				+ externalId + ", loyaltyCardId=" + loyaltyCardId
				+ ", pendingPoints=" + pendingPoints + ", confirmedPoints="
				+ confirmedPoints + ", createdDate=" + createdDate + "]";
	}


	public static final Creator<PointBalanceResponse> CREATOR = new Creator<PointBalanceResponse>() {
		@Override
		public PointBalanceResponse createFromParcel(Parcel source) {
			return new PointBalanceResponse(source);
		}

		@Override
		public PointBalanceResponse[] newArray(int size) {
			return new PointBalanceResponse[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes loyaltyAccountId, loyaltyTierId, externalId, loyaltyCardId, pendingPoints,
	 * confirmedPoints, confirmedBalance, then createdDate. Any change must be mirrored in the
	 * Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loyaltyAccountId);
		dest.writeString(loyaltyTierId);
		dest.writeString(externalId);
		dest.writeString(loyaltyCardId);
		dest.writeInt(pendingPoints);
		dest.writeInt(confirmedPoints);
		dest.writeDouble(confirmedBalance);
		dest.writeString(createdDate);
	}


}
