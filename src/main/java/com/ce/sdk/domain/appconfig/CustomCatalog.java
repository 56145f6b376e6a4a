/*
 * Catalog setting with an active switch and a list of title strings, read from JSON by Jackson and
 * passed between Android components as a Parcelable whose write and read sides follow one field
 * order.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomCatalog implements Parcelable {

    public static final Creator<CustomCatalog> CREATOR = new Creator<CustomCatalog>() {
        @Override
        public CustomCatalog createFromParcel(Parcel source) {
            return new CustomCatalog(source);
        }

        @Override
        public CustomCatalog[] newArray(int size) {
            return new CustomCatalog[size];
        }
    };

    private boolean isActive;
    private List<String> customCatalogTitle;

    public CustomCatalog() {
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag is stored inverted: true is written as 0 and false as 1, and the constructor
		// maps 0 back to true, so both sides must change together.
		dest.writeInt(isActive?0:1);
		// A presence byte comes before the list so that null comes back as null rather than as an
		// empty list.
		if (customCatalogTitle == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(customCatalogTitle);
		}
	}

	private CustomCatalog(Parcel in) {
		this.isActive = in.readInt()==0;
		if (in.readByte() == 0x01) {
			this.customCatalogTitle = new ArrayList<String>();
			in.readList(this.customCatalogTitle, String.class.getClassLoader());
		} else {
			this.customCatalogTitle = null;
		}
	}

	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public List<String> getCustomCatalogTitle() {
		return customCatalogTitle;
	}

	public void setCustomCatalogTitle(List<String> customCatalogTitle) {
		this.customCatalogTitle = customCatalogTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
