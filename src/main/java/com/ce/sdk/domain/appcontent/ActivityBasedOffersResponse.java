/*
 * Wraps a list of distributed offer responses and carries it across Android parcels. writeToParcel
 * writes a leading byte that marks whether the list exists, and the Parcel constructor checks that
 * byte first. A null list therefore comes back null and an empty list comes back empty.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object for displaying the offers after app activities
 * {@link #ActivityBasedOffersResponse} stores the received response to be used  
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedOffersResponse implements Parcelable {

	/**
	 * @return the offers
	 */
	public List<DistributedOfferResponse> getOffers() {
		return offers;
	}

	private List<DistributedOfferResponse> offers;

	/**
	 * Default Constructor
	 */
	public ActivityBasedOffersResponse() {
		super();
	}

	public ActivityBasedOffersResponse(List<DistributedOfferResponse> offers) {
		this.offers = offers;
	}

	protected ActivityBasedOffersResponse(Parcel in) {
		if (in.readByte() == 0x01) {
			offers = new ArrayList<DistributedOfferResponse>();
			// The class loader lets readList find the offer element class.
			in.readList(offers, DistributedOfferResponse.class.getClassLoader());
		} else {
			offers = null;
		}
	}

	/**
	 * @param offers
	 *            the offers to set
	 */
	public void setOffers(List<DistributedOfferResponse> offers) {
		this.offers = offers;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// A null list writes only 0x00 and no list. Otherwise 0x01 comes before the list, so two
		// offers produce the flag, the size two and the two entries. The reader must consume the
		// flag first.
		if (offers == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(offers);
		}
	}

	public static final Parcelable.Creator<ActivityBasedOffersResponse> CREATOR = new Parcelable.Creator<ActivityBasedOffersResponse>() {
		@Override
		public ActivityBasedOffersResponse createFromParcel(Parcel in) {
			return new ActivityBasedOffersResponse(in);
		}

		@Override
		public ActivityBasedOffersResponse[] newArray(int size) {
			return new ActivityBasedOffersResponse[size];
		}
	};

	@Override
	public String toString() {
		return "AppOffers [offers::" + offers + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
