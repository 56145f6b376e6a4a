/*
 * Holds display text and two lists of image strings. Jackson maps them from JSON, and the object
 * can be passed between components as a Parcelable. In the Parcel, the three strings come first
 * and the small and medium image lists follow, and the Parcel constructor reads them in exactly
 * that order. Unlike the message types, both image fields are lists, so a JSON array maps to each
 * one.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInfo implements Parcelable {

    private String title;
    private String shortDescription;
    private String longDescription;
    /**
     * The list order survives both the Jackson mapping and the Parcel round trip.
     */
    private List<String> smallImage;
    private List<String> mediumImage;

    public DisplayInfo() {
    }

    protected DisplayInfo(Parcel in) {
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        // createStringArrayList returns a new ArrayList, or null when writeStringList was given
        // null, so a missing list stays missing and does not become empty.
        smallImage = in.createStringArrayList();
        mediumImage = in.createStringArrayList();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public List<String> getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(List<String> smallImage) {
        this.smallImage = smallImage;
    }

    public List<String> getMediumImage() {
        return mediumImage;
    }

    public void setMediumImage(List<String> mediumImage) {
        this.mediumImage = mediumImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        // writeStringList writes the size first, or -1 for a null list, and then each string.
        dest.writeStringList(smallImage);
        dest.writeStringList(mediumImage);
    }

    public static final Parcelable.Creator<DisplayInfo> CREATOR = new Parcelable.Creator<DisplayInfo>() {
        @Override
        public DisplayInfo createFromParcel(Parcel in) {
            return new DisplayInfo(in);
        }

        @Override
        public DisplayInfo[] newArray(int size) {
            return new DisplayInfo[size];
        }
    };
}
