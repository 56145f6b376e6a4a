/*
 * Three string-to-string maps named pickup, delivery and catering, read from JSON by Jackson and
 * carried as a Parcelable. Each map is written as an entry count followed by alternating key and
 * value strings. The private Parcel constructor reads the three maps back in that same order.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderTypeLabels implements Parcelable {

	public static final Creator<OrderTypeLabels> CREATOR = new Creator<OrderTypeLabels>() {
		@Override
		public OrderTypeLabels createFromParcel(Parcel source) {
			return new OrderTypeLabels(source);
		}

		@Override
		public OrderTypeLabels[] newArray(int size) {
			return new OrderTypeLabels[size];
		}
	};

	private Map<String, String> pickup;
	private Map<String, String> delivery;
	private Map<String, String> catering;

	public OrderTypeLabels() {
	}

	/**
	 * Always builds three new HashMaps, so a map that was null when written comes back empty, not
	 * null.
	 */
	private OrderTypeLabels(Parcel in) {
		// The count tells the loop how many key and value string pairs to consume before the next
		// map's count begins.
		int mapElementsCount = in.readInt();

		pickup = new HashMap<String, String>();
		for (int i = 0; i < mapElementsCount; i++) {
			String key = in.readString();
			String value = in.readString();
			pickup.put(key, value);
		}

		mapElementsCount = in.readInt();
		delivery = new HashMap<String, String>();
		for (int i = 0; i < mapElementsCount; i++) {
			String key = in.readString();
			String value = in.readString();
			delivery.put(key, value);
		}

		mapElementsCount = in.readInt();
		catering = new HashMap<String, String>();
		for (int i = 0; i < mapElementsCount; i++) {
			String key = in.readString();
			String value = in.readString();
			catering.put(key, value);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// A null map is written as a count of 0 so the reader still finds a count at this
		// position. For pickup {"a":"x","b":"y"} the parcel holds 2, then a, x, b, y in the map's
		// iteration order.
		if (pickup != null) {
			dest.writeInt(pickup.size());

			// Entries go out in the map's own iteration order, which the reader does not depend on
			// because it puts each pair back by key.
			for (String key : pickup.keySet()) {
				dest.writeString(key);
				dest.writeString(pickup.get(key));
			}
		} else {
			dest.writeInt(0);
		}

		if (delivery != null) {
			dest.writeInt(delivery.size());

			for (String key : delivery.keySet()) {
				dest.writeString(key);
				dest.writeString(delivery.get(key));
			}
		} else {
			dest.writeInt(0);
		}

		if (catering != null) {
			dest.writeInt(catering.size());

			for (String key : catering.keySet()) {
				dest.writeString(key);
				dest.writeString(catering.get(key));
			}
		} else {
			dest.writeInt(0);
		}
	}

	public Map<String, String> getPickup() {
		return pickup;
	}

	public void setPickup(Map<String, String> pickup) {
		this.pickup = pickup;
	}

	public Map<String, String> getDelivery() {
		return delivery;
	}

	public void setDelivery(Map<String, String> delivery) {
		this.delivery = delivery;
	}

	public Map<String, String> getCatering() {
		return catering;
	}

	public void setCatering(Map<String, String> catering) {
		this.catering = catering;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
