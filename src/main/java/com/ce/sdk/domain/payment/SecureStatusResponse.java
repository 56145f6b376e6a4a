/*
 * Holds three string values parsed from a JSON response and carries them across Android Parcel
 * boundaries. Unknown JSON properties are ignored. The Parcel constructor reads the strings in the
 * same order that writeToParcel writes them, and CREATOR links the two for the framework.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SecureStatusResponse implements Parcelable {

	private String threeDSEnrollStatus;
	private String riskTransactionId;
	private String form3DS;

	/**
	 * Leaves every field null so a JSON mapper has an empty instance to fill.
	 */
	public SecureStatusResponse() {

	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
	 * without the other would put values into the wrong fields.
	 */
	public SecureStatusResponse(Parcel in){
		threeDSEnrollStatus = in.readString();
		riskTransactionId = in.readString();
		form3DS = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(threeDSEnrollStatus);
		dest.writeString(riskTransactionId);
		dest.writeString(form3DS);
	}

	public String getThreeDSEnrollStatus() {
		return threeDSEnrollStatus;
	}

	public void setThreeDSEnrollStatus(String threeDSEnrollStatus) {
		this.threeDSEnrollStatus = threeDSEnrollStatus;
	}

	public String getRiskTransactionId() {
		return riskTransactionId;
	}

	public void setRiskTransactionId(String riskTransactionId) {
		this.riskTransactionId = riskTransactionId;
	}

	public String getForm3DS() {
		return form3DS;
	}

	public void setForm3DS(String form3ds) {
		form3DS = form3ds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SecureStatusResponse> CREATOR = new Creator<SecureStatusResponse>() {

		@Override
		public SecureStatusResponse createFromParcel(Parcel source) {
			return new SecureStatusResponse(source);
		}

		@Override
		public SecureStatusResponse[] newArray(int size) {
			return new SecureStatusResponse[size];
		}
	};

}
