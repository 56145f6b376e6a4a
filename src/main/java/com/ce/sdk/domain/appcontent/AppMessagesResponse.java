/*
 * Holds one page of brief message details together with its paging information, and carries both
 * across Android parcels. writeToParcel sends paging first, then a presence byte, then the list
 * when it exists. The Parcel constructor reads the same steps in the same order, so null and empty
 * lists stay distinct.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMessagesResponse implements Parcelable {

	private List<MessageDetailBrief> messages;
	/**
	 * Protected, unlike messages, so subclasses and classes in the same package can read it
	 * directly.
	 */
	protected Paging paging;

	/**
	 * Default constructor
	 */
	public AppMessagesResponse() {
		super();
	}

	public AppMessagesResponse(List<MessageDetailBrief> messages, Paging paging) {
		this.messages = messages;
		this.paging = paging;
	}

	protected AppMessagesResponse(Parcel in) {
		// Paging is read before the flag because writeToParcel writes it first. A null paging
		// value round-trips as null through readValue.
		this.paging = (Paging) in.readValue(Paging.class.getClassLoader());
		if (in.readByte() == 0x01) {
			messages = new ArrayList<MessageDetailBrief>();
			in.readList(messages, MessageDetailBrief.class.getClassLoader());
		} else {
			messages = null;
		}
	}

	/**
	 * @return the messages
	 */
	public List<MessageDetailBrief> getMessages() {
		return messages;
	}

	/**
	 * @param messages
	 *            the messages to set
	 */
	public void setMessages(List<MessageDetailBrief> messages) {
		this.messages = messages;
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(paging);
		// With three messages this writes 0x01, then the list size three, then the three elements.
		// With a null list it writes only 0x00.
		if (messages == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(messages);
		}
	}

	public static final Parcelable.Creator<AppMessagesResponse> CREATOR = new Parcelable.Creator<AppMessagesResponse>() {
		@Override
		public AppMessagesResponse createFromParcel(Parcel in) {
			return new AppMessagesResponse(in);
		}

		@Override
		public AppMessagesResponse[] newArray(int size) {
			return new AppMessagesResponse[size];
		}
	};

	@Override
	public String toString() {
		return "AppMessages [paging::" + paging + ", messages::" + messages + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
