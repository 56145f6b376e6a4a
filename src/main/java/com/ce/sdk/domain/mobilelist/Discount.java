package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Discount implements Parcelable {

    /**
     * Creator for populating Discount from Parcel Data
     */
    public static final Parcelable.Creator<Discount> CREATOR =
            new Parcelable.Creator<Discount>() {
                public Discount createFromParcel(Parcel source) {
                    return new Discount(source);
                }

                public Discount[] newArray(int size) {
                    return new Discount[size];
                }
            };
    /**
     * field name of discountId
     */
    private String discountId;
    /**
     * field name of extDiscountId
     */
    private String extDiscountId;
    /**
     * field name of description
     */
    private String description;
    /**
     * field name of discountType
     */
    private String discountType;
    /**
     * field name of discountValueType
     */
    private String discountValueType;
    /**
     * field name of amount
     */
    private int amount;
    /**
     * field name of percentage
     */
    private int percentage;

    /**
     * Empty constructor of Discount
     */
    public Discount() {
    }

    /**
     * Added for retrieving object from Parcel Object
     *
     * @param in Parcel Object
     */
    protected Discount(Parcel in) {
        this.discountId = in.readString();
        this.extDiscountId = in.readString();
        this.description = in.readString();
        this.discountType = in.readString();
        this.discountValueType = in.readString();
        this.amount = in.readInt();
        this.percentage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the discountId
     */
    public String getDiscountId() {
        return discountId;
    }

    /**
     * @param discountId the discountId to set
     */
    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    /**
     * @return the extDiscountId
     */
    public String getExtDiscountId() {
        return extDiscountId;
    }

    /**
     * @param extDiscountId the extDiscountId to set
     */
    public void setExtDiscountId(String extDiscountId) {
        this.extDiscountId = extDiscountId;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the discountType
     */
    public String getDiscountType() {
        return discountType;
    }

    /**
     * @param discountType the discountType to set
     */
    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    /**
     * @return the discountValueType
     */

    public String getDiscountValueType() {
        return discountValueType;
    }

    /**
     * @param discountValueType the discountValueType to set
     */

    public void setDiscountValueType(String discountValueType) {
        this.discountValueType = discountValueType;
    }

    /**
     * @return the amount
     */
    public int getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * @return the percentage
     */
    public int getPercentage() {
        return percentage;
    }

    /**
     * @param percentage the percentage to set
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /**
     * Writes to Parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.discountId);
        dest.writeString(this.extDiscountId);
        dest.writeString(this.description);
        dest.writeString(this.discountType);
        dest.writeString(this.discountValueType);
        dest.writeInt(this.amount);
        dest.writeInt(this.percentage);
    }

    /**
     * Writes to String
     * @return String representation
     */
    @Override
    public String toString() {
        return "Discount [discountId:" + discountId + ", extDiscountId:" + extDiscountId
                + ", description:" + description + ", discountType:" + discountType
                + ", discountValueType:" + discountValueType + ", amount:" + amount
                + ", percentage:" + percentage + "]";
    }


}
