/*
 * Holds one offer's details as plain fields and carries them between Android components as a
 * Parcelable; the Jackson annotation makes JSON binding skip keys that have no matching property.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order, so the two must always be changed together.
 * Booleans travel as single bytes, and purchase types travel as a list of enum constant names that
 * are turned back into constants on reading.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The OfferDetailBrief follows Parcelable interface which writes all the
 * properties of Offer to parcel and reads it again from parcel that is helpful
 * for activity's life cycle which is associated with Bundle object. The
 * OfferDetailBrief implements Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDetailBrief implements Parcelable {
    private String distributedOfferId;

    private String offerId;

    private String clientId;

    private String merchantId;

    private String offerCode;

    private String codeFormat;

    private String rewardType;

    private String reward;

    private String offerCostType;

    private String offerCost;

    private String title;

    private String shortDescription;

    private String longDescription;

    private String smallImage;

    private String mediumImage;

    private String status;

    private String redemptionEndDate;

    private String distributedDate;

    private String updatedDate;

    private boolean eligible;

    /**
     * Stays at 0.0 unless set, because neither non-parcel constructor assigns it.
     */
    private float pointsCost;

    private boolean isLoyaltyOffer;

    private boolean universalOffer;

    private String redeemType;

    /**
     * Starts as an empty list, so a fresh object returns a non-null list until
     * setPurchaseTypes(null) is called; writeToParcel and toString both cope with null anyway.
     */
    private List<PurchaseType> purchaseTypes = new ArrayList<PurchaseType>();

    /**
     * Leaves every String null, every boolean false, pointsCost at 0 and purchaseTypes empty,
     * ready to be filled through the setters.
     */
    public OfferDetailBrief() {

    }

    /**
     * Each read here must match the write at the same position in writeToParcel; one missing or
     * reordered read shifts every later value into the wrong field or type.
     */
    public OfferDetailBrief(Parcel parcel) {
        distributedOfferId = parcel.readString();
        offerId = parcel.readString();
        clientId = parcel.readString();
        merchantId = parcel.readString();
        offerCode = parcel.readString();
        codeFormat = parcel.readString();
        rewardType = parcel.readString();
        reward = parcel.readString();
        offerCostType = parcel.readString();
        offerCost = parcel.readString();
        title = parcel.readString();
        shortDescription = parcel.readString();
        longDescription = parcel.readString();
        smallImage = parcel.readString();
        mediumImage = parcel.readString();
        status = parcel.readString();
        redemptionEndDate = parcel.readString();
        distributedDate = parcel.readString();
        updatedDate = parcel.readString();
        // Booleans are stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        eligible = parcel.readByte() != 0;
        pointsCost = parcel.readFloat();
        isLoyaltyOffer = parcel.readByte() != 0;
        universalOffer = parcel.readByte() != 0;
        redeemType = parcel.readString();
        // Purchase types arrive as their enum names, written as Strings by writeToParcel.
        List<String> stringList = new ArrayList<String>();
        // Strings need no class loader to be read, so null is passed here.
        parcel.readList(stringList, null);

        // Replaces the empty list set by the field initializer, so the result holds only what was
        // parcelled.
        purchaseTypes = new ArrayList<PurchaseType>();
        for (String str : stringList) {
            // valueOf maps each name back to its constant, for example "STANDALONE" to
            // PurchaseType.STANDALONE, and throws IllegalArgumentException if a name matches no
            // constant.
            purchaseTypes.add(PurchaseType.valueOf(str));
        }
    }

    /**
     * Sets only the nineteen String fields; eligible, pointsCost, isLoyaltyOffer, universalOffer
     * and redeemType keep their defaults and purchaseTypes stays empty until a setter is called.
     */
    public OfferDetailBrief(String distributedOfferId, String offerId,
                            String clientId, String merchantId, String offerCode,
                            String codeFormat, String rewardType, String reward,
                            String offerCostType, String offerCost,
                            String title, String shortDescription,
                            String longDescription, String smallImage,
                            String mediumImage, String status,
                            String redemptionEndDate, String distributedDate,
                            String updatedDate) {
        super();
        this.distributedOfferId = distributedOfferId;
        this.offerId = offerId;
        this.clientId = clientId;
        this.merchantId = merchantId;
        this.offerCode = offerCode;
        this.codeFormat = codeFormat;
        this.rewardType = rewardType;
        this.reward = reward;
        this.offerCostType = offerCostType;
        this.offerCost = offerCost;
        this.title = title;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.smallImage = smallImage;
        this.mediumImage = mediumImage;
        this.status = status;
        this.redemptionEndDate = redemptionEndDate;
        this.distributedDate = distributedDate;
        this.updatedDate = updatedDate;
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

    public String getOfferCode() {
        return this.offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public String getReward() {
        return this.reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getOfferCostType() {
        return offerCostType;
    }

    public void setOfferCostType(String offerCostType) {
        this.offerCostType = offerCostType;
    }

    public String getOfferCost() {
        return offerCost;
    }

    public void setOfferCost(String offerCost) {
        this.offerCost = offerCost;
    }

    public String getTitle() {
        return this.title;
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


    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public float getPointsCost() {
        return pointsCost;
    }

    public void setPointsCost(float pointsCost) {
        this.pointsCost = pointsCost;
    }

    public boolean isLoyaltyOffer() {
        return isLoyaltyOffer;
    }

    public void setIsLoyaltyOffer(boolean isLoyaltyOffer) {
        this.isLoyaltyOffer = isLoyaltyOffer;
    }

	public boolean isUniversalOffer() {
		return universalOffer;
	}

	public void setUniversalOffer(boolean universalOffer) {
		this.universalOffer = universalOffer;
	}
	
	public String getRedeemType() {
		return redeemType;
	}

	public void setRedeemType(String redeemType) {
		this.redeemType = redeemType;
	}

    /**
     * Returns the stored list itself, so a caller's changes to it change this object as well.
     */
    public List<PurchaseType> getPurchaseTypes() {
        return purchaseTypes;
    }

    /**
     * Stores the given reference as is, and null is accepted.
     */
    public void setPurchaseTypes(List<PurchaseType> purchaseTypes) {
        this.purchaseTypes = purchaseTypes;
    }

	@Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Writes every field in the same order the Parcel constructor reads them, with booleans as 1
     * or 0 bytes and pointsCost as a float.
     */
    public void writeToParcel(Parcel parcel, int writeFlags) {

        parcel.writeString(distributedOfferId);
        parcel.writeString(offerId);
        parcel.writeString(clientId);
        parcel.writeString(merchantId);
        parcel.writeString(offerCode);
        parcel.writeString(codeFormat);
        parcel.writeString(rewardType);
        parcel.writeString(reward);
        parcel.writeString(offerCostType);
        parcel.writeString(offerCost);
        parcel.writeString(title);
        parcel.writeString(shortDescription);
        parcel.writeString(longDescription);
        parcel.writeString(smallImage);
        parcel.writeString(mediumImage);
        parcel.writeString(status);
        parcel.writeString(redemptionEndDate);
        parcel.writeString(distributedDate);
        parcel.writeString(updatedDate);
        parcel.writeByte((byte) (eligible ? 1 : 0));
        parcel.writeFloat(pointsCost);
        parcel.writeByte((byte) (isLoyaltyOffer ? 1 : 0));
        parcel.writeByte((byte) (universalOffer ? 1 : 0));
        parcel.writeString(redeemType);
        // Enum constants are turned into their names here so the list can be written as plain
        // Strings.
        List<String> list = new ArrayList<String>();
        // A null list is treated as empty, so the reader gets an empty list; for example
        // [INTEGRATED, STANDALONE] becomes ["INTEGRATED", "STANDALONE"].
        for (PurchaseType purchaseType : purchaseTypes != null ? purchaseTypes : new ArrayList<PurchaseType>()) {
            list.add(purchaseType.name());
        }
        parcel.writeList(list);
    }

    @Override
    public String toString() {
        // Lists most fields by name, but gives only the number of purchase types rather than their
        // values, printing "0" when the list is null.
        return "OfferDetailBrief [distributedOfferId::" + distributedOfferId
                + ", offerId::" + offerId + ", clientId::" + clientId
                + ", merchantId::" + merchantId + ", offerCode::" + offerCode
                + ", codeFormat::" + codeFormat + ", rewardType::" + rewardType
                + ", reward::" + reward + ", offerCostType::" + offerCostType
                + ", offerCost::" + offerCost + ", title::" + title
                + ", shortDescription::" + shortDescription
                + ", longDescription::" + longDescription + ", smallImage::"
                + smallImage + ", redemptionEndDate::" + redemptionEndDate
                + ", distributedDate::" + distributedDate + ", updatedDate::"
                + updatedDate + ", universalOffer::" + universalOffer + ", redeemType::"
                + redeemType + ", purchaseTypes:"+ (purchaseTypes != null ? purchaseTypes.size() : "0")+"]";
    }

    // This field is needed for Android to be able to create new objects,
    // individually or as arrays.
    // This also means that you can use use the default constructor
    // to create the object and use another method to hyrdate it as necessary.
    public static final Parcelable.Creator<OfferDetailBrief> CREATOR = new Parcelable.Creator<OfferDetailBrief>() {
        // Hands the parcel to the Parcel constructor, which reads the fields in writeToParcel's
        // order.
        public OfferDetailBrief createFromParcel(Parcel in) {
            return new OfferDetailBrief(in);
        }

        // Returns an array of the requested size with every slot null.
        public OfferDetailBrief[] newArray(int size) {
            return new OfferDetailBrief[size];
        }
    };

}
