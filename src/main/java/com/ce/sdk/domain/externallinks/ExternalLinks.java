/*
 * Wraps the list of DisplayInfo entries for one group of external links; Jackson reads it from
 * JSON, and it passes through Parcels. writeTypedList writes the list's size and then each entry
 * through that entry's own writeToParcel. The Parcel constructor rebuilds the list with
 * createTypedArrayList using DisplayInfo.CREATOR.
 */
package com.ce.sdk.domain.externallinks;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.stores.DisplayInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/*
 * POJO class for External Links
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalLinks implements Parcelable {

    private List<DisplayInfo> displayInfo;

    public ExternalLinks() {
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(final List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A null list is written as a size of -1, which createTypedArrayList turns back into null,
        // so no separate presence flag is needed.
        dest.writeTypedList(this.displayInfo);
    }

    protected ExternalLinks(final Parcel in) {
        this.displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
    }

    public static final Creator<ExternalLinks> CREATOR = new Creator<ExternalLinks>() {
        public ExternalLinks createFromParcel(final Parcel source) {
            return new ExternalLinks(source);
        }

        public ExternalLinks[] newArray(final int size) {
            return new ExternalLinks[size];
        }
    };
}
