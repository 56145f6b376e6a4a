/*
 * Carries a single integer status code from a JSON response and parcels it as one int. Unlike its
 * sibling classes, it unparcels through the static readFromParcel factory. That factory passes the
 * int it reads to the one-argument constructor.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointExternalIDResponse implements Parcelable {

	/**
	 * Stays 0 when the no-argument constructor is used and no value is set afterwards.
	 */
	private int statusCode;

	public PointExternalIDResponse() {
	}

	public PointExternalIDResponse(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	/**
	 * Private, so it is reached only through CREATOR. It reads exactly the one int that
	 * writeToParcel writes.
	 */
	private static PointExternalIDResponse readFromParcel(Parcel p) {
		return new PointExternalIDResponse(p.readInt());
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(statusCode);
	}

	public static final Creator<PointExternalIDResponse> CREATOR = new Creator<PointExternalIDResponse>() {
		@Override
		public PointExternalIDResponse createFromParcel(Parcel source) {
			return PointExternalIDResponse.readFromParcel(source);
		}

		@Override
		public PointExternalIDResponse[] newArray(int size) {
			return new PointExternalIDResponse[size];
		}
	};

}
