/*
 * A balance request that adds no state to PointRequest. Parcelling, describeContents and toString
 * all delegate to the parent, so its Parcel layout is the account ID followed by the client ID.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PointBalanceRequest extends PointRequest {

	
	protected PointBalanceRequest(Parcel in){
		super(in);
	}
	
	public PointBalanceRequest(String accountID, String clientID) {
		super(accountID, clientID);
	}
		
	
	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
	}

	/**
	 * Redeclared so that unparcelling yields a PointBalanceRequest rather than the parent's plain
	 * PointRequest.
	 */
	public static final Creator<PointBalanceRequest> CREATOR = new Creator<PointBalanceRequest>() {
		@Override
		public PointBalanceRequest createFromParcel(Parcel source) {
			return new PointBalanceRequest(source);
		}

		@Override
		public PointBalanceRequest[] newArray(int size) {
			return new PointBalanceRequest[size];
		}
	};
	
	
	@Override
	public String toString() {
		return super.toString();
	}




}
