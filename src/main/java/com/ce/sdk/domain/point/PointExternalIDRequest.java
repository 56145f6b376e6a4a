/*
 * Wraps a single external ID for a request and ignores unknown JSON properties. It parcels the ID
 * as one string, which the Parcel constructor reads back through CREATOR.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PointExternalIDRequest implements Parcelable{

	private String externalId;
	
	/**
	 * Reads the one string that writeToParcel writes. A null external ID round-trips as null.
	 */
	public PointExternalIDRequest(Parcel in){
		externalId = in.readString();
	}

	public PointExternalIDRequest(String externalId) {
		super();
		this.externalId = externalId;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(externalId);
	}
	
	public static final Creator<PointExternalIDRequest> CREATOR = new Creator<PointExternalIDRequest>() {
		@Override
		public PointExternalIDRequest createFromParcel(Parcel source) {
			return new PointExternalIDRequest(source);
		}

		@Override
		public PointExternalIDRequest[] newArray(int size) {
			return new PointExternalIDRequest[size];
		}
	};
	
	/**
	 * Wraps the ID in the class name with "::" as the separator, in the same style as the other
	 * request classes.
	 */
	@Override
	public String toString() {
		return "PointExternalIDRequest [externalId:: "+externalId+"]";
	}


}
