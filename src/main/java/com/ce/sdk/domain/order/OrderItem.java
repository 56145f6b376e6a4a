package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents each item within the order
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItem implements Parcelable {

    private ItemType itemType;
    private String orderItemId;
    private String itemId;
    private String extItemId;
    private String itemName;
    private String displayInfoTitle;
    private Group group;
    private List<OrderSubItem> options;
    private String notes;
    private String sku;
    private String upc;
    private int unitPrice;
    private String uom;
    private int quantity;
    private String catalogId;
    private String brandId;
    private List<OrderDiscount> itemDiscounts;
    private Map<String, String> additionalAttributes = new HashMap<>(0);
    private String externalId;
    private String itemInstructions;
    private DisplayInfo displayInfo;
    private Map<String, String> privateAttributes = new HashMap<>(0);
    private OrderTotal itemTotal;
    private String categoryId;
    private String groupId;

    public OrderItem() {

    }

    protected OrderItem(Parcel in) {
        itemType = (ItemType) in.readValue(ItemType.class.getClassLoader());
        orderItemId = in.readString();
        itemId = in.readString();
        extItemId = in.readString();
        itemName = in.readString();
        displayInfoTitle = in.readString();
        group = in.readParcelable(Group.class.getClassLoader());
        options = in.createTypedArrayList(OrderSubItem.CREATOR);
        notes = in.readString();
        sku = in.readString();
        upc = in.readString();
        unitPrice = in.readInt();
        uom = in.readString();
        quantity = in.readInt();
        catalogId = in.readString();
        brandId = in.readString();
        itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        int additionalAttributesSize = in.readInt();
        additionalAttributes = new HashMap<>(additionalAttributesSize);
        for (int index = 0; index < additionalAttributesSize; index++) {
            additionalAttributes.put(in.readString(), in.readString());
        }
        externalId = in.readString();
        itemInstructions = in.readString();
        displayInfo = in.readParcelable(DisplayInfo.class.getClassLoader());
        int privateAttributesSize = in.readInt();
        privateAttributes = new HashMap<>(privateAttributesSize);
        for (int index = 0; index < privateAttributesSize; index++) {
            privateAttributes.put(in.readString(), in.readString());
        }
        itemTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        categoryId = in.readString();
        groupId = in.readString();
    }

    /**
     * This field represents brand ID
     *
     * @return brand ID
     */
    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    /**
     * This field represents the catalog ID the item belongs to.
     *
     * @return catalog ID
     */
    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * This field represents the calculation totals of the item with quantity included
     *
     * @return total
     */
    public OrderTotal getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(OrderTotal itemTotal) {
        this.itemTotal = itemTotal;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * This field describes the sub-items of the item.
     *
     * @return options
     */
    public List<OrderSubItem> getOptions() {
        return options;
    }

    public void setOptions(List<OrderSubItem> options) {
        this.options = options;
    }

    /**
     * This field determines if there are private attributes included
     *
     * @return private attributes
     */
    public Map<String, String> getPrivateAttributes() {
        return privateAttributes;
    }

    public void setPrivateAttributes(Map<String, String> privateAttributes) {
        this.privateAttributes = privateAttributes;
    }

    /**
     * This field represents the item type
     *
     * @return item type
     */
    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * This field represents the item ID
     *
     * @return item ID
     */
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * This field represents the external item ID
     *
     * @return external item ID
     */
    public String getExtItemId() {
        return extItemId;
    }

    public void setExtItemId(String extItemId) {
        this.extItemId = extItemId;
    }

    /**
     * This field is simply the name of the item
     *
     * @return item name
     */
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * This field represents title of the item
     *
     * @return title
     */
    public String getDisplayInfoTitle() {
        return displayInfoTitle;
    }

    public void setDisplayInfoTitle(String displayInfoTitle) {
        this.displayInfoTitle = displayInfoTitle;
    }

    /**
     * This field represents order notes
     *
     * @return order notes
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * This field represents the SKU or UPC
     *
     * @return sku
     */
    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * This field represents the UPC code or SKU
     *
     * @return upc code
     */
    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    /**
     * This field represents the price per item, determined by the unit of measure.
     * The three least significant digits are reserved for decimals.
     *
     * @return price
     */
    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * This field represents the transaction unit
     *
     * @return transaction unit
     */
    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    /**
     * This field represents the quantity of an item
     *
     * @return quantity
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * This field represents the additional display info for most Item types
     *
     * @return display info
     */
    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * This field represents to discount applied to the item.
     *
     * @return discounts
     */
    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    public void setItemDiscounts(List<OrderDiscount> itemDiscounts) {
        this.itemDiscounts = itemDiscounts;
    }

    /**
     * This field represents the additional attributes
     *
     * @return attributes
     */
    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    /**
     * This field represents the order item ID
     *
     * @return order item id
     */
    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * This field represents external ID
     *
     * @return external id
     */
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * This field represents item instructions
     *
     * @return item instructions
     */
    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int hashCode() {
        return orderItemId != null ? orderItemId.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof OrderItem) {
            OrderItem tempOrderItem = (OrderItem) object;
            if (this.getOrderItemId() == null) {
                return this == object;
            }
            return this.getOrderItemId().equals(tempOrderItem.getOrderItemId());
        }
        return false;
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(itemType);
        dest.writeString(orderItemId);
        dest.writeString(itemId);
        dest.writeString(extItemId);
        dest.writeString(itemName);
        dest.writeString(displayInfoTitle);
        dest.writeParcelable(group, flags);
        dest.writeTypedList(options);
        dest.writeString(notes);
        dest.writeString(sku);
        dest.writeString(upc);
        dest.writeInt(unitPrice);
        dest.writeString(uom);
        dest.writeInt(quantity);
        dest.writeString(catalogId);
        dest.writeString(brandId);
        dest.writeTypedList(itemDiscounts);
        if (additionalAttributes != null) {
            dest.writeInt(additionalAttributes.size());
            for (String additionalAttributeKey : additionalAttributes.keySet()) {
                dest.writeString(additionalAttributeKey);
                dest.writeString(additionalAttributes.get(additionalAttributeKey));
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeString(externalId);
        dest.writeString(itemInstructions);
        dest.writeParcelable(displayInfo, flags);
        if (privateAttributes != null) {
            dest.writeInt(privateAttributes.size());
            for (String privateAttributeKey : privateAttributes.keySet()) {
                dest.writeString(privateAttributeKey);
                dest.writeString(privateAttributes.get(privateAttributeKey));
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeParcelable(itemTotal, flags);
        dest.writeString(categoryId);
        dest.writeString(groupId);
    }
}
