/*
 * Adds an item type and free-text instructions to the order-item fields of AddOrderItem, and
 * carries the whole request through a Parcel. The superclass fields are written and read first,
 * then the type as its enum name, then the instructions.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemRequest extends AddOrderItem implements Parcelable {
    /**
     * Defaults to ITEM, so a request built with the no-argument constructor is typed PACKAGE only
     * if the setter says so.
     */
    private ItemType itemType = ItemType.ITEM;
    private String itemInstructions;

    public AddOrderItemRequest() {

    }

    protected AddOrderItemRequest(Parcel in) {
        super(in);
        // Must come after super(in) so the parent's fields are consumed first. valueOf throws
        // IllegalArgumentException if the string is not PACKAGE or ITEM.
        itemType = ItemType.valueOf(in.readString());
        itemInstructions = in.readString();
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(itemType.name());
        dest.writeString(itemInstructions);
    }

    public static final Parcelable.Creator<AddOrderItemRequest> CREATOR
            = new Parcelable.Creator<AddOrderItemRequest>() {
        @Override
        public AddOrderItemRequest createFromParcel(Parcel in) {
            return new AddOrderItemRequest(in);
        }

        @Override
        public AddOrderItemRequest[] newArray(int size) {
            return new AddOrderItemRequest[size];
        }
    };
}
