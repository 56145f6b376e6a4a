package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The OffersResponse that contains the fields that represents the offer details
 * according to list. The OffersResponse contains the following attributes 
 * 1.paging object 
 * 2.distributedOfferDetails NOTE :If any of the fields in the response is added
 * or removed from the API than up to that point that field will be ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OffersResponse implements Parcelable {

	private com.ce.sdk.domain.Paging paging;
	private ArrayList<Offer> distributedOfferDetails;

	/**
	 * Instantiates a new offers response.
	 */
	public OffersResponse() {
		paging = new com.ce.sdk.domain.Paging();
		distributedOfferDetails = new ArrayList<Offer>();
	}

	/**
	 * The OffersResponse that is responsible for assigning the paging related
	 * variables.
	 * @param paging
	 * @param distributedOfferDetailsList
	 */
	private OffersResponse(com.ce.sdk.domain.Paging paging,
			ArrayList<Offer> distributedOfferDetailsList) {
		this.paging = paging;
		this.distributedOfferDetails = distributedOfferDetailsList;

	}

	/**
	 * It reads the data according to order of parcel and assigns it OffersResponse.
	 * @param parcelIn the parcel that contains offers response related attributes.
	 */
	private static OffersResponse readFromParcel(Parcel parcelIn) {
		com.ce.sdk.domain.Paging paging = (com.ce.sdk.domain.Paging) parcelIn
				.readValue(com.ce.sdk.domain.Paging.class.getClassLoader());
		ArrayList<Offer> offerList = new ArrayList<Offer>();
		parcelIn.readTypedList(offerList, Offer.CREATOR);
		return new OffersResponse(paging, offerList);
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags) {

		destination.writeValue(paging);
		destination.writeTypedList(distributedOfferDetails);

	}

	/**
	 * Gets the paging.
	 * @return the paging
	 */
	public com.ce.sdk.domain.Paging getPaging() {
		return paging;
	}

	/**
	 * Sets the paging.
	 * @param paging the paging to set
	 */
	public void setPaging(com.ce.sdk.domain.Paging paging) {
		this.paging = paging;
	}

	/**
	 * Gets the distributed offer details.
	 * @return the distributedOfferDetails
	 */
	public ArrayList<Offer> getDistributedOfferDetails() {
		return distributedOfferDetails;
	}

	/**
	 * Sets the distributed offer details.
	 * @param distributedOfferDetails the distributedOfferDetails to set
	 */
	public void setDistributedOfferDetails(
			ArrayList<Offer> distributedOfferDetails) {
		this.distributedOfferDetails = distributedOfferDetails;
	}

	/** This field is needed for Android to be able to create new objects,
	 individually or as arrays.
	 This also means that you can use use the default constructor
	to create the object and use another method to hydrate it as necessary.*/
	public static final Parcelable.Creator<OffersResponse> CREATOR = new Parcelable.Creator<OffersResponse>() {
		public OffersResponse createFromParcel(Parcel in) {
			return OffersResponse.readFromParcel(in);
		}

		public OffersResponse[] newArray(int size) {
			return new OffersResponse[size];
		}
	};

}
