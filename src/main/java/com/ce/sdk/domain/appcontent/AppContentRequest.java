package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Model object for sending the request for messages and offers after app activities
 * {@link #AppContentRequest} used for setting the variable to be sent to server  
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppContentRequest implements Parcelable {

	/**
	 * @return the languageCode
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	private String languageCode;
	private Paging page;

	public AppContentRequest() {
		super();
	}

	public AppContentRequest(String languageCode, Paging page) {
		super();
		this.languageCode = languageCode;
		this.page = page;
	}

	/**
	 * @param languageCode
	 *            the languageCode to set
	 */
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	protected AppContentRequest(Parcel in) {
		this.languageCode = in.readString();
		this.page = (Paging) in.readValue(Paging.class.getClassLoader());
	}

	/**
	 * @return the page
	 */
	public Paging getPage() {
		return page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(Paging page) {
		this.page = page;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(languageCode);
		dest.writeValue(page);

	}

	public static final Parcelable.Creator<AppContentRequest> CREATOR = new Parcelable.Creator<AppContentRequest>() {
		@Override
		public AppContentRequest createFromParcel(Parcel in) {
			return new AppContentRequest(in);
		}

		@Override
		public AppContentRequest[] newArray(int size) {
			return new AppContentRequest[size];
		}
	};

	@Override
	public String toString() {
		return "AppContentRequest [languageCode::" + languageCode + ", page::" + page + "]";
	}

}
