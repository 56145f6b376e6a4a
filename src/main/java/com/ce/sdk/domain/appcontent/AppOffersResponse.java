/*
 * Holds one page of brief offer details together with its paging information, and carries both
 * across Android parcels. Paging travels first through writeValue, followed by a byte flag and,
 * when the flag is 0x01, the offer list. The Parcel constructor reads in that same order, and
 * CREATOR lets the framework call it.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppOffersResponse implements Parcelable {

	/**
	 * @return the offers
	 */
	public List<OfferDetailBrief> getOffers() {
		return offers;
	}

	private Paging paging;
	private List<OfferDetailBrief> offers;

	/**
	 * Default Constructor
	 */
	public AppOffersResponse() {
		super();
	}

	/**
	 * Unlike AppMessagesResponse, this constructor takes paging as its first parameter.
	 */
	public AppOffersResponse(Paging paging, List<OfferDetailBrief> offers) {
		this.paging = paging;
		this.offers = offers;
	}

	protected AppOffersResponse(Parcel in) {
		this.paging = (Paging) in.readValue(Paging.class.getClassLoader());
		// A 0x00 flag means the list was null when written, so offers stays null. An empty list
		// was written as 0x01 with size zero and reads back as an empty ArrayList.
		if (in.readByte() == 0x01) {
			offers = new ArrayList<OfferDetailBrief>();
			in.readList(offers, OfferDetailBrief.class.getClassLoader());
		} else {
			offers = null;
		}
	}

	/**
	 * @return the paging
	 */
	public Paging getPaging() {
		return paging;
	}

	/**
	 * @param paging
	 *            the paging to set
	 */
	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	/**
	 * @param offers
	 *            the offers to set
	 */
	public void setOffers(List<OfferDetailBrief> offers) {
		this.offers = offers;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(paging);
		if (offers == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(offers);
		}
	}

	public static final Parcelable.Creator<AppOffersResponse> CREATOR = new Parcelable.Creator<AppOffersResponse>() {
		@Override
		public AppOffersResponse createFromParcel(Parcel in) {
			return new AppOffersResponse(in);
		}

		@Override
		public AppOffersResponse[] newArray(int size) {
			return new AppOffersResponse[size];
		}
	};

	@Override
	public String toString() {
		return "AppOffers [paging::" + paging + ", offers::" + offers + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
