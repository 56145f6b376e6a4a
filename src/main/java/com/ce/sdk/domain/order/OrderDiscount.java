package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class represents the order discount object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDiscount implements Parcelable {

    private String discountId;
    private String extDiscountId;
    private String description;
    private int amountOfDiscount;
    private int discountAmount;
    private int appliedDiscount;

    public OrderDiscount() {

    }

    protected OrderDiscount(Parcel in) {
        discountId = in.readString();
        extDiscountId = in.readString();
        description = in.readString();
        amountOfDiscount = in.readInt();
        discountAmount = in.readInt();
        appliedDiscount = in.readInt();
    }

    /**
     * This field represents the discount. Price values are always following the BOH where the three least significant digits are decimals.
     * Note: For an item that is priced $10.00 but has a $5.00 discount should have the unit_price = 10000, discount_amount = 5000
     *
     * @return discount
     */
    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * This field contains discount ID
     *
     * @return discount ID
     */
    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    /**
     * This field contains the external discount ID
     *
     * @return external discount ID
     */
    public String getExtDiscountId() {
        return extDiscountId;
    }

    public void setExtDiscountId(String extDiscountId) {
        this.extDiscountId = extDiscountId;
    }

    /**
     * This field contains the description of the discount.
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This field represents the amount of dollars or percentage to discount.
     * It MUST be a positive value where the three last digits are decimals.
     *
     * @return amount of discount
     */
    public int getAmountOfDiscount() {
        return amountOfDiscount;
    }

    public void setAmountOfDiscount(int amountOfDiscount) {
        this.amountOfDiscount = amountOfDiscount;
    }

    /**
     * This field represents the total discount applied to the calculations.
     * It must be a positive value with the three least significant digits reserved for decimals.
     *
     * @return just discount amount
     */
    public int getAppliedDiscount() {
        return appliedDiscount;
    }

    public void setAppliedDiscount(int appliedDiscount) {
        this.appliedDiscount = appliedDiscount;
    }

    public static final Creator<OrderDiscount> CREATOR = new Creator<OrderDiscount>() {
        @Override
        public OrderDiscount createFromParcel(Parcel in) {
            return new OrderDiscount(in);
        }

        @Override
        public OrderDiscount[] newArray(int size) {
            return new OrderDiscount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discountId);
        dest.writeString(extDiscountId);
        dest.writeString(description);
        dest.writeInt(amountOfDiscount);
        dest.writeInt(discountAmount);
        dest.writeInt(appliedDiscount);
    }
}
