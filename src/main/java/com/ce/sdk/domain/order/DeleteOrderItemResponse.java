/*
 * Holds the order total and the remaining order items returned after an item is deleted; it has
 * the shape of the add-item response but without the item counts. Parcel data is the total as a
 * nested Parcelable followed by the typed item list, and the Parcel constructor reads them in that
 * order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteOrderItemResponse implements Parcelable {
    private OrderTotal orderTotal;
    private List<OrderItem> orderItems;

    public DeleteOrderItemResponse() {

    }

    protected DeleteOrderItemResponse(Parcel in) {
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        // Built with OrderItem.CREATOR to match writeTypedList on the write side. Reading the list
        // before the total would misparse both values.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(orderTotal, flags);
        dest.writeTypedList(orderItems);
    }

    public static final Parcelable.Creator<DeleteOrderItemResponse> CREATOR
            = new Parcelable.Creator<DeleteOrderItemResponse>() {
        @Override
        public DeleteOrderItemResponse createFromParcel(Parcel in) {
            return new DeleteOrderItemResponse(in);
        }

        @Override
        public DeleteOrderItemResponse[] newArray(int size) {
            return new DeleteOrderItemResponse[size];
        }
    };
}
