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
 * A class that represents an item in the menu.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Parcelable {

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
    /** The display rank. */
    private int displayRank;
    /** The display info. */
    private List<DisplayInfo> displayInfo;
    /** The status. */
    private String status;
    /** The item id. */
    private String itemId;
    /** The applicable order types. */
    private List<OrderType> applicableOrderTypes = new ArrayList<>();
    /** The price. */
    private int price;
    /** The discounts. */
    private List<Discount> discounts;
    /** The option groups. */
    private List<SubGroup> optionGroups;
    /** The unit of measure. */
    private String uom;
    /** The is default modifier. */
    private boolean defaultModifier;
    /** The max item selections. */
    private int maxItemSelections;
    /** The min item selections. */
    private int minItemSelections;
    /** The is locked modifier. */
    private boolean lockedModifier;
    /** The is inherit parent options. */
    private boolean inheritParentOptions;
    /** The is out of stock. */
    private boolean outOfStock;
    /** The sku. */
    private String sku;
    /** The upc. */
    private String upc;
    /** The brand id. */
    private String brandId;
    /** The category id. */
    private String categoryId;
    /** The extended attributes. */
    private Map<String, String> extendedAttributes = new HashMap<>(0);
    /** The external Id. */
    private String externalId;
    /** The order item Id. */
    private String orderItemId;
    /** The catalog Id. */
    private String catalogId;
    /** The group Id. */
    private String groupId;
    /** The ordering channels. */
    private List<OrderingChannel> orderingChannels = new ArrayList<>();
    /** The parent option groups. */
    private List<SubGroup> parentOptionGroups;
    private Integer minQuantity = null;
    private Integer maxQuantity = null;

    /**
     * Instantiates a new item.
     */
    public Item() {

    }

    protected Item(Parcel parcel) {
        title = parcel.readString();
        createdDate = parcel.readString();
        updatedDate = parcel.readString();
        startDate = parcel.readString();
        endDate = parcel.readString();
        displayRank = parcel.readInt();
        displayInfo = parcel.createTypedArrayList(DisplayInfo.CREATOR);
        status = parcel.readString();
        List<String> applicableOrderTypesStrings = new ArrayList<>();
        parcel.readList(applicableOrderTypesStrings, null);
        applicableOrderTypes = new ArrayList<>();
        for (String type : applicableOrderTypesStrings) {
            applicableOrderTypes.add(OrderType.valueOf(type));
        }

        List<String> orderingChannelsStrings = new ArrayList<>();
        parcel.readList(orderingChannelsStrings, null);
        orderingChannels = new ArrayList<>();
        for (String channel : orderingChannelsStrings) {
            orderingChannels.add(OrderingChannel.valueOf(channel));
        }

        int eaSize = parcel.readInt();
        extendedAttributes = new HashMap<>();
        for (int i = 0; i < eaSize; i++) {
            extendedAttributes.put(parcel.readString(), parcel.readString());
        }

        itemId = parcel.readString();
        price = parcel.readInt();
        discounts = parcel.createTypedArrayList(Discount.CREATOR);
        optionGroups = parcel.createTypedArrayList(SubGroup.CREATOR);
        uom = parcel.readString();
        sku = parcel.readString();
        upc = parcel.readString();
        brandId = parcel.readString();
        categoryId = parcel.readString();
        maxItemSelections = parcel.readInt();
        minItemSelections = parcel.readInt();
        inheritParentOptions = parcel.readByte() != 0;
        defaultModifier = parcel.readByte() != 0;
        lockedModifier = parcel.readByte() != 0;
        outOfStock = parcel.readByte() != 0;
        externalId = parcel.readString();
        orderItemId = parcel.readString();
        catalogId = parcel.readString();
        groupId = parcel.readString();
        minQuantity = (Integer) parcel.readValue(Integer.class.getClassLoader());
        maxQuantity = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(createdDate);
        parcel.writeString(updatedDate);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeInt(displayRank);
        parcel.writeTypedList(displayInfo);
        parcel.writeString(status);

        List<String> applicableOrderTypesStrings = new ArrayList<>();
        for (OrderType type : applicableOrderTypes != null ? applicableOrderTypes : new ArrayList<OrderType>()) {
            applicableOrderTypesStrings.add(type.name());
        }
        parcel.writeList(applicableOrderTypesStrings);

        List<String> orderingChannelsStrings = new ArrayList<>();
        for (OrderingChannel channel : orderingChannels != null ? orderingChannels : new ArrayList<OrderingChannel>()) {
            orderingChannelsStrings.add(channel.name());
        }
        parcel.writeList(orderingChannelsStrings);

        if (extendedAttributes != null) {
            parcel.writeInt(extendedAttributes.size());
            for (String key : extendedAttributes.keySet()) {
                parcel.writeString(key);
                parcel.writeString(extendedAttributes.get(key));
            }
        } else {
            parcel.writeInt(0);
        }

        parcel.writeString(itemId);
        parcel.writeInt(price);
        parcel.writeTypedList(discounts);
        parcel.writeTypedList(optionGroups);
        parcel.writeString(uom);
        parcel.writeString(sku);
        parcel.writeString(upc);
        parcel.writeString(brandId);
        parcel.writeString(categoryId);
        parcel.writeInt(maxItemSelections);
        parcel.writeInt(minItemSelections);
        parcel.writeByte((byte) (inheritParentOptions ? 1 : 0));
        parcel.writeByte((byte) (defaultModifier ? 1 : 0));
        parcel.writeByte((byte) (lockedModifier ? 1 : 0));
        parcel.writeByte((byte) (outOfStock ? 1 : 0));
        parcel.writeString(externalId);
        parcel.writeString(orderItemId);
        parcel.writeString(catalogId);
        parcel.writeString(groupId);
        parcel.writeValue(minQuantity);
        parcel.writeValue(maxQuantity);
    }

    public int getMinItemSelections() {
        return minItemSelections;
    }

    public void setMinItemSelections(int minItemSelections) {
        this.minItemSelections = minItemSelections;
    }

    /**
     * Gets the minimum allowed quantity corresponding to this option.
     *
     * @return minimum quantity
     */
    public Integer getMinQuantity() {
        return minQuantity;
    }

    /**
     * Sets the minimum allowed quantity.
     * @param minQuantity
     */
    public void setMinQuantity(Integer minQuantity) {
        this.minQuantity = minQuantity;
    }

    /**
     * Gets the maximum allowed quantity corresponding to this option.
     *
     * @return maximum quantity
     */
    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    /**
     * Sets the maximum allowed quantity.
     * @param maxQuantity
     */
    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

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
     * @param title
     *            the new title
     */
    public void setTitle(String title) {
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
     * @param createdDate
     *            the new created date
     */
    public void setCreatedDate(String createdDate) {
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
     * @param updatedDate
     *            the new updated date
     */
    public void setUpdatedDate(String updatedDate) {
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
     * @param startDate
     *            the new start date
     */
    public void setStartDate(String startDate) {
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
     * @param endDate
     *            the new end date
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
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
     * @param displayRank
     *            the new display rank
     */
    public void setDisplayRank(int displayRank) {
        this.displayRank = displayRank;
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
     * @param status
     *            the new status
     */
    public void setStatus(String status) {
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
     * @param applicableOrderTypes
     *            the new applicable order types
     */
    public void setApplicableOrderTypes(List<OrderType> applicableOrderTypes) {
        this.applicableOrderTypes = applicableOrderTypes;
    }

    /**
     * Gets the price.
     *
     * @return the price
     */
    public int getPrice() {
        return price;
    }

    /**
     * Sets the price.
     *
     * @param price
     *            the new price
     */
    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Gets the discounts.
     *
     * @return the discounts
     */
    public List<Discount> getDiscounts() {
        return discounts;
    }

    /**
     * Sets the discounts.
     *
     * @param discounts
     *            the new discounts
     */
    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    /**
     * Gets the option groups.
     *
     * @return The set of SubGroups
     */
    public List<SubGroup> getOptionGroups() {
        return optionGroups;
    }

    /**
     * Sets the option groups.
     *
     * @param optionGroups
     *            the new option groups
     */
    public void setOptionGroups(List<SubGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }

    /**
     * Gets the uom.
     *
     * @return the uom
     */
    public String getUom() {
        return uom;
    }

    /**
     * Sets the uom.
     *
     * @param uom
     *            the new uom
     */
    public void setUom(String uom) {
        this.uom = uom;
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
     * @param inheritParentOptions
     *            the new inherit parent options
     */
    public void setInheritParentOptions(boolean inheritParentOptions) {
        this.inheritParentOptions = inheritParentOptions;
    }

    /**
     * Checks if is default modifier.
     *
     * @return true, if is default modifier
     */
    public boolean isDefaultModifier() {
        return defaultModifier;
    }

    /**
     * Sets the default modifier.
     *
     * @param defaultModifier
     *            the new default modifier
     */
    public void setDefaultModifier(boolean defaultModifier) {
        this.defaultModifier = defaultModifier;
    }

    /**
     * Checks if is locked modifier.
     *
     * @return true, if is locked modifier
     */
    public boolean isLockedModifier() {
        return lockedModifier;
    }

    /**
     * Sets the locked modifier.
     *
     * @param lockedModifier
     *            the new locked modifier
     */
    public void setLockedModifier(boolean lockedModifier) {
        this.lockedModifier = lockedModifier;
    }

    /**
     * Checks if is out of stock.
     *
     * @return true, if is out of stock
     */
    public boolean isOutOfStock() {
        return outOfStock;
    }

    /**
     * Sets the out of stock.
     *
     * @param outOfStock
     *            the new out of stock
     */
    public void setOutOfStock(boolean outOfStock) {
        this.outOfStock = outOfStock;
    }

    /**
     * Gets the item id.
     *
     * @return the item id
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Sets the item id.
     *
     * @param itemId
     *            the new item id
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Gets the list of display info for the item.
     *
     * @return the display info
     */
    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    /**
     * Sets the list of display info for the item.
     *
     * @param displayInfo
     *            the new display info
     */
    public void setDisplayInfo(List<DisplayInfo> displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * Gets the sku.
     *
     * @return the sku
     */
    public String getSku() {
        return sku;
    }

    /**
     * Sets the sku.
     *
     * @param sku
     *            the new sku
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Gets the upc.
     *
     * @return the upc
     */
    public String getUpc() {
        return upc;
    }

    /**
     * Sets the upc.
     *
     * @param upc
     *            the new upc
     */
    public void setUpc(String upc) {
        this.upc = upc;
    }

    /**
     * Gets the brand Id.
     *
     * @return the brand id
     */
    public String getBrandId() {
        return brandId;
    }

    /**
     * Sets the brand id.
     *
     * @param brandId
     *            the new brand id
     */
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    /**
     * Gets the category Id.
     *
     * @return the category id
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Sets the category id.
     *
     * @param categoryId
     *            the new category id
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Gets the extended attributes.
     *
     * @return the extendedAttributes set by your system
     */
    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    /**
     *
     * Sets the extended attributes.
     *
     * @param extendedAttributes
     *            the extendedAttributes to set
     */
    public void setExtendedAttributes(Map<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    /**
     * Gets the external Id.
     *
     * @return external Id
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Sets the external Id.
     *
     * @param externalId
     *            the external Id to set
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Gets the order item Id.
     *
     * @return order item Id
     */
    public String getOrderItemId() {
        return orderItemId;
    }

    /**
     * Sets the order item Id.
     *
     * @param orderItemId
     *            the order item Id to set
     */
    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Gets the catalog Id.
     *
     * @return catalog id
     */
    public String getCatalogId() {
        return catalogId;
    }

    /**
     * Sets the catalog Id.
     *
     * @param catalogId
     *            the catalogId to set
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Gets the group Id.
     *
     * @return group id
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the group Id.
     *
     * @param groupId
     *            the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Gets the ordering channels.
     *
     * @return the orderingChannels
     */
    public List<OrderingChannel> getOrderingChannels() {
        return orderingChannels;
    }

    /**
     * Sets the ordering channels.
     *
     * @param orderingChannels
     *            the orderingChannels to set
     */
    public void setOrderingChannels(List<OrderingChannel> orderingChannels) {
        this.orderingChannels = orderingChannels;
    }

    /**
     * @return the parentOptionGroups
     */
    public List<SubGroup> getParentOptionGroups() {
        return parentOptionGroups;
    }

    /**
     * @param parentOptionGroups
     *            the parentOptionGroups to set
     */
    public void setParentOptionGroups(List<SubGroup> parentOptionGroups) {
        this.parentOptionGroups = parentOptionGroups;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Item [itemId:" + itemId
                + ", title:" + title
                + ", createdDate:" + createdDate
                + ", updatedDate:" + updatedDate
                + ", startDate:" + startDate
                + ", endDate:" + endDate
                + ", displayRank:" + displayRank
                + ", displayInfo:" + (displayInfo != null ? displayInfo.size() : "0")
                + ", status:" + status
                + ", applicableOrderTypes:" + (applicableOrderTypes != null ? applicableOrderTypes.size() : "0")
                + ", extendedAttributes:" + (extendedAttributes != null ? extendedAttributes.size() : "0")
                + ", discounts:" + (discounts != null ? discounts.size() : "0")
                + ", optionGroups:" + (optionGroups != null ? optionGroups.size() : "0")
                + ", optionGroups:" + (optionGroups != null ? optionGroups.size() : "0")
                + ", price:" + price
                + ", uom:" + uom
                + ", sku:" + sku
                + ", upc:" + upc
                + ", brandId:" + brandId
                + ", categoryId:" + categoryId
                + ", maxItemSelections:" + maxItemSelections
                + ", minItemSelections:" + minItemSelections
                + ", inheritParentOptions:" + inheritParentOptions
                + ", externalId:" + externalId
                + ", orderingChannels:" + (orderingChannels != null ? orderingChannels.size() : "0") + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<Item> CREATOR = new Creator<Item>() {
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };


}
