// Stand-in for the Google Places SDK class com.google.android.libraries.places.api.model.Place, which is not served: a Place is made with builder() and travels in an Intent.
package com.google.android.libraries.places.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class Place implements Parcelable {

    /**
     * Lists four fields only; the Places SDK's Field also has PHONE_NUMBER and WEBSITE_URI, which
     * this Place still carries.
     */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private String id;
    private String name;
    private String address;
    private String phoneNumber;
    private Uri websiteUri;
    private LatLng latLng;

    private Place() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        dest.writeParcelable(websiteUri, flags);
        dest.writeParcelable(latLng, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            Place place = new Place();
            place.id = source.readString();
            place.name = source.readString();
            place.address = source.readString();
            place.phoneNumber = source.readString();
            place.websiteUri = source.readParcelable(Uri.class.getClassLoader());
            place.latLng = source.readParcelable(LatLng.class.getClassLoader());
            return place;
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public static final class Builder {
        private final Place place = new Place();

        public Builder setId(String id) {
            place.id = id;
            return this;
        }

        public Builder setName(String name) {
            place.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            place.address = address;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            place.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setWebsiteUri(Uri websiteUri) {
            place.websiteUri = websiteUri;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            place.latLng = latLng;
            return this;
        }

        public Place build() {
            return place;
        }
    }
}
