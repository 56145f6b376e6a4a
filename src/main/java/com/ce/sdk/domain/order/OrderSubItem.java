/*
 * Describes one line of an order, or an option nested under one, with identifiers, pricing,
 * quantity, discounts, string attribute maps and an optional total. It is bound from JSON by
 * Jackson and carried between Android components as a Parcelable. Options are themselves
 * OrderSubItem instances, so writing and reading recurse through the whole option tree. The Parcel
 * layout follows its own fixed sequence, which differs from the field declaration order, and the
 * Parcel constructor must read exactly what writeToParcel writes. Both attribute maps are encoded
 * as a count followed by key and value pairs, and a null map is read back as an empty one.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSubItem implements Parcelable {
    private String orderItemId;
    private String itemId;
    private String extItemId;
    private String itemName;
    private String displayInfoTitle;
    private Group group;
    /**
     * Nested options use this same class, so an option tree is parcelled recursively through
     * CREATOR.
     */
    private List<OrderSubItem> options;
    private String notes;
    private List<OrderDiscount> itemDiscounts;
    private String sku;
    private String upc;
    private int unitPrice;
    private String uom;
    private String catalogId;
    private String groupId;
    private int quantity;


    /**
     * Reads in writeToParcel's order, not declaration order. For example, itemDiscounts comes
     * after quantity, and catalogId and groupId come last.
     */
    protected OrderSubItem(Parcel in) {
        orderItemId = in.readString();
        itemId = in.readString();
        extItemId = in.readString();
        itemName = in.readString();
        displayInfoTitle = in.readString();
        // readParcelable loads the class named in the stream with Group's class loader, and a null
        // written by writeParcelable comes back as null.
        group = in.readParcelable(Group.class.getClassLoader());
        // A null options list written by writeTypedList is read back as null, not as an empty
        // list.
        options = in.createTypedArrayList(OrderSubItem.CREATOR);
        notes = in.readString();
        sku = in.readString();
        upc = in.readString();
        unitPrice = in.readInt();
        uom = in.readString();
        quantity = in.readInt();
        itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);

        // A count of 0, which the writer also emits for a null map, yields an empty HashMap, so
        // this constructor never leaves either map null.
        int additionalAttributesLength = in.readInt();
        additionalAttributes = new HashMap<>(additionalAttributesLength);
        for (int i = 0; i < additionalAttributesLength; i++) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching the writer's key-then-value pairs.
            additionalAttributes.put(in.readString(), in.readString());
        }

        externalId = in.readString();
        itemInstructions = in.readString();
        displayInfo = in.readParcelable(DisplayInfo.class.getClassLoader());

        int privateAttributesLength = in.readInt();
        privateAttributes = new HashMap<>(privateAttributesLength);
        for (int i = 0; i < privateAttributesLength; i++) {
            privateAttributes.put(in.readString(), in.readString());
        }

        // itemTotal is null here when none was written.
        itemTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        catalogId = in.readString();
        groupId = in.readString();
    }

    /**
     * Starts both maps empty so their getters return a usable map until a setter replaces it.
     * Other reference fields stay null.
     */
    public OrderSubItem() {
        additionalAttributes = new HashMap<>(0);
        privateAttributes = new HashMap<>(0);
    }

    /**
     * Also used above to rebuild the options list element by element.
     */
    public static final Creator<OrderSubItem> CREATOR = new Creator<OrderSubItem>() {
        @Override
        public OrderSubItem createFromParcel(Parcel in) {
            return new OrderSubItem(in);
        }

        @Override
        public OrderSubItem[] newArray(int size) {
            return new OrderSubItem[size];
        }
    };

    public OrderTotal getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(OrderTotal itemTotal) {
        this.itemTotal = itemTotal;
    }

    private OrderTotal itemTotal;
    /**
     * Holds free-form string pairs. A setter may store null, which writeToParcel sends as an empty
     * map.
     */
    private Map<String, String> additionalAttributes;
    private String externalId;
    private String itemInstructions;
    private Map<String, String> privateAttributes;
    private DisplayInfo displayInfo;

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getExtItemId() {
        return extItemId;
    }

    public void setExtItemId(String extItemId) {
        this.extItemId = extItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getDisplayInfoTitle() {
        return displayInfoTitle;
    }

    public void setDisplayInfoTitle(String displayInfoTitle) {
        this.displayInfoTitle = displayInfoTitle;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public List<OrderSubItem> getOptions() {
        return options;
    }

    public void setOptions(List<OrderSubItem> options) {
        this.options = options;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    public void setItemDiscounts(List<OrderDiscount> itemDiscounts) {
        this.itemDiscounts = itemDiscounts;
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public Map<String, String> getPrivateAttributes() {
        return privateAttributes;
    }

    public void setPrivateAttributes(Map<String, String> privateAttributes) {
        this.privateAttributes = privateAttributes;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * Each write below must keep its position relative to the Parcel constructor's reads, and
     * adding a field means adding both calls at matching positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderItemId);
        dest.writeString(itemId);
        dest.writeString(extItemId);
        dest.writeString(itemName);
        dest.writeString(displayInfoTitle);
        // writeParcelable records the concrete class name before the object, which is what lets
        // the reader find Group, DisplayInfo and OrderTotal.
        dest.writeParcelable(group, flags);
        dest.writeTypedList(options);
        dest.writeString(notes);
        dest.writeString(sku);
        dest.writeString(upc);
        dest.writeInt(unitPrice);
        dest.writeString(uom);
        dest.writeInt(quantity);
        // Each discount is flattened by OrderDiscount's own writeToParcel and read back through
        // OrderDiscount.CREATOR.
        dest.writeTypedList(itemDiscounts);
        if (additionalAttributes != null) {
            dest.writeInt(additionalAttributes.size());
            // HashMap iteration order is not fixed, but the reader re-inserts by key, so the order
            // does not matter. A null value is written and read back as null.
            for (String key : additionalAttributes.keySet()) {
                dest.writeString(key);
                dest.writeString(additionalAttributes.get(key));
            }
        } else {
            //write a zero size if null so it becomes an empty map on the other end
            dest.writeInt(0);
        }
        dest.writeString(externalId);
        dest.writeString(itemInstructions);
        dest.writeParcelable(displayInfo, flags);
        if (privateAttributes != null) {
            dest.writeInt(privateAttributes.size());
            for (String key : privateAttributes.keySet()) {
                dest.writeString(key);
                dest.writeString(privateAttributes.get(key));
            }
        } else {
            //write a zero size if null so it becomes an empty map on the other end
            dest.writeInt(0);
        }
        dest.writeParcelable(itemTotal, flags);
        dest.writeString(catalogId);
        dest.writeString(groupId);
    }

    /**
     * 0 means none of the written values are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
