/*
 * Describes one catalog, with its identifiers, date strings, display data, grouping, attributes
 * and overrides. It is bound from JSON with unknown properties ignored, and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same sequence, or every field after a mismatch is read from the wrong bytes. Nested objects
 * go through their own CREATORs, and order types travel as enum names.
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

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogResponse implements Parcelable {

    public static final Parcelable.Creator<CatalogResponse> CREATOR =
            new Parcelable.Creator<CatalogResponse>() {
                public CatalogResponse createFromParcel(Parcel source) {
                    return new CatalogResponse(source);
                }

                public CatalogResponse[] newArray(int size) {
                    return new CatalogResponse[size];
                }
            };
    private List<BaseOverride> catalogOverride;
    /**
     * Only these two collections start non-empty. An object built by the no-arg constructor
     * therefore has an empty list and map here, while every other reference field stays null until
     * set.
     */
    private List<OrderType> applicableOrderTypes = new ArrayList<>();
    private Map<String, String> extendedAttributes = new HashMap<String, String>(0);
    private String catalogId;
    private String title;
    private String createdDate;
    private String updatedDate;
    private String startDate;
    private String endDate;
    private int displayRank;
    private List<DisplayInfo> displayInfo;
    private String status;
    private List<GroupResponse> groups;
    private List<String> groupIds;
    private String externalId;

    private boolean catalogOverrideApplied;

    /**
     * Added for retrieving object from Parcel Object
     *
     * @param in Parcel Object
     */
    protected CatalogResponse(Parcel in) {
        // Strings and the rank come first, in exactly the order writeToParcel emits them.
        this.catalogId = in.readString();
        this.title = in.readString();
        this.createdDate = in.readString();
        this.updatedDate = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.displayRank = in.readInt();
        this.displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        this.status = in.readString();

        // Order types arrive as a plain list of enum names. readList is given a null class loader,
        // which is enough here because the values are Strings.
        List<String> orderTypeString = new ArrayList<>();
        in.readList(orderTypeString, null);
        this.applicableOrderTypes = new ArrayList<>();
        // Each name is turned back with OrderType.valueOf, which throws IllegalArgumentException
        // if the name is not a constant of OrderType. A null list on the writing side was sent as
        // an empty list, so this field is never null after unparceling.
        for (String type : orderTypeString) {
            this.applicableOrderTypes.add(OrderType.valueOf(type));
        }

        // The attribute map is sent as a count followed by that many key/value string pairs; for
        // example {"size":"L"} arrives as 1, "size", "L". A map that was null when written arrives
        // here as an empty HashMap.
        int mapSize = in.readInt();
        this.extendedAttributes = new HashMap<String, String>();

        for (int i = 0; i < mapSize; i++) {
            this.extendedAttributes.put(in.readString(), in.readString());
        }

        // Groups and group ids follow the attributes. createTypedArrayList and
        // createStringArrayList return null when a null list was written, so these fields keep
        // null across the round trip.
        this.groups = in.createTypedArrayList(GroupResponse.CREATOR);
        this.groupIds = in.createStringArrayList();
        this.externalId = in.readString();
        // The flag was written as a byte, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        this.catalogOverrideApplied = in.readByte() != 0;
        this.catalogOverride = in.createTypedArrayList(BaseOverride.CREATOR);
    }

    /**
     * Leaves every field at its declared default. Jackson needs this constructor to create
     * instances before filling them through the setters.
     */
    public CatalogResponse() {
    }

    /**
     * @return the catalogOverride
     */
    public List<BaseOverride> getCatalogOverride() {
        return catalogOverride;
    }

    /**
     * @param catalogOverride the catalogOverride to set
     */
    public void setCatalogOverride(List<BaseOverride> catalogOverride) {
        this.catalogOverride = catalogOverride;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * @return the createdDate
     */
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @return the updatedDate
     */
    public String getUpdatedDate() {
        return updatedDate;
    }

    /**
     * @param updatedDate the updatedDate to set
     */
    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the applicableOrderTypes
     */
    public List<OrderType> getApplicableOrderTypes() {
        // Returns the live list, not a copy, so changes made by the caller alter this object.
        return applicableOrderTypes;
    }

    /**
     * @param applicableOrderTypes the applicableOrderTypes to set
     */

    public void setApplicableOrderTypes(List<OrderType> applicableOrderTypes) {
        this.applicableOrderTypes = applicableOrderTypes;
    }

    /**
     * @return the groupIds
     */
    public List<String> getGroupIds() {
        return groupIds;
    }

    /**
     * @param groupIds the groupIds to set
     */
    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * @return the catalogId
     */
    public String getCatalogId() {
        return catalogId;
    }

    /**
     * @param catalogId the catalogId to set
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * @return the displayInfo
     */

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    /**
     * @param displayInfo the displayInfo to set
     */

    public void setDisplayInfo(List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * @return the groups
     */

    public List<GroupResponse> getGroups() {
        return groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(List<GroupResponse> groups) {
        this.groups = groups;
    }

    /**
     * @return the extendedAttributes
     */

    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    /**
     * @param extendedAttributes the extendedAttributes to set
     */
    public void setExtendedAttributes(Map<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * @return the displayRank
     */
    public int getDisplayRank() {
        return displayRank;
    }

    /**
     * @param displayRank the displayRank to set
     */
    public void setDisplayRank(int displayRank) {
        this.displayRank = displayRank;
    }

    public boolean isCatalogOverrideApplied() {
        return catalogOverrideApplied;
    }

    public void setCatalogOverrideApplied(boolean catalogOverrideApplied) {
        this.catalogOverrideApplied = catalogOverrideApplied;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.catalogId);
        dest.writeString(this.title);
        dest.writeString(this.createdDate);
        dest.writeString(this.updatedDate);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.displayRank);
        dest.writeTypedList(this.displayInfo);
        dest.writeString(this.status);

        // Each enum becomes its name, so the parcel holds plain Strings that the reading side maps
        // back with valueOf. A null list is written as an empty one.
        List<String> orderTypeString = new ArrayList<>();
        if (this.applicableOrderTypes != null) {
            for (OrderType type : this.applicableOrderTypes) {
                orderTypeString.add(type.name());
            }
        }
        dest.writeList(orderTypeString);

        // A null map is replaced by an empty one, so the count written is 0 and the reader's loop
        // does not run.
        Map<String, String> attributes = this.extendedAttributes != null
                ? this.extendedAttributes : new HashMap<String, String>(0);
        dest.writeInt(attributes.size());

        // Keys and values are written in the map's iteration order, each value right after its
        // key, which is the pairing the reader expects.
        for (String key : attributes.keySet()) {
            dest.writeString(key);
            dest.writeString(attributes.get(key));
        }

        dest.writeTypedList(this.groups);
        dest.writeStringList(this.groupIds);
        dest.writeString(this.externalId);
        // The boolean goes out as one byte, 1 or 0, matching the readByte check on the reading
        // side.
        dest.writeByte((byte) (catalogOverrideApplied ? 1 : 0));
        // This list must stay last, matching the constructor, which reads it after the flag.
        dest.writeTypedList(this.catalogOverride);
    }

    @Override
    public String toString() {
        // Collections are shown only by their size, with "0" for null, and the override list and
        // flag are left out.
        return "CatalogResponse [catalogId:" + catalogId + ", title:" + title
                + ", createdDate:" + createdDate + ", updatedDate:" + updatedDate
                + ", startDate:" + startDate + ", endDate:" + endDate
                + ", displayRank:" + displayRank
                + ", displayInfo:" + (displayInfo != null ? displayInfo.size() : "0")
                + ", status:" + status + ", applicableOrderTypes:" + (applicableOrderTypes != null ? applicableOrderTypes.size()

                : "0") + ", extendedAttributes:" + (extendedAttributes != null ? extendedAttributes.size() : "0")
                + ", groups:" + (groups != null ? groups.size() : "0")
                + ", groupIds:" + (groupIds != null ? groupIds.size() : "0")
                + ", externalId:" + externalId
                + "]";
    }


}
