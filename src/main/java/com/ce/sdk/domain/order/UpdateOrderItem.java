/*
 * Describes one order line for an update: identifiers, item type, quantity, instructions, price, a
 * string attribute map and a list of nested option items of the same type, so options can hold
 * options to any depth. Jackson binds it through the no-argument constructor and setters, ignoring
 * unknown JSON properties. It passes through Parcels, where writeToParcel and the Parcel
 * constructor share one fixed field order. That parcel order differs from the declaration order:
 * options come before instructions, and price is written last, after the attribute map.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItem implements Parcelable {

    private String orderItemId;

    private String itemId;

    private String groupId;

    private String catalogId;

    private ItemType itemType;

    private int quantity;

    private String itemInstructions;

    /**
     * Defaults to an empty map. A null set through the setter is written as a count of 0 and read
     * back as an empty map.
     */
    private Map<String, String> additionalAttributes = new HashMap<>(0);

    private List<UpdateOrderItem> options;

    private int price;

    public UpdateOrderItem() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public List<UpdateOrderItem> getOptions() {
        return options;
    }

    public void setOptions(List<UpdateOrderItem> options) {
        this.options = options;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderItemId);
        dest.writeString(this.itemId);
        dest.writeString(this.groupId);
        dest.writeString(this.catalogId);
        // The enum is stored by ordinal, with -1 for null, so the parcel depends on ItemType's
        // declaration order. For example, the constant at position 2 writes 2 and reads back as
        // ItemType.values()[2].
        dest.writeInt(this.itemType == null ? -1 : this.itemType.ordinal());
        dest.writeInt(this.quantity);
        // Recursive: each option writes itself with this same method, including its own options.
        dest.writeTypedList(this.options);
        dest.writeString(this.itemInstructions);
        if(this.additionalAttributes != null) {
            dest.writeInt(this.additionalAttributes.size());
            for(String key : this.additionalAttributes.keySet()) {
                dest.writeString(key);
                dest.writeString(this.additionalAttributes.get(key));
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(this.price);
    }

    protected UpdateOrderItem(Parcel in) {
        this.orderItemId = in.readString();
        this.itemId = in.readString();
        this.groupId = in.readString();
        this.catalogId = in.readString();
        int tmpItemType = in.readInt();
        this.itemType = tmpItemType == -1 ? null : ItemType.values()[tmpItemType];
        this.quantity = in.readInt();
        // Uses this class's own CREATOR, so nested options are rebuilt through this constructor
        // recursively.
        this.options = in.createTypedArrayList(CREATOR);
        this.itemInstructions = in.readString();

        int additionalAttributesSize = in.readInt();
        this.additionalAttributes = new HashMap<>();
        for (int i = 0; i < additionalAttributesSize; i++) {
            this.additionalAttributes.put(in.readString(), in.readString());
        }
        // Price must be read after the map because it was written after it.
        this.price = in.readInt();
    }

    public static final Creator<UpdateOrderItem> CREATOR = new Creator<UpdateOrderItem>() {
        @Override
        public UpdateOrderItem createFromParcel(Parcel source) {
            return new UpdateOrderItem(source);
        }

        @Override
        public UpdateOrderItem[] newArray(int size) {
            return new UpdateOrderItem[size];
        }
    };

}
