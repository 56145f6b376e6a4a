/*
 * Pairs a message page with an offer page for app content and carries both across Android parcels.
 * Either part may be null. writeToParcel writes the message part before the offer part with
 * writeValue, and the Parcel constructor reads them back in that order with readValue. CREATOR is
 * what the Android framework calls to rebuild the object.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Model object for the messages and offers after app activities
 * {@link #AppContentResponse} stores the received response to be used  
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppContentResponse implements Parcelable {

	private AppMessagesResponse messageList;

	private AppOffersResponse offerList;

	public AppContentResponse() {
		super();
	}

	public AppContentResponse(AppMessagesResponse messageList, AppOffersResponse offerList) {
		this.messageList = messageList;
		this.offerList = offerList;
	}

	protected AppContentResponse(Parcel in) {
		// Each readValue takes the class loader of the expected type so the nested Parcelable can
		// be located. Reading offers first would cast a message object to AppOffersResponse and
		// throw a ClassCastException.
		this.messageList = (AppMessagesResponse) in.readValue(AppMessagesResponse.class.getClassLoader());
		this.offerList = (AppOffersResponse) in.readValue(AppOffersResponse.class.getClassLoader());
	}

	/**
	 * @return the messageList
	 */
	public AppMessagesResponse getMessageList() {
		return messageList;
	}

	/**
	 * @param messageList
	 *            the messageList to set
	 */
	public void setMessageList(AppMessagesResponse messageList) {
		this.messageList = messageList;
	}

	/**
	 * @return the offerList
	 */
	public AppOffersResponse getOfferList() {
		return offerList;
	}

	/**
	 * @param offerList
	 *            the offerList to set
	 */
	public void setOfferList(AppOffersResponse offerList) {
		this.offerList = offerList;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(messageList);
		dest.writeValue(offerList);

	}

	public static final Parcelable.Creator<AppContentResponse> CREATOR = new Parcelable.Creator<AppContentResponse>() {
		@Override
		public AppContentResponse createFromParcel(Parcel in) {
			return new AppContentResponse(in);
		}

		@Override
		public AppContentResponse[] newArray(int size) {
			return new AppContentResponse[size];
		}
	};

	@Override
	public String toString() {
		return "AppContentResponse [messageList::" + messageList + ", offerList::" + offerList + "]";
	}

}
