package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.OrderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class GroupResponse.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupResponse implements Parcelable {

    /** The title. */
    private String title;

    /** The created date. */
    private String createdDate;

    /** The updated date. */
    private String updatedDate;

    /** The start date. */
    private String startDate;

    /** The end date. */
    private String endDate;

    /** The group id. */
    private String groupId;

    /** The group type. */
    private String groupType;

    /** The display rank. */
    private int displayRank;

    /** The display info. */
    private List<DisplayInfo> displayInfo;

    /** The status. */
    private String status;

    /** The items. */
    private List<Item> items;

    /** The default selected items. */
    private List<String> defaultSelectedItems;

    /** The mandatory items. */
    private List<String> mandatoryItems;

    /** The option groups. */
    private List<SubGroup> optionGroups;

    /** The sub groups. */
    private List<GroupResponse> subGroups;

    /** The applicable order types. */
    private List<OrderType> applicableOrderTypes = new ArrayList<>();

    /** The extended attributes. */
    private Map<String, String> extendedAttributes = new HashMap<>();

    /** The selection mandatory. */
    private boolean selectionMandatory;

    /** The inherit parent options. */
    private boolean inheritParentOptions;

    /** The max item selections. */
    private int maxItemSelections;

    /** The min item selections. */
    private int minItemSelections;

    /** The group override applied. */
    private boolean groupOverrideApplied;

    /** The group override. */
    private List<BaseOverride> groupOverride;

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Gets the created date.
     *
     * @return the created date
     */
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * Sets the created date.
     *
     * @param createdDate the new created date
     */
    public void setCreatedDate(final String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Gets the updated date.
     *
     * @return the updated date
     */
    public String getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Sets the updated date.
     *
     * @param updatedDate the new updated date
     */
    public void setUpdatedDate(final String updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Gets the start date.
     *
     * @return the start date
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * Sets the start date.
     *
     * @param startDate the new start date
     */
    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    /**
     * Gets the end date.
     *
     * @return the end date
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * Sets the end date.
     *
     * @param endDate the new end date
     */
    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status the new status
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * Gets the applicable order types.
     *
     * @return the applicable order types
     */
    public List<OrderType> getApplicableOrderTypes() {
        return applicableOrderTypes;
    }

    /**
     * Sets the applicable order types.
     *
     * @param applicableOrderTypes the new applicable order types
     */
    public void setApplicableOrderTypes(final List<OrderType> applicableOrderTypes) {
        this.applicableOrderTypes = applicableOrderTypes;
    }

    /**
     * Gets the extended attributes.
     *
     * @return the extended attributes
     */
    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    /**
     * Sets the extended attributes.
     *
     * @param extendedAttributes the extended attributes
     */
    public void setExtendedAttributes(final Map<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    /**
     * Gets the default selected items.
     *
     * @return the default selected items
     */
    public List<String> getDefaultSelectedItems() {
        return defaultSelectedItems;
    }

    /**
     * Sets the default selected items.
     *
     * @param defaultSelectedItems the new default selected items
     */
    public void setDefaultSelectedItems(final List<String> defaultSelectedItems) {
        this.defaultSelectedItems = defaultSelectedItems;
    }

    /**
     * Gets the mandatory items.
     *
     * @return the mandatory items
     */
    public List<String> getMandatoryItems() {
        return mandatoryItems;
    }

    /**
     * Sets the mandatory items.
     *
     * @param mandatoryItems the new mandatory items
     */
    public void setMandatoryItems(final List<String> mandatoryItems) {
        this.mandatoryItems = mandatoryItems;
    }

    /**
     * Gets the sub groups.
     *
     * @return the sub groups
     */
    public List<GroupResponse> getSubGroups() {
        return subGroups;
    }

    /**
     * Sets the sub groups.
     *
     * @param subGroups the new sub groups
     */
    public void setSubGroups(final List<GroupResponse> subGroups) {
        this.subGroups = subGroups;
    }

    /**
     * Gets the items.
     *
     * @return the items
     */
    public List<Item> getItems() {
        return items;
    }

    /**
     * Sets the items.
     *
     * @param items the new items
     */
    public void setItems(final List<Item> items) {
        this.items = items;
    }

    /**
     * Gets the option groups.
     *
     * @return the option groups
     */
    public List<SubGroup> getOptionGroups() {
        return optionGroups;
    }

    /**
     * Sets the option groups.
     *
     * @param optionGroups the new option groups
     */
    public void setOptionGroups(final List<SubGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }

    /**
     * Gets the display rank.
     *
     * @return the display rank
     */
    public int getDisplayRank() {
        return displayRank;
    }

    /**
     * Sets the display rank.
     *
     * @param displayRank the new display rank
     */
    public void setDisplayRank(final int displayRank) {
        this.displayRank = displayRank;
    }

    /**
     * Gets the group id.
     *
     * @return the group id
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the group id.
     *
     * @param groupId the new group id
     */
    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    /**
     * Gets the group type.
     *
     * @return the group type
     */
    public String getGroupType() {
        return groupType;
    }

    /**
     * Sets the group type.
     *
     * @param groupType the new group type
     */
    public void setGroupType(final String groupType) {
        this.groupType = groupType;
    }

    /**
     * Gets the display info.
     *
     * @return the display info
     */
    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    /**
     * Sets the display info.
     *
     * @param displayInfo the new display info
     */
    public void setDisplayInfo(final List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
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
     * @param selectionMandatory the new selection mandatory
     */
    public void setSelectionMandatory(final boolean selectionMandatory) {
        this.selectionMandatory = selectionMandatory;
    }

    /**
     * Checks if is inherit parent options.
     *
     * @return true, if is inherit parent options
     */
    public boolean isInheritParentOptions() {
        return inheritParentOptions;
    }

    /**
     * Sets the inherit parent options.
     *
     * @param inheritParentOptions the new inherit parent options
     */
    public void setInheritParentOptions(final boolean inheritParentOptions) {
        this.inheritParentOptions = inheritParentOptions;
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
     * @param maxItemSelections the new max item selections
     */
    public void setMaxItemSelections(final int maxItemSelections) {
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
     * @param minItemSelections the new min item selections
     */
    public void setMinItemSelections(final int minItemSelections) {
        this.minItemSelections = minItemSelections;
    }

    /**
     * Checks if is group override applied.
     *
     * @return true, if is group override applied
     */
    public boolean isGroupOverrideApplied() {
        return groupOverrideApplied;
    }

    /**
     * Sets the group override applied.
     *
     * @param groupOverrideApplied the new group override applied
     */
    public void setGroupOverrideApplied(final boolean groupOverrideApplied) {
        this.groupOverrideApplied = groupOverrideApplied;
    }

    /**
     * Gets the group override.
     *
     * @return the group override
     */
    public List<BaseOverride> getGroupOverride() {
        return groupOverride;
    }

    /**
     * Sets the group override.
     *
     * @param groupOverride the new group override
     */
    public void setGroupOverride(final List<BaseOverride> groupOverride) {
        this.groupOverride = groupOverride;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */

    /**
     * Describe contents.
     *
     * @return the int
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */

    /**
     * Write to parcel.
     *
     * @param dest the dest
     * @param flags the flags
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.title);
        dest.writeString(this.createdDate);
        dest.writeString(this.updatedDate);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.groupId);
        dest.writeString(this.groupType);
        dest.writeInt(this.displayRank);
        dest.writeTypedList(this.displayInfo);
        dest.writeString(this.status);
        List<String> types = new ArrayList<>();
        if (this.applicableOrderTypes != null) {
            for (OrderType type : this.applicableOrderTypes) {
                types.add(type.name());
            }
        }
        dest.writeList(types);
        if (this.extendedAttributes != null) {
        dest.writeInt(this.extendedAttributes.size());
            for (String key : this.extendedAttributes.keySet()) {
            dest.writeString(key);
            dest.writeString(this.extendedAttributes.get(key));
        }
        } else {
        	dest.writeInt(0);
        }
        dest.writeTypedList(items);
        dest.writeStringList(defaultSelectedItems);
        dest.writeStringList(mandatoryItems);
        dest.writeTypedList(optionGroups);
        dest.writeTypedList(subGroups);
        dest.writeByte((byte) (selectionMandatory ? 1 : 0));
        dest.writeByte((byte) (inheritParentOptions ? 1 : 0));
        dest.writeInt(maxItemSelections);
        dest.writeInt(minItemSelections);
        dest.writeByte((byte) (groupOverrideApplied ? 1 : 0));
        dest.writeTypedList(groupOverride);

    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return new StringBuilder().append("GroupResponse [groupId:").append(groupId).append(", groupType:")
                .append(groupType).append(", title:").append(title).append(", createdDate:").append(createdDate)
                .append(", updatedDate:").append(updatedDate).append(", startDate:").append(startDate)
                .append(", endDate:").append(endDate).append(", displayRank:").append(displayRank)
                .append(", displayInfo:").append(displayInfo == null ? "0" : displayInfo.size()).append(", status:")
                .append(status).append(", applicableOrderTypes:")
                .append(applicableOrderTypes == null ? "0" : applicableOrderTypes.size()).append(", extendedAttributes:")
                .append(extendedAttributes == null ? "0" : extendedAttributes.size()).append(", items:")
                .append(items == null ? "0" : items.size()).append(", defaultSelectedItems:")
                .append(defaultSelectedItems == null ? "0" : defaultSelectedItems.size()).append(", mandatoryItems:")
                .append(mandatoryItems == null ? "0" : mandatoryItems.size()).append(", subGroups:")
                .append(subGroups == null ? "0" : subGroups.size()).append(", optionGroups:")
                .append(optionGroups == null ? "0" : optionGroups.size()).append(", selectionMandatory:")
                .append(selectionMandatory).append(", inheritParentOptions:").append(inheritParentOptions)
                .append(", maxItemSelections: ").append(maxItemSelections).append(", minItemSelections: ")
                .append(minItemSelections).append("]").toString();
    }

    /** The Constant CREATOR. */
    public static final Creator<GroupResponse> CREATOR = new Creator<GroupResponse>() {

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os .Parcel)
         */

        @Override
        public GroupResponse createFromParcel(final Parcel source) {
            return new GroupResponse(source);
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */

        @Override
        public GroupResponse[] newArray(final int size) {
            return new GroupResponse[size];
        }
    };

    /**
     * Instantiates a new group response.
     *
     * @param in the in
     */
    protected GroupResponse(final Parcel in) {
        this.title = in.readString();
        this.createdDate = in.readString();
        this.updatedDate = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.groupId = in.readString();
        this.groupType = in.readString();
        this.displayRank = in.readInt();
        this.displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        this.status = in.readString();
        List<String> types = new ArrayList<>();
        in.readList(types, null);
        this.applicableOrderTypes = new ArrayList<OrderType>();
        for (String type : types) {
            this.applicableOrderTypes.add(OrderType.valueOf(type));
        }
        int size = in.readInt();
        this.extendedAttributes = new HashMap<>();
        for (int i = 0; i < size; i++) {
            this.extendedAttributes.put(in.readString(), in.readString());
        }
        this.items = in.createTypedArrayList(Item.CREATOR);
        this.defaultSelectedItems = in.createStringArrayList();
        this.mandatoryItems = in.createStringArrayList();
        this.optionGroups = in.createTypedArrayList(SubGroup.CREATOR);
        this.subGroups = in.createTypedArrayList(GroupResponse.CREATOR);
        this.selectionMandatory = in.readByte() != 0;
        this.inheritParentOptions = in.readByte() != 0;
        this.maxItemSelections = in.readInt();
        this.minItemSelections = in.readInt();
        this.groupOverrideApplied = in.readByte() != 0;
        this.groupOverride = in.createTypedArrayList(BaseOverride.CREATOR);
    }

    /**
     * Instantiates a new group response.
     */
    public GroupResponse() {

    }

}
