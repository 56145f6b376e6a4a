/*
 * Wraps a list of distributed message responses for activity-based content and carries it across
 * Android parcels. writeToParcel sends a one-byte presence flag before the list. The Parcel
 * constructor reads that flag to decide whether to build a list, so a null list and an empty list
 * stay distinct after the round trip.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object for displaying the messages after app activities
 * {@link #ActivityBasedMessagesResponse} stores the received response to be used  
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedMessagesResponse implements Parcelable {

	/**
	 * @return the messages
	 */
	public List<DistributedMessageResponse> getMessages() {
		return messages;
	}

	private List<DistributedMessageResponse> messages;

	/**
	 * Default constructor
	 */
	public ActivityBasedMessagesResponse() {
		super();
	}

	public ActivityBasedMessagesResponse(List<DistributedMessageResponse> messages) {
		this.messages = messages;
	}

	protected ActivityBasedMessagesResponse(Parcel in) {
		// A flag of 0x01 means a list follows. For an empty list the flag is 0x01 and readList
		// fills a new empty ArrayList. For a null list only 0x00 was written, so nothing more is
		// read.
		if (in.readByte() == 0x01) {
			messages = new ArrayList<DistributedMessageResponse>();
			in.readList(messages, DistributedMessageResponse.class.getClassLoader());
		} else {
			messages = null;
		}
	}

	/**
	 * @param messages
	 *            the messages to set
	 */
	public void setMessages(List<DistributedMessageResponse> messages) {
		this.messages = messages;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		if (messages == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(messages);
		}
	}

	public static final Parcelable.Creator<ActivityBasedMessagesResponse> CREATOR = new Parcelable.Creator<ActivityBasedMessagesResponse>() {
		@Override
		public ActivityBasedMessagesResponse createFromParcel(Parcel in) {
			return new ActivityBasedMessagesResponse(in);
		}

		@Override
		public ActivityBasedMessagesResponse[] newArray(int size) {
			return new ActivityBasedMessagesResponse[size];
		}
	};

	@Override
	public String toString() {
		return "AppMessages [messages::" + messages + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
