package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The OffersRequest contains the variables that contains the user and Paging
 * related attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OffersRequest implements Parcelable {

	/**
	 * The OffersRequest(constructor) with userId and page attributes that are
	 * responsible for the initializing the OffersRequest with optional type.
	 * @param userId 
	 * @param page
	 */
	public OffersRequest(String userId, int page) {
		this.userId = userId;
		this.page = page;
	}

	/**
	 * The OffersRequest(constructor) with userId and page,type attributes that
	 * are responsible for the initializing the OffersRequest.
	 * @param userId 
	 * @param page
	 * @param offerType
	 */
	private OffersRequest(String userId, int page, String offerType) {
		this.userId = userId;
		this.page = page;
		this.offerType = offerType;
	}

	/**
	 * This is a utility method that is used to read the OffersRequest from
	 * parcel.
	 * @param parcelIn the parcel that contains user and page attributes. 
	 */
	private static OffersRequest readFromParcel(Parcel parcelIn) {
		return new OffersRequest(parcelIn.readString(), parcelIn.readInt(), parcelIn.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags) {
		destination.writeString(userId);
	    destination.writeInt(page);
	    destination.writeString(offerType);
	}

	/**
	 * Returns the userId value.
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Sets the userId value.
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns the page value.
	 * @return page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Sets the page value.
	 * @param page the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Returns the type value.
	 * @return type
	 */
	public String getOfferType() {
		return offerType;
	}

	/**
	 * Sets the type value.
	 * @param type the type to set
	 */
	public void setOfferType(String type) {
		this.offerType = type;
	}

	/**
	 * This is a utility method which prints the values of private fields.
	 * @return string that contains field values.
	 */
	@Override
	public String toString() {
		return "OffersRequest [userId=" + userId + ", page=" + page + ", type=" + offerType + "]";
	}

	/** This field is needed for Android to be able to create new objects,
	 individually or as arrays.*/
	public static final Parcelable.Creator<OffersRequest> CREATOR = new Parcelable.Creator<OffersRequest>() {
		public OffersRequest createFromParcel(Parcel in) {
			return OffersRequest.readFromParcel(in);
		}

		public OffersRequest[] newArray(int size) {
			return new OffersRequest[size];
		}
	};

	private String userId;
	private int page;
	private String offerType = "";

}
