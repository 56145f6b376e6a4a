/*
 * Pairs an activity-based message list with an offer list and carries both across Android parcels.
 * Either field may be null. writeToParcel writes them with writeValue, message list first, and the
 * Parcel constructor reads them back in the same order with readValue. CREATOR lets the framework
 * rebuild the pair.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Model object for displaying the messages and offers after app activities
 * {@link #ActivityBasedContentResponse} stores the received response to be used  
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedContentResponse implements Parcelable {

	private ActivityBasedMessagesResponse messageList;

	private ActivityBasedOffersResponse offerList;

	public ActivityBasedContentResponse() {
		super();
	}

	public ActivityBasedContentResponse(ActivityBasedMessagesResponse messageList,
			ActivityBasedOffersResponse offerList) {
		this.messageList = messageList;
		this.offerList = offerList;
	}

	/**
	 * readValue reads the type tag that writeValue stored, then rebuilds the object. The class
	 * loader lets the nested Parcelable class be found, and a null written earlier reads back as
	 * null.
	 */
	public ActivityBasedContentResponse(Parcel in) {
		this.messageList = (ActivityBasedMessagesResponse) in.readValue(ActivityBasedMessagesResponse.class
				.getClassLoader());
		this.offerList = (ActivityBasedOffersResponse) in
				.readValue(ActivityBasedOffersResponse.class.getClassLoader());
	}

	/**
	 * @return the messageList
	 */
	public ActivityBasedMessagesResponse getMessageList() {
		return messageList;
	}

	/**
	 * @param messageList
	 *            the messageList to set
	 */
	public void setMessageList(ActivityBasedMessagesResponse messageList) {
		this.messageList = messageList;
	}

	/**
	 * @return the offerList
	 */
	public ActivityBasedOffersResponse getOfferList() {
		return offerList;
	}

	/**
	 * @param offerList
	 *            the offerList to set
	 */
	public void setOfferList(ActivityBasedOffersResponse offerList) {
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
		// This order must match the Parcel constructor: messages first, then offers.
		dest.writeValue(messageList);
		dest.writeValue(offerList);

	}

	public static final Parcelable.Creator<ActivityBasedContentResponse> CREATOR = new Parcelable.Creator<ActivityBasedContentResponse>() {
		@Override
		public ActivityBasedContentResponse createFromParcel(Parcel in) {
			return new ActivityBasedContentResponse(in);
		}

		@Override
		public ActivityBasedContentResponse[] newArray(int size) {
			return new ActivityBasedContentResponse[size];
		}
	};

	@Override
	public String toString() {
		return "ActivityBasedContentRequest [messageList::" + messageList + ", offerList::" + offerList + "]";
	}

}
