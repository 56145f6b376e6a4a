/*
 * Wraps a list of UpdateOrderItem objects for an item update, bound from JSON with unknown
 * properties ignored and passed through Parcels. The list is the only state. Each element, with
 * its nested options, is written by UpdateOrderItem's own writeToParcel and rebuilt through
 * UpdateOrderItem.CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItemsRequest implements Parcelable {

    private List<UpdateOrderItem> orderItems;

    public UpdateOrderItemsRequest() {
    }

    public List<UpdateOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<UpdateOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list round-trips as null, and an empty list comes back as an empty ArrayList.
        dest.writeTypedList(orderItems);
    }

    protected UpdateOrderItemsRequest(Parcel in) {
        this.orderItems = in.createTypedArrayList(UpdateOrderItem.CREATOR);
    }

    public static final Parcelable.Creator<UpdateOrderItemsRequest> CREATOR = new Parcelable.Creator<UpdateOrderItemsRequest>() {
        @Override
        public UpdateOrderItemsRequest createFromParcel(Parcel source) {
            return new UpdateOrderItemsRequest(source);
        }

        @Override
        public UpdateOrderItemsRequest[] newArray(int size) {
            return new UpdateOrderItemsRequest[size];
        }
    };

}
