package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * This class serves as the response object to the app
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresResponse implements Parcelable {

	private Paging paging;
	private List<Store> stores;

	public StoresResponse() {}

	/**
	 * Full constructor
	 * 
	 * @param paging
	 *            the paging object
	 * @param stores
	 *            the list of stores
	 */
	public StoresResponse(Paging paging, List<Store> stores) {
		this.paging = paging;
		this.stores = stores;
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
	 * @return the stores
	 */
	public List<Store> getStores() {
		return stores;
	}

	/**
	 * @param stores
	 *            the stores to set
	 */
	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

	/**
	 * Recreates an instance from a parcel
	 * 
	 * @param src
	 *            the parcel from which the new object is to be
	 *            created
	 */
	private static StoresResponse readFromParcel(Parcel src) {
		Paging paging = (Paging) src.readValue(Paging.class.getClassLoader());
		List<Store> stores = new ArrayList<Store>();
		src.readTypedList(stores, Store.CREATOR);
		return new StoresResponse(paging, stores);
	}

	/* Parcelable implementations */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<StoresResponse> CREATOR = new Parcelable.Creator<StoresResponse>() {
		public StoresResponse createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public StoresResponse[] newArray(int size) {
			return new StoresResponse[size];
		}
	};

	@Override
	public String toString() {
		return "StoresResponse [paging=" + paging + ", stores=" + stores + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeValue(paging);
		dest.writeTypedList(stores);
	}
}
