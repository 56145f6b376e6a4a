/*
 * Holds one node of a nested mobile list. Jackson builds it from data and skips unknown
 * properties, or callers fill it through setters, and it is passed between Android components as a
 * Parcelable. A node can carry items, option groups and child groups; option groups and child
 * groups are themselves SubGroup instances, so parcelling recurses through CREATOR down the whole
 * tree. writeToParcel and the Parcel constructor share one fixed field order, so any field added,
 * removed or moved must change both the same way, or every later read picks up the wrong bytes.
 * Selection limits and quantity bounds are stored as given, with no range checks.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.OrderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SubGroup implements Parcelable {
	private String title;
	private String createdDate;
	private String updatedDate;
	private String startDate;
	private String endDate;
	private String groupId;
	private String groupType;
	private int displayRank;
	private List<DisplayInfo> displayInfo;
	private String status;
	/**
	 * Starts as an empty list rather than null. writeToParcel also writes a null list as an empty
	 * one, so after a parcel round trip this is never null.
	 */
	private List<OrderType> applicableOrderTypes = new ArrayList<OrderType>();;

	/**
	 * Starts empty for the same reason: a null map is written as size 0 and comes back as an empty
	 * map, not null.
	 */
	private Map<String, String> extendedAttributes = new HashMap<String, String>();

	// line item
	private List<Item> items;
	private List<String> itemIds;

	// options
	private List<SubGroup> optionGroups;
	private List<String> optionGroupIds;

	// groups
	private List<SubGroup> subGroups;
	private List<String> subGroupIds;

	// selection attribute : range
	private boolean selectionMandatory;
	private boolean inheritParentOptions;
	private int maxItemSelections;
	private int minItemSelections;
	private OptionGroupSetting optionGroupSetting;
	
	/**
	 * Boxed so that an unset bound (null) stays distinct from 0. Both bounds are parcelled with
	 * writeValue/readValue, which keep null.
	 */
	private Integer minQuantity = null;	
	private Integer maxQuantity = null;	

	public SubGroup() {
		
	}

	/**
	 * Rebuilds a node from a parcel made by writeToParcel, reading every field in exactly the
	 * order it was written.
	 */
	protected SubGroup(Parcel in) {
		title = in.readString();
		createdDate = in.readString();
		updatedDate = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		groupId = in.readString();
		groupType = in.readString();
		displayRank = in.readInt();
		displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
		status = in.readString();

		// order types are parcelled by enum name
		List<String> readOrderTypes = new ArrayList<String>();
		// The elements are Strings, so no class loader is needed here.
		in.readList(readOrderTypes, null);
		applicableOrderTypes = new ArrayList<OrderType>();
		for (String readOT : readOrderTypes) {
			// OrderType.valueOf throws IllegalArgumentException if a written name is not a
			// constant of the OrderType on the reading side.
			applicableOrderTypes.add(OrderType.valueOf(readOT));
		}

		// The count comes first, then that many key/value pairs. A null value goes through
		// writeString and readString and comes back as null.
		int size = in.readInt();
		extendedAttributes = new HashMap<String, String>();
		for (int i = 0; i < size; i++) {
			extendedAttributes.put(in.readString(), in.readString());
		}

		items = in.createTypedArrayList(Item.CREATOR);
		itemIds = in.createStringArrayList();

		// This is a recursive call: each nested option group and child group is read by this same
		// constructor, so a deep tree gives a deep call chain.
		optionGroups = in.createTypedArrayList(SubGroup.CREATOR);
		optionGroupIds = in.createStringArrayList();
		subGroups = in.createTypedArrayList(SubGroup.CREATOR);
		subGroupIds = in.createStringArrayList();

		// Booleans were written as byte 1 or 0, and any nonzero byte reads as true.
		this.selectionMandatory = in.readByte() != 0;
		this.inheritParentOptions = in.readByte() != 0;
		maxItemSelections = in.readInt();
		minItemSelections = in.readInt();
		
		// A null setting is written by writeParcelable as null and reads back as null.
		optionGroupSetting  = in.readParcelable(OptionGroupSetting.class.getClassLoader());
		
		// readValue returns either the stored Integer or null, which matches what writeValue
		// stored for minQuantity.
		minQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
		maxQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
		
	}

	/**
	 * Parcelable requires this factory, and the constructor also uses it for nested groups.
	 */
	public static final Creator<SubGroup> CREATOR = new Creator<SubGroup>() {
		@Override
		public SubGroup createFromParcel(Parcel in) {
			return new SubGroup(in);
		}

		@Override
		public SubGroup[] newArray(int size) {
			return new SubGroup[size];
		}
	};

	public List<String> getSubGroupIds() {
		return subGroupIds;
	}

	public void setSubGroupIds(List<String> subGroupIds) {
		this.subGroupIds = subGroupIds;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<OrderType> getApplicableOrderTypes() {
		return applicableOrderTypes;
	}

	public void setApplicableOrderTypes(List<OrderType> applicableOrderTypes) {
		this.applicableOrderTypes = applicableOrderTypes;
	}

	public Map<String, String> getExtendedAttributes() {
		return extendedAttributes;
	}

	public void setExtendedAttributes(Map<String, String> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	public List<String> getItemIds() {
		return itemIds;
	}

	public void setItemIds(List<String> itemIds) {
		this.itemIds = itemIds;
	}

	public List<SubGroup> getOptionGroups() {
		return optionGroups;
	}

	public void setOptionGroups(List<SubGroup> optionGroups) {
		this.optionGroups = optionGroups;
	}

	public List<String> getOptionGroupIds() {
		return optionGroupIds;
	}

	public void setOptionGroupIds(List<String> optionGroupIds) {
		this.optionGroupIds = optionGroupIds;
	}

	public List<SubGroup> getSubGroups() {
		return subGroups;
	}

	public void setSubGroups(List<SubGroup> subGroups) {
		this.subGroups = subGroups;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public List<DisplayInfo> getDisplayInfo() {
		return displayInfo;
	}

	public void setDisplayInfo(List<DisplayInfo> displayInfo) {
		this.displayInfo = displayInfo;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public boolean isSelectionMandatory() {
		return selectionMandatory;
	}

	public void setSelectionMandatory(boolean selectionMandatory) {
		this.selectionMandatory = selectionMandatory;
	}

	public boolean isInheritParentOptions() {
		return inheritParentOptions;
	}

	public void setInheritParentOptions(boolean inheritParentOptions) {
		this.inheritParentOptions = inheritParentOptions;
	}

	public int getDisplayRank() {
		return displayRank;
	}

	public void setDisplayRank(int displayRank) {
		this.displayRank = displayRank;
	}

	public int getMaxItemSelections() {
		return maxItemSelections;
	}

	public void setMaxItemSelections(int maxItemSelections) {
		this.maxItemSelections = maxItemSelections;
	}

	public int getMinItemSelections() {
		return minItemSelections;
	}

	public void setMinItemSelections(int minItemSelections) {
		this.minItemSelections = minItemSelections;
	}

	public OptionGroupSetting getOptionGroupSetting() {
		return optionGroupSetting;
	}

	public void setOptionGroupSetting(OptionGroupSetting optionGroupSetting) {
		this.optionGroupSetting = optionGroupSetting;
	}

	
	public Integer getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(Integer minQuantity) {
		this.minQuantity = minQuantity;
	}

	public Integer getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(Integer maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(createdDate);
		dest.writeString(updatedDate);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(groupId);
		dest.writeString(groupType);
		dest.writeInt(displayRank);
		// writeTypedList of a null list writes a marker that createTypedArrayList turns back into
		// null. Here, unlike order types and attributes, null survives the round trip, and the
		// same holds for the id lists.
		dest.writeTypedList(displayInfo);
		dest.writeString(status);

		List<String> readOrderTypes = new ArrayList<String>();
		// A null list is iterated as empty. For example, two order types become a list of two
		// names, and null becomes an empty list that the reader restores as empty.
		for (OrderType readOT : applicableOrderTypes != null ? applicableOrderTypes : new ArrayList<OrderType>()) {
			readOrderTypes.add(readOT.name());
		}
		dest.writeList(readOrderTypes);
		// For example, a map with entries a→1 and b→2 writes 2 followed by both pairs in HashMap
		// iteration order. The reader puts them back by key, so that order does not matter.
		Map<String, String> attributes = extendedAttributes != null ? extendedAttributes : new HashMap<String, String>(0);
		dest.writeInt(attributes.size());
		for (String key : attributes.keySet()) {
			dest.writeString(key);
			dest.writeString(attributes.get(key));
		}

		dest.writeTypedList(items);
		dest.writeStringList(itemIds);

		// Each nested SubGroup's writeToParcel runs here. It is the counterpart of the
		// constructor's recursive reads and must stay in the same position.
		dest.writeTypedList(optionGroups);
		dest.writeStringList(optionGroupIds);

		dest.writeTypedList(subGroups);
		dest.writeStringList(subGroupIds);

		dest.writeByte((byte) (selectionMandatory ? 1 : 0));
		dest.writeByte((byte) (inheritParentOptions ? 1 : 0));
		dest.writeInt(maxItemSelections);
		dest.writeInt(minItemSelections);
		
		// The caller's flags are passed down unchanged to the nested parcelable.
		dest.writeParcelable(optionGroupSetting, flags);
		
		// writeValue tags the value's type, so both null and an Integer round-trip through
		// readValue.
		dest.writeValue(minQuantity);
		dest.writeValue(maxQuantity);
		
	}

	@Override
	public String toString() {
		// Collections are printed as counts, with "0" for null, so a null list and an empty one
		// print the same. optionGroupSetting, minQuantity and maxQuantity are not printed.
		return "SubGroup [groupId:" + groupId + 
				", groupType:" + groupType +
				", title:" + title + 
				", createdDate:" + createdDate + 
				", updatedDate:" + updatedDate +
				", startDate:" + startDate + 
				", endDate:" + endDate +
				", displayRank:" + displayRank +  
				", displayInfo:" + (displayInfo != null ? displayInfo.size() : "0") +  
				", status:" + status + 
				", applicableOrderTypes:" + (applicableOrderTypes != null ? applicableOrderTypes.size() : "0") + 
				", extendedAttributes:" + (extendedAttributes != null ? extendedAttributes.size() : "0") + 
				", items:" + (items != null ? items.size() : "0") + 
				", itemIds:" + (itemIds != null ? itemIds.size() : "0") +  
				", optionGroups:" + (optionGroups != null ? optionGroups.size() : "0") + 
				", optionGroupIds:" + (optionGroupIds != null ? optionGroupIds.size() : "0")  +  
				", subGroups:" + (subGroups != null ? subGroups.size() : "0") +  
				", subGroupIds:" + (subGroupIds != null ? subGroupIds.size() : "0") + 
				", selectionMandatory:" + selectionMandatory + 
				", inheritParentOptions:" + inheritParentOptions + 
				", maxItemSelections: " + maxItemSelections + 
				", minItemSelections: " + minItemSelections +
				"]";
	}

}
