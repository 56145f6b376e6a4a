/*
 * Carries the values needed to apply one offer to an order: location and local time as strings,
 * the offer identifiers, and how many points or how much amount to redeem. Jackson binds it
 * through the no-argument constructor and setters. It crosses Android component boundaries as a
 * Parcelable whose writer and reader must keep the same field order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyRequest implements Parcelable {
    /**
     * Coordinates are kept as strings, so this class does no numeric parsing or range check on
     * them.
     */
    private String latitude;
    private String longitude;
    private String localDateTime;
    private String distributedOfferId;
    private String offerId;

    /**
     * pointsToSpend and amountToRedeem stay 0 and 0.0 when never set, and those zeros are what get
     * serialized.
     */
    private int pointsToSpend;
    private double amountToRedeem;
    private String orderOptionType;

    public OrderOfferApplyRequest() {

    }

    /**
     * Reads the eight values in the order writeToParcel writes them: five strings, an int, a
     * double, then orderOptionType.
     */
    protected OrderOfferApplyRequest(Parcel in) {
        latitude = in.readString();
        longitude = in.readString();
        localDateTime = in.readString();
        distributedOfferId = in.readString();
        offerId = in.readString();
        pointsToSpend = in.readInt();
        amountToRedeem = in.readDouble();
        orderOptionType = in.readString();
    }

    public static final Creator<OrderOfferApplyRequest> CREATOR = new Creator<OrderOfferApplyRequest>() {
        @Override
        public OrderOfferApplyRequest createFromParcel(Parcel in) {
            return new OrderOfferApplyRequest(in);
        }

        @Override
        public OrderOfferApplyRequest[] newArray(int size) {
            return new OrderOfferApplyRequest[size];
        }
    };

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

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public int getPointsToSpend() {
        return pointsToSpend;
    }

    public void setPointsToSpend(int pointsToSpend) {
        this.pointsToSpend = pointsToSpend;
    }

    public double getAmountToRedeem() {
        return amountToRedeem;
    }

    public void setAmountToRedeem(double amountToRedeem) {
        this.amountToRedeem = amountToRedeem;
    }

    public String getOrderOptionType() {
        return orderOptionType;
    }

    public void setOrderOptionType(String orderOptionType) {
        this.orderOptionType = orderOptionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be added here and in the Parcel constructor at the same position. A
     * mismatch misreads every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(localDateTime);
        dest.writeString(distributedOfferId);
        dest.writeString(offerId);
        dest.writeInt(pointsToSpend);
        dest.writeDouble(amountToRedeem);
        dest.writeString(orderOptionType);

    }
}
