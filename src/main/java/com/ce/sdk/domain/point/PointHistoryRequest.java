/*
 * Requests a page of loyalty history for an account by adding a Paging value to PointRequest. The
 * account and client IDs can be passed in explicitly or taken from the current SDKContext
 * instance. Its Parcel layout is the parent's two strings followed by the paging object, written
 * with writeValue.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistoryRequest extends PointRequest {

	private Paging paging;

	/**
	 * super(in) must run first because the parent's two strings come before paging in the Parcel.
	 */
	protected PointHistoryRequest(Parcel in) {
		super(in);
		paging = (Paging)in.readValue(Paging.class.getClassLoader());
		
	}

	public PointHistoryRequest(String accountID, String clientID, Paging paging) {
		super(accountID, clientID);
		this.paging = paging;
	}
	
	/**
	 * Reads both IDs from SDKContext once, when the request is constructed. Later changes to the
	 * context do not update this request.
	 */
	public PointHistoryRequest(Paging paging) {
		super(SDKContext.getContextInstance().getAccountID(), SDKContext.getContextInstance().getClientId());
		this.paging = paging;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}
	
	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields are written before paging to match the read order in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeValue(paging);
	}

	public static final Creator<PointHistoryRequest> CREATOR = new Creator<PointHistoryRequest>() {
		@Override
		public PointHistoryRequest createFromParcel(Parcel source) {
			return new PointHistoryRequest(source);
		}

		@Override
		public PointHistoryRequest[] newArray(int size) {
			return new PointHistoryRequest[size];
		}
	};
	
	
	@Override
	public String toString() {
		return "PointHistoryRequest [Paging:: " + paging + super.toString()
				+ "]";
	}

}
