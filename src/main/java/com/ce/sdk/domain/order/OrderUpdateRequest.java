/*
 * Wraps a list of OrderUpdateItem objects for passing through an Android Parcel. The list is the
 * only state: it is written with writeTypedList and rebuilt with OrderUpdateItem.CREATOR in the
 * private Parcel constructor.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderUpdateRequest implements Parcelable {

    private List<OrderUpdateItem> orderUpdateItems;

    public List<OrderUpdateItem> getOrderUpdateItems() {
        return orderUpdateItems;
    }

    public void setOrderUpdateItems(List<OrderUpdateItem> orderUpdateItems) {
        this.orderUpdateItems = orderUpdateItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written by its own writeToParcel; a null list writes a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(orderUpdateItems);
    }

    public OrderUpdateRequest() {    }

    private OrderUpdateRequest(Parcel in) {
        orderUpdateItems = in.createTypedArrayList(OrderUpdateItem.CREATOR);
    }

    public static final Parcelable.Creator<OrderUpdateRequest> CREATOR = new Parcelable.Creator<OrderUpdateRequest>() {
        public OrderUpdateRequest createFromParcel(Parcel source) {
            return new OrderUpdateRequest(source);
        }

        public OrderUpdateRequest[] newArray(int size) {
            return new OrderUpdateRequest[size];
        }
    };
}
