/*
 * One page of loyalty history: the paging state plus a list of PointHistory entries, parsed from
 * JSON or moved through Parcels. writeToParcel writes paging as a tagged value and then the list
 * with writeTypedList. The Parcel constructor reads them back in that order and rebuilds each
 * entry with PointHistory.CREATOR.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PointHistoryResponse implements Parcelable{

	 private Paging paging;
	 private List<PointHistory> loyaltyHistories;
	 
	 /**
	  * A fresh ArrayList is created first because readTypedList fills an existing list rather than
	  * returning a new one.
	  */
	 protected PointHistoryResponse(Parcel in){
		 
		 paging = (Paging)in.readValue(Paging.class.getClassLoader());
		 loyaltyHistories = new ArrayList<PointHistory>();
		 in.readTypedList(loyaltyHistories, PointHistory.CREATOR);
	 }
	 
	/**
	 * Stores the caller's list reference as is, so later changes to that list show up here.
	 */
	public PointHistoryResponse(Paging paging, List<PointHistory> loyaltyHistories) {
		this.paging = paging;
		this.loyaltyHistories = loyaltyHistories;
	}
	
	public PointHistoryResponse() {
		
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public List<PointHistory> getLoyaltyHistories() {
		return loyaltyHistories;
	}

	public void setLoyaltyHistories(List<PointHistory> loyaltyHistories) {
		this.loyaltyHistories = loyaltyHistories;
	}

	@Override
	public String toString() {
		return "PointHistoryResponse [paging=" + paging
				+ ", loyaltyHistories=" + loyaltyHistories + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// paging must come before the list because the Parcel constructor reads it first.
		dest.writeValue(paging); 
		dest.writeTypedList(loyaltyHistories);
	}

	public static final Creator<PointHistoryResponse> CREATOR = new Creator<PointHistoryResponse>() {
		@Override
		public PointHistoryResponse createFromParcel(Parcel source) {
			return new PointHistoryResponse(source);
		}

		@Override
		public PointHistoryResponse[] newArray(int size) {
			return new PointHistoryResponse[size];
		}
	};


}
