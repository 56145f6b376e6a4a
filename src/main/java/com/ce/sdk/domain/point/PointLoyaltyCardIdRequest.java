/*
 * Wraps a single loyalty card ID and ignores unknown JSON properties. It parcels the ID as one
 * string, and CREATOR rebuilds the object through the public Parcel constructor.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PointLoyaltyCardIdRequest implements Parcelable{

	private String loyaltyCardId;
	
	/**
	 * Reads the single string that writeToParcel writes. Any field added later must be read here
	 * at the same position.
	 */
	public PointLoyaltyCardIdRequest(Parcel in){
		
		loyaltyCardId = in.readString();
		
		
	}
	
	public PointLoyaltyCardIdRequest(String loyaltyCardId) {
		super();
		this.loyaltyCardId = loyaltyCardId;
	}

	public String getLoyaltyCardId() {
		return loyaltyCardId;
	}

	public void setLoyaltyCardId(String loyaltyCardId) {
		this.loyaltyCardId = loyaltyCardId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loyaltyCardId);
	}
	
	public static final Creator<PointLoyaltyCardIdRequest> CREATOR = new Creator<PointLoyaltyCardIdRequest>() {
		@Override
		public PointLoyaltyCardIdRequest createFromParcel(Parcel source) {
			return new PointLoyaltyCardIdRequest(source);
		}

		@Override
		public PointLoyaltyCardIdRequest[] newArray(int size) {
			return new PointLoyaltyCardIdRequest[size];
		}
	};
	
	/**
	 * Prints the card ID as it is, so a null ID shows as "null".
	 */
	@Override
	public String toString() {
		return "PointLoyaltyCardIdRequest [loyaltyCardId:: "+loyaltyCardId+"]";
	}


	@Override
	public int describeContents() {
		return 0;
	}

}
