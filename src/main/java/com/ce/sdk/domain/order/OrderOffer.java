/*
 * Holds one offer attached to an order, bound from JSON through Jackson and passed between Android
 * components as a Parcelable. Jackson fills an instance through the no-argument constructor and
 * the setters. A Parcel round trip goes out through writeToParcel and comes back through CREATOR,
 * which calls the private Parcel constructor. The two Parcel methods share nothing but the
 * object's fields, so their one contract is that values are written and read in exactly the same
 * sequence and with the same types.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so server fields without
 * a matching setter are dropped silently.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffer implements Parcelable {


    /**
     * Writes every field in a fixed sequence that the Parcel constructor reads back in the same
     * order. Inserting, removing or reordering a write without the matching read shifts every
     * later value into the wrong field or type. The first four values appear again further down,
     * and the reader consumes both copies.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.offerCode);
        dest.writeString(this.offerId);
        dest.writeString(this.title);
        dest.writeString(this.shortDescription);
        dest.writeString(this.distributedOfferId);
        dest.writeString(this.offerId);
        dest.writeString(this.clientId);
        dest.writeString(this.merchantId);
        dest.writeString(this.offerCode);
        dest.writeString(this.codeFormat);
        dest.writeString(this.title);
        dest.writeString(this.shortDescription);
        dest.writeString(this.longDescription);
        dest.writeString(this.smallImage);
        dest.writeString(this.mediumImage);
        dest.writeString(this.status);
        dest.writeString(this.redemptionEndDate);
        dest.writeString(this.distributedDate);
        dest.writeString(this.updatedDate);
        dest.writeInt(this.pointsCost);
        dest.writeInt(this.availablePoints);
        dest.writeDouble(this.availableBalance);
        // Booleans travel as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (variablePoints ? 1 : 0));
        dest.writeByte((byte) (variableAmount ? 1 : 0));
        dest.writeInt(this.discountAmount);
        dest.writeInt(this.offerType);
    }

    /**
     * Jackson can use this constructor because the other one is private and takes a Parcel.
     * offerType starts at NOT_APPLICABLE, which is 0, the value an int field would hold anyway.
     */
    public OrderOffer() {
        offerType = NOT_APPLICABLE;
    }

    /**
     * Mirrors writeToParcel read for read. Where a field is read twice, the later read wins, and
     * with a matching writer both copies carry the same value.
     */
    private OrderOffer(Parcel in) {
        offerType = NOT_APPLICABLE;
        this.offerCode = in.readString();
        this.offerId = in.readString();
        this.title = in.readString();
        this.shortDescription = in.readString();
        this.distributedOfferId = in.readString();
        this.offerId = in.readString();
        this.clientId = in.readString();
        this.merchantId = in.readString();
        this.offerCode = in.readString();
        this.codeFormat = in.readString();
        this.title = in.readString();
        this.shortDescription = in.readString();
        this.longDescription = in.readString();
        this.smallImage = in.readString();
        this.mediumImage = in.readString();
        this.status = in.readString();
        this.redemptionEndDate = in.readString();
        this.distributedDate = in.readString();
        this.updatedDate = in.readString();
        this.pointsCost = in.readInt();
        this.availablePoints = in.readInt();
        this.availableBalance = in.readDouble();
        this.variablePoints = in.readByte() != 0;
        this.variableAmount = in.readByte() != 0;
        this.discountAmount = in.readInt();
        // This is the last value in the stream. It replaces the NOT_APPLICABLE assigned at the
        // top, so offerType ends as whatever the sender wrote.
        this.offerType = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances, and
     * OrderOffersResponse passes it to createTypedArrayList for both of its lists.
     */
    public static final Creator<OrderOffer> CREATOR = new Creator<OrderOffer>() {
        @Override
        public OrderOffer createFromParcel(Parcel in) {
            return new OrderOffer(in);
        }

        @Override
        public OrderOffer[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the caller to fill.
            return new OrderOffer[size];
        }
    };

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getMediumImage() {
        return mediumImage;
    }

    public void setMediumImage(String mediumImage) {
        this.mediumImage = mediumImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }

    public void setRedemptionEndDate(String redemptionEndDate) {
        this.redemptionEndDate = redemptionEndDate;
    }

    public String getDistributedDate() {
        return distributedDate;
    }

    public void setDistributedDate(String distributedDate) {
        this.distributedDate = distributedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    private int pointsCost;

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    private String offerCode;
    private String offerId;
    private String title;
    private String shortDescription;
    private String distributedOfferId;
    private String clientId;
    private String merchantId;
    private String codeFormat;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String status;
    private String redemptionEndDate;
    private String distributedDate;
    private String updatedDate;


    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public int getPointsCost() {
        return pointsCost;
    }

    public void setPointsCost(int pointsCost) {
        this.pointsCost = pointsCost;
    }

    public int getAvailablePoints() {
        return availablePoints;
    }

    public void setAvailablePoints(int availablePoints) {
        this.availablePoints = availablePoints;
    }

    public boolean isVariablePoints() {
        return variablePoints;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setVariablePoints(boolean variablePoints) {
        this.variablePoints = variablePoints;
    }

    private int availablePoints;

    public double getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public boolean isVariableAmount() {
        return variableAmount;
    }

    public void setVariableAmount(boolean variableAmount) {
        this.variableAmount = variableAmount;
    }

    private double availableBalance;
    private boolean variablePoints;
    private boolean variableAmount;
    private int discountAmount;

    /**
     * 0 means the flattened form contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is the default offerType in both constructors. Because the constant is private, callers
     * only see the raw 0 from getOfferType.
     */
    private static final int NOT_APPLICABLE = 0;

    /**
     * A plain int code with no meaning defined in this class beyond NOT_APPLICABLE. It is the
     * final value in the Parcel layout.
     */
    private int offerType;

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }
}
