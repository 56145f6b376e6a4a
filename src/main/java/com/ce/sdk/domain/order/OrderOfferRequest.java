package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRequest implements Parcelable {

    private String orderId;
    private List<OrderItem> orderItems;
    private String orderOptionType;
    private String latitude;
    private String longitude;
    private String localDateTime;
    private String locationId;
    private String languageCode;

    public OrderOfferRequest() {
    }

    protected OrderOfferRequest(Parcel in) {
        orderId = in.readString();
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        orderOptionType = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        localDateTime = in.readString();
        locationId = in.readString();
        languageCode = in.readString();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public String getOrderOptionType() {
        return orderOptionType;
    }

    public void setOrderOptionType(String orderOptionType) {
        this.orderOptionType = orderOptionType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeTypedList(orderItems);
        dest.writeString(orderOptionType);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(localDateTime);
        dest.writeString(locationId);
        dest.writeString(languageCode);
    }

    public static final Creator<OrderOfferRequest> CREATOR = new Creator<OrderOfferRequest>() {
        @Override
        public OrderOfferRequest createFromParcel(Parcel in) {
            return new OrderOfferRequest(in);
        }

        @Override
        public OrderOfferRequest[] newArray(int size) {
            return new OrderOfferRequest[size];
        }
    };
}
