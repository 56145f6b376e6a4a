/*
 * Holds what comes back after an item is added to an order: the order total, the current list of
 * order items and the item counts. Parcel support writes the total, then the item list, then the
 * counts, and the Parcel constructor reads them back in the same sequence. Each nested object goes
 * through its own Parcelable code.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemResponse implements Parcelable {
    private OrderTotal orderTotal;
    private List<OrderItem> orderItems;
    private ItemsCountDetails itemsCountDetails;

    public AddOrderItemResponse() {

    }

    protected AddOrderItemResponse(Parcel in) {
        // Passes OrderTotal's class loader so the nested object's CREATOR can be found when it is
        // rebuilt.
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        // createTypedArrayList rebuilds the list with OrderItem.CREATOR to match writeTypedList. A
        // null list that was written out reads back as null.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public ItemsCountDetails getItemsCountDetails() {
        return itemsCountDetails;
    }

    public void setItemsCountDetails(ItemsCountDetails itemsCountDetails) {
        this.itemsCountDetails = itemsCountDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(orderTotal, flags);
        dest.writeTypedList(orderItems);
        dest.writeParcelable(itemsCountDetails, flags);
    }

    public static final Parcelable.Creator<AddOrderItemResponse> CREATOR
            = new Parcelable.Creator<AddOrderItemResponse>() {
        @Override
        public AddOrderItemResponse createFromParcel(Parcel in) {
            return new AddOrderItemResponse(in);
        }

        @Override
        public AddOrderItemResponse[] newArray(int size) {
            return new AddOrderItemResponse[size];
        }
    };
}
