/*
 * Describes one selectable choice: an id, a default flag and a list of DisplayInformation entries.
 * Jackson binds it from JSON and ignores unknown keys. Parceling writes the string, then one byte
 * for the flag, then a typed list that each DisplayInformation serialises itself.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.DisplayInformation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Choice implements Parcelable {

    private String choiceId;
    private boolean isDefault;
    private List<DisplayInformation> choiceDisplayInfos;

    public Choice() {
    }

    protected Choice(Parcel in) {
        choiceId = in.readString();
        // The flag is stored as one byte. writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isDefault = in.readByte() != 0;
        // Each element is rebuilt through DisplayInformation.CREATOR, matching the writeTypedList
        // call in writeToParcel.
        choiceDisplayInfos = in.createTypedArrayList(DisplayInformation.CREATOR);
    }

    public String getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(String choiceId) {
        this.choiceId = choiceId;
    }

    /**
     * Jackson takes the JSON key isDefault from this getter and the matching setter.
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public List<DisplayInformation> getChoiceDisplayInfos() {
        return choiceDisplayInfos;
    }

    public void setChoiceDisplayInfos(List<DisplayInformation> choiceDisplayInfos) {
        this.choiceDisplayInfos = choiceDisplayInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(choiceId);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeTypedList(choiceDisplayInfos);
    }

    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
