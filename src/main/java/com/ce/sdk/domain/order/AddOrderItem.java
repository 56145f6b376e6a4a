/*
 * Describes one item to add to an order: ids and codes, two string maps of attributes, a group id,
 * a quantity, a price and a list of nested options of the same type. Jackson reads and writes it
 * as JSON, and it is a Parcelable for passing between components. In the Parcel, each map is
 * written as a count followed by key and value pairs, with -1 standing for a null map. The options
 * list recurses through this class's own CREATOR. Reading and writing must keep the same field
 * order, because nothing in the stream labels the values.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItem implements Parcelable {

    private String orderItemId;
    private String itemId;
    private String catalogId;
    private String brandId;
    private String sku;
    private String upc;
    private Map<String, String> additionalAttributes;
    private Map<String, String> extendedAttributes;
    private String groupId;
    private int quantity;
    private int price;
    /**
     * Each option is itself an AddOrderItem, so an option can have options of its own, and the
     * Parcel round trip recurses through every level.
     */
    private List<AddOrderItem> options;

    public AddOrderItem() {
    }

    protected AddOrderItem(Parcel in) {
        orderItemId = in.readString();
        itemId = in.readString();
        catalogId = in.readString();
        brandId = in.readString();
        sku = in.readString();
        upc = in.readString();
        // A count of -1 marks a null map, and any count of zero or more rebuilds one. For example,
        // the map {color=red} is written as 1, "color", "red" and is read back as a one-entry
        // HashMap.
        int additionalAttributesSize = in.readInt();
        if (additionalAttributesSize >= 0) {
            // The count pre-sizes the HashMap. An empty map written as 0 comes back as an empty
            // map, not as null, because only -1 skips this block.
            additionalAttributes = new HashMap<>(additionalAttributesSize);
            for (int index = 0; index < additionalAttributesSize; index++) {
                // The key is read before the value, matching the write loop. If a key appeared
                // twice in the stream, put would keep the later value.
                additionalAttributes.put(in.readString(), in.readString());
            }
        }
        // This uses the same encoding as the first map, so its count must be read only after every
        // pair of the first map has been consumed.
        int extendedAttributesSize = in.readInt();
        if (extendedAttributesSize >= 0) {
            extendedAttributes = new HashMap<>(extendedAttributesSize);
            for (int index = 0; index < extendedAttributesSize; index++) {
                extendedAttributes.put(in.readString(), in.readString());
            }
        }
        groupId = in.readString();
        quantity = in.readInt();
        price = in.readInt();
        // Rebuilds each option with CREATOR, so the nesting depth follows whatever was written. A
        // null list comes back as null.
        options = in.createTypedArrayList(AddOrderItem.CREATOR);
    }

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

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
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

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(Map<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<AddOrderItem> getOptions() {
        return options;
    }

    public void setOptions(List<AddOrderItem> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderItemId);
        dest.writeString(itemId);
        dest.writeString(catalogId);
        dest.writeString(brandId);
        dest.writeString(sku);
        dest.writeString(upc);
        // Writing -1 lets the reader tell a null map apart from an empty one, which is written as
        // 0.
        if (additionalAttributes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(additionalAttributes.size());
            // Entries are written in the map's iteration order, which a HashMap does not fix. This
            // is harmless because the reader only pairs each key with the value that follows it.
            for (Map.Entry<String, String> entry : additionalAttributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        if (extendedAttributes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(extendedAttributes.size());
            for (Map.Entry<String, String> entry : extendedAttributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(groupId);
        dest.writeInt(quantity);
        dest.writeInt(price);
        // writeTypedList writes the list size, or -1 for a null list, and then has each option
        // write itself through writeToParcel.
        dest.writeTypedList(options);
    }

    /**
     * This CREATOR is used both by Android and by the Parcel constructor above when it rebuilds
     * the options list.
     */
    public static final Creator<AddOrderItem> CREATOR = new Creator<AddOrderItem>() {
        @Override
        public AddOrderItem createFromParcel(Parcel in) {
            return new AddOrderItem(in);
        }

        @Override
        public AddOrderItem[] newArray(int size) {
            return new AddOrderItem[size];
        }
    };
}
