/*
 * Describes one order option offered by a store: a name, a title, a display rank, an information
 * field, the message to show when that field is empty, and instructions. Jackson fills it,
 * ignoring unknown properties. It is parcelled as two strings, an int rank, then three more
 * strings, and only CREATOR can build it from a parcel.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOptions implements Parcelable {

    private String optionName;
    private String title;
    /**
     * Defaults to 0 when absent from the JSON, so an option without a rank cannot be told apart
     * from one ranked 0.
     */
    private int displayRank;
    private String informationField;
    /**
     * Holds the text to show when informationField is empty. The code here only stores it and
     * never checks the field.
     */
    private String errorMessageIfInformationFieldIsEmpty;
    private String instructions;

    public OrderOptions() { }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDisplayRank() {
        return displayRank;
    }

    public void setDisplayRank(int displayRank) {
        this.displayRank = displayRank;
    }

    public String getInformationField() {
        return informationField;
    }

    public void setInformationField(String informationField) {
        this.informationField = informationField;
    }

    public String getErrorMessageIfInformationFieldIsEmpty() {
        return errorMessageIfInformationFieldIsEmpty;
    }

    public void setErrorMessageIfInformationFieldIsEmpty(String errorMessageIfInformationFieldIsEmpty) {
        this.errorMessageIfInformationFieldIsEmpty = errorMessageIfInformationFieldIsEmpty;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(optionName);
        out.writeString(title);
        // The single int sits between the title and informationField strings. The Parcel
        // constructor must read it at the same position, or every string that follows would be
        // misread.
        out.writeInt(displayRank);
        out.writeString(informationField);
        out.writeString(errorMessageIfInformationFieldIsEmpty);
        out.writeString(instructions);
    }

    /**
     * Private, so a parcel is only turned into an instance through CREATOR. It mirrors
     * writeToParcel exactly: optionName, title, displayRank, informationField, the empty-field
     * message, then instructions.
     */
    private OrderOptions(Parcel in) {
        optionName = in.readString();
        title = in.readString();
        displayRank = in.readInt();
        informationField = in.readString();
        errorMessageIfInformationFieldIsEmpty = in.readString();
        instructions = in.readString();
    }

    /**
     * createFromParcel calls the private Parcel constructor, which is reachable here because this
     * anonymous class is nested in OrderOptions.
     */
    public static final Parcelable.Creator<OrderOptions> CREATOR = new Parcelable.Creator<OrderOptions>() {
        @Override
        public OrderOptions createFromParcel(Parcel in) {
            return new OrderOptions(in);
        }

        @Override
        public OrderOptions[] newArray(int size) {
            return new OrderOptions[size];
        }
    };

}
