package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionGroupSetting implements Parcelable {

    /** The option group id. */
    private String optionGroupId;
    /** The inherit group settings. */
    private boolean inheritGroupSettings;
    /** The default selected item ids. */
    private List<String> defaultSelectedItemIds;
    /** The mandatory selected item ids. */
    private List<String> mandatoryItemIds;
    /** The selection mandatory. */
    private boolean selectionMandatory;
    /** The selection type. */
    private String selectionType;
    /** The max item selections. */
    private int maxItemSelections;
    /** The min item selections. */
    private int minItemSelections;
    /** The applicable order types. */
    private List<String> applicableOrderTypes;

    /**
     * Instantiates a new option group setting.
     */
    public OptionGroupSetting() {
        super();
    }

    protected OptionGroupSetting(Parcel parcel)  {
        optionGroupId=parcel.readString();
        inheritGroupSettings=parcel.readByte()!=0;
        defaultSelectedItemIds=parcel.createStringArrayList();
        mandatoryItemIds=parcel.createStringArrayList();
        selectionMandatory=parcel.readByte()!=0;
        selectionType=parcel.readString();
        maxItemSelections=parcel.readInt();
        minItemSelections=parcel.readInt();
        applicableOrderTypes=parcel.createStringArrayList();
    }
    /**
     * Gets the option group id.
     *
     * @return the option group id
     */
    public String getOptionGroupId() {
        return optionGroupId;
    }

    /**
     * Sets the option group id.
     *
     * @param optionGroupId
     *            the new option group id
     */
    public void setOptionGroupId(String optionGroupId) {
        this.optionGroupId = optionGroupId;
    }

    /**
     * Checks if is inherit group settings.
     *
     * @return true, if is inherit group settings
     */
    public boolean isInheritGroupSettings() {
        return inheritGroupSettings;
    }

    /**
     * Sets the inherit group settings.
     *
     * @param inheritGroupSettings
     *            the new inherit group settings
     */
    public void setInheritGroupSettings(boolean inheritGroupSettings) {
        this.inheritGroupSettings = inheritGroupSettings;
    }

    /**
     * Gets the default selected item ids.
     *
     * @return the default selected item ids
     */
    public List<String> getDefaultSelectedItemIds() {
        return defaultSelectedItemIds;
    }

    /**
     * Sets the default selected item ids.
     *
     * @param defaultSelectedItemIds
     *            the new default selected item ids
     */
    public void setDefaultSelectedItemIds(List<String> defaultSelectedItemIds) {
        this.defaultSelectedItemIds = defaultSelectedItemIds;
    }

    /**
     * Gets the mandatory item ids.
     *
     * @return the mandatory item ids
     */
    public List<String> getMandatoryItemIds() {
        return mandatoryItemIds;
    }

    /**
     * Sets the mandatory selected item ids.
     *
     * @param mandatoryItemIds
     *            the new mandatory item ids
     */
    public void setMandatoryItemIds(List<String> mandatoryItemIds) {
        this.mandatoryItemIds = mandatoryItemIds;
    }

    /**
     * Checks if is selection mandatory.
     *
     * @return true, if is selection mandatory
     */
    public boolean isSelectionMandatory() {
        return selectionMandatory;
    }

    /**
     * Sets the selection mandatory.
     *
     * @param selectionMandatory
     *            the new selection mandatory
     */
    public void setSelectionMandatory(boolean selectionMandatory) {
        this.selectionMandatory = selectionMandatory;
    }

    /**
     * Gets the selection type.
     *
     * @return the selection type
     */
    public String getSelectionType() {
        return selectionType;
    }

    /**
     * Sets the selection type.
     *
     * @param selectionType
     *            the new selection type
     */
    public void setSelectionType(String selectionType) {
        this.selectionType = selectionType;
    }

    /**
     * Gets the max item selections.
     *
     * @return the max item selections
     */
    public int getMaxItemSelections() {
        return maxItemSelections;
    }

    /**
     * Sets the max item selections.
     *
     * @param maxItemSelections
     *            the new max item selections
     */
    public void setMaxItemSelections(int maxItemSelections) {
        this.maxItemSelections = maxItemSelections;
    }

    /**
     * Gets the min item selections.
     *
     * @return the min item selections
     */
    public int getMinItemSelections() {
        return minItemSelections;
    }

    /**
     * Sets the min item selections.
     *
     * @param minItemSelections
     *            the new min item selections
     */
    public void setMinItemSelections(int minItemSelections) {
        this.minItemSelections = minItemSelections;
    }

    /**
     * Gets the applicable order types.
     *
     * @return the applicable order types
     */
    public List<String> getApplicableOrderTypes() {
        return applicableOrderTypes;
    }

    /**
     * Sets the applicable order types.
     *
     * @param applicableOrderTypes
     *            the new applicable order types
     */
    public void setApplicableOrderTypes(List<String> applicableOrderTypes) {
        this.applicableOrderTypes = applicableOrderTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(optionGroupId);
        parcel.writeByte((byte) (inheritGroupSettings ? 1 : 0));
        parcel.writeStringList(defaultSelectedItemIds);
        parcel.writeStringList(mandatoryItemIds);
        parcel.writeByte((byte) (selectionMandatory ? 1 : 0));
        parcel.writeString(selectionType);
        parcel.writeInt(maxItemSelections);
        parcel.writeInt(minItemSelections);
        parcel.writeStringList(applicableOrderTypes);
    }

    public static final Creator<OptionGroupSetting> CREATOR = new Creator<OptionGroupSetting>() {
        /**
         * This interface method is called by the class that contains the Parcelable object to
         * populate itself with the values present in a Parcel that is passed in.
         *
         * @param in The Parcel from which to read the values.
         * @return Returns a new instance of the parameter Parcelable type.
         */

        public OptionGroupSetting createFromParcel(Parcel in) {
            return new OptionGroupSetting(in);
        }

        /**
         * This interface method creates a new array of the parameterized Parcelable type.
         *
         * @param size The size of the array to be created.
         * @return Returns a new array of the parameterized type.
         */

        public OptionGroupSetting[] newArray(int size) {
            return new OptionGroupSetting[size];
        }
    };
}
