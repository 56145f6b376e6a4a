package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The OfferStatusUpdateResponse that contains fields that renders the response
 * for update status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferStatusUpdateResponse implements Parcelable {

	private int statusCode;

	/**
	 * Instantiates a new offer status update response.
	 */
	public OfferStatusUpdateResponse() {

	}

	/**
	 * This constructor is responsible for assigning the field values.
	 * @param code
	 */
	public OfferStatusUpdateResponse(int code) {

		this.statusCode = code;
	}

	/**
	 * Retrieving objects from parcel.
	 * @param parcel the parcel that contains status code.
	 */
	private static OfferStatusUpdateResponse readFromParcel(Parcel parcel) {

		return new OfferStatusUpdateResponse(parcel.readInt());
	}

	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Writes objects to destination parcel.
	 */
	@Override
	public void writeToParcel(Parcel destination, int flags) {

		destination.writeInt(statusCode);
	}

	/**
	 * Gets the status code.
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Sets the status code.
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/** This field is needed for Android to be able to create new objects,
	 individually or as arrays.
	 This also means that you can use use the default constructor
	to create the object and use another method to hydrate it as necessary.*/
	public static final Parcelable.Creator<OfferStatusUpdateResponse> CREATOR = new Parcelable.Creator<OfferStatusUpdateResponse>() {
		public OfferStatusUpdateResponse createFromParcel(Parcel in) {
			return OfferStatusUpdateResponse.readFromParcel(in);
		}

		public OfferStatusUpdateResponse[] newArray(int size) {
			return new OfferStatusUpdateResponse[size];
		}
	};

}
