/*
 * Holds a language code, position strings, a local date-time string and a map from keys to string
 * lists, and carries them across Android parcels. Callers build it through one of three
 * constructors that each fill a different subset of the fields and leave the rest null, and they
 * may change any field later through the setters. writeToParcel and the Parcel constructor must
 * agree on a single field order, with the map carried inside a Bundle. CREATOR is the entry the
 * Android framework uses to call that constructor.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model object for requesting messages and offers which are based on app activities
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedContentRequest implements Parcelable {

	private String languageCode;

	private String longitude;

	private String latitude;

	private String localDateTime;
	
	/**
	 * Maps each key to a list of strings. HashMap and ArrayList are both Serializable, so
	 * writeToParcel can store the whole map in a Bundle.
	 */
	private HashMap<String, ArrayList<String>> events;

	public ActivityBasedContentRequest(String languageCode, String latitude, String longitude, String localDateTime,
			HashMap<String, ArrayList<String>> events) {
		this.languageCode = languageCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.localDateTime = localDateTime;
		this.events = events;
	}

	/**
	 * Leaves localDateTime null. writeString and readString carry a null string through a parcel
	 * as null.
	 */
	public ActivityBasedContentRequest(String languageCode, String latitude, String longitude,
			HashMap<String, ArrayList<String>> events) {
		this.languageCode = languageCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.events = events;
	}

	/**
	 * Sets only events and languageCode, so latitude, longitude and localDateTime stay null.
	 */
	public ActivityBasedContentRequest(HashMap<String, ArrayList<String>> events, String languageCode) {
		this.events = events;
		this.languageCode = languageCode;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: languageCode, longitude, latitude,
	 * localDateTime, then the Bundle. Swapping any two reads would put values in the wrong fields,
	 * for example a latitude into longitude.
	 */
	public ActivityBasedContentRequest(Parcel parcel) {

		languageCode = parcel.readString();
		longitude = parcel.readString();
		latitude = parcel.readString();
		localDateTime = parcel.readString();
		// The key must match the one writeToParcel uses. A null events map was stored as null
		// under that key and reads back as null.
		HashMap map = (HashMap) parcel.readBundle().getSerializable("events");
		events = map;
	}

	/**
	 * @return the localDateTime
	 */
	public String getLocalDateTime() {
		return localDateTime;
	}

	/**
	 * @param localDateTime
	 *            the localDateTime to set
	 */
	public void setLocalDateTime(String localDateTime) {
		this.localDateTime = localDateTime;
	}

	/**
	 * @return the languageCode
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * @param languageCode
	 *            the languageCode to set
	 */
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the events
	 */
	public HashMap<String, ArrayList<String>> getEvents() {
		return events;
	}

	/**
	 * @param events
	 *            the events to set
	 */
	public void setEvents(HashMap<String, ArrayList<String>> events) {
		this.events = events;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeString(languageCode);
		parcel.writeString(longitude);
		parcel.writeString(latitude);
		parcel.writeString(localDateTime);
		Bundle bundle = new Bundle();
		bundle.putSerializable("events", events);

		parcel.writeBundle(bundle);

	}

	public static final Parcelable.Creator<ActivityBasedContentRequest> CREATOR = new Parcelable.Creator<ActivityBasedContentRequest>() {
		@Override
		public ActivityBasedContentRequest createFromParcel(Parcel parcel) {
			return new ActivityBasedContentRequest(parcel);
		}

		@Override
		public ActivityBasedContentRequest[] newArray(int size) {
			return new ActivityBasedContentRequest[size];
		}
	};

	@Override
	public String toString() {
		return "ActivityBasedContentRequest [languageCode::" + languageCode + ", longitude::" + longitude
				+ ", latitude::" + latitude + ", localDateTime::" + localDateTime + ", events::" + events
				+ "]";
	}

}
