/*
 * Carries three string identifiers for one recommendation (item, object and catalog). It is filled
 * by Jackson, ignoring unknown properties, or through setters, and is sent across Android
 * components as a Parcelable whose layout is itemId, objId, catalogId.
 */
package com.ce.sdk.domain.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationDetails implements Parcelable {
	
	private String itemId;
	private String objId;
	private String catalogId;
	public RecommendationDetails() {
		super();
	}
	
	
	/**
	 * Must read the three strings in the same order writeToParcel writes them. All three are
	 * strings, so a mismatch would swap values without any error.
	 */
	protected RecommendationDetails(Parcel parcel) {
		itemId = parcel.readString();
		objId = parcel.readString();
		catalogId = parcel.readString();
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

	/**
	 * @return the objId
	 */
	public String getObjId() {
		return objId;
	}

	/**
	 * @param objId the objId to set
	 */
	public void setObjId(String objId) {
		this.objId = objId;
	}

	/**
	 * @return the catalogId
	 */
	public String getCatalogId() {
		return catalogId;
	}

	/**
	 * @param catalogId the catalogId to set
	 */
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Null fields are written as null strings and restored as null by the Parcel constructor.
		out.writeString(itemId);
		out.writeString(objId);
		out.writeString(catalogId);
		
	}
	
	/**
	 * createFromParcel delegates to the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<RecommendationDetails> CREATOR = new Parcelable.Creator<RecommendationDetails>() {

		@Override
		public RecommendationDetails createFromParcel(Parcel source) {
			return new RecommendationDetails(source);
		}

		@Override
		public RecommendationDetails[] newArray(int size) {
			return new RecommendationDetails[size];
		}
	};
	
}
