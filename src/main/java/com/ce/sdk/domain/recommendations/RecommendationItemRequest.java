/*
 * Holds an item id and an external id for a recommendation item. It is filled by Jackson, ignoring
 * unknown properties, or through setters, and is parcelled as itemId then externalId.
 */
package com.ce.sdk.domain.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationItemRequest implements Parcelable {
	
	private String itemId;
	private String externalId;
	
	public RecommendationItemRequest() {
		super();
	}
	
	
	/**
	 * Reads itemId before externalId to match writeToParcel. Both are strings, so swapping the
	 * order on one side would exchange them silently.
	 */
	protected RecommendationItemRequest(Parcel parcel) {
		itemId = parcel.readString();
		externalId = parcel.readString();		
	}

	/**
	 * @return the externalId
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * @param externalId the externalId to set
	 */
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	/**
	 * @return the itemId
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Written in the order the Parcel constructor reads. This differs from the getter order,
		// which lists externalId first.
		out.writeString(itemId);
		out.writeString(externalId);
	}
	
	/**
	 * createFromParcel delegates to the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<RecommendationItemRequest> CREATOR = new Parcelable.Creator<RecommendationItemRequest>() {

		@Override
		public RecommendationItemRequest createFromParcel(Parcel source) {
			return new RecommendationItemRequest(source);
		}

		@Override
		public RecommendationItemRequest[] newArray(int size) {
			return new RecommendationItemRequest[size];
		}
	};
	
}
