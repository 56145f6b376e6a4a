/*
 * A base request carrying an account ID and a client ID, extended by PointBalanceRequest and
 * PointHistoryRequest. writeToParcel writes these two strings first. Subclasses therefore call
 * super.writeToParcel before appending their own fields, and call the protected Parcel constructor
 * before reading theirs.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PointRequest implements Parcelable{

	private String accountID;
	private String clientID;
	
	/**
	 * Protected so that subclasses can read this shared prefix from the Parcel and then continue
	 * reading their own fields after it.
	 */
	protected PointRequest(Parcel in){
		accountID = in.readString();
		clientID = in.readString();
	}

	
	public PointRequest (String accountID,String clientID) {
		this.accountID = accountID;
		this.clientID = clientID;
	}

	

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}


	@Override
	public String toString() {
		return "PointRequest [accountID:: " + accountID + ", clientID:: "
				+ clientID + "]";
	}


	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accountID);
		dest.writeString(clientID);
	}

	/**
	 * Always builds a plain PointRequest, which is why each subclass declares its own CREATOR to
	 * keep its type.
	 */
	public static final Creator<PointRequest> CREATOR = new Creator<PointRequest>() {
		@Override
		public PointRequest createFromParcel(Parcel source) {
			return new PointRequest(source);
		}

		@Override
		public PointRequest[] newArray(int size) {
			return new PointRequest[size];
		}
	};


}
