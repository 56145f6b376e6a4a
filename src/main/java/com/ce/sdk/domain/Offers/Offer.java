package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.DisplayInformation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An offer is presented to the customer as a "coupon" or "special deal". When redeemed, it gives the customer a defined reward in exchange for performing an action such as placing an order, or making a purchase.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Parcelable {

    /**
     * The offer code that points to existing offer.
     */
    private String offerCode;

    /**
     * The offer identifier.
     */
    private String offerId;

    /**
     * The reward type.
     */
    private String rewardType;

    /**
     * The reward.
     */
    private int reward;

    /**
     * The offer cost.
     */
    private int offerCost;

    /**
     * The display information.
     */
    @JsonProperty("displayInfo")
    private ArrayList<DisplayInformation> displayInformation = new ArrayList<DisplayInformation>();

    /**
     * Title of the offer
     */
    private String offerTitle;

    /**
     * Name of eligibility
     */
    private String eligibility;

    /**
     * merchant Identifier
     */
    private String merchantId;

    /**
     * Date the offer created
     */
    private String createdDate;

    /**
     * Date the offer updated
     */
    private String updatedDate;

    /**
     * Offer cost type
     */
    private String offerCostType;
    
    /**
     * Offer code format 
     */
    private String codeFormat;

    
    /**
     * default constructor
     */
    public Offer() {
    }

    /**
     * Parameterised constructor
     *
     * @param offerCode
     * @param offerId
     * @param rewardType
     * @param reward
     * @param offerCost
     * @param displayInfo
     * @param offerTitle
     * @param eligibility
     * @param merchantId
     * @param createdDate
     * @param updatedDate
     * @param offerCostType
     * @param codeFormat
     */
    private Offer(String offerCode, String offerId, String rewardType, int reward, int offerCost,
                  ArrayList<DisplayInformation> displayInfo, String offerTitle, String eligibility, String merchantId,
                  String createdDate, String updatedDate, String offerCostType, String codeFormat) {
        this.offerCode = offerCode;
        this.offerId = offerId;
        this.rewardType = rewardType;
        this.reward = reward;
        this.offerCost = offerCost;
        this.displayInformation = displayInfo;
        this.offerTitle = offerTitle;
        this.eligibility = eligibility;
        this.merchantId = merchantId;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.offerCostType = offerCostType;
        this.codeFormat = codeFormat;
    }

    /*
     * Reads the fields in the order written by writeToParcel
     */
    private static Offer readFromParcel(Parcel src) {

        String offerCode = src.readString();

        String offerId = src.readString();

        String rewardType = src.readString();

        int reward = src.readInt();

        int offerCost = src.readInt();

        ArrayList<DisplayInformation> displayInfo = new ArrayList<DisplayInformation>();
        src.readTypedList(displayInfo, DisplayInformation.CREATOR);

        String offerTitle = src.readString();

        String eligibility = src.readString();

        String merchantId = src.readString();

        String createdDate = src.readString();

        String updatedDate = src.readString();

        String offerCostType = src.readString();

        String codeFormat = src.readString();

        return new Offer(offerCode, offerId, rewardType, reward, offerCost, displayInfo, offerTitle, eligibility,
                merchantId, createdDate, updatedDate, offerCostType, codeFormat);
    }

    /**
     * @return the codeFormat
     */
    public String getCodeFormat()
    {
        return codeFormat;
    }

    
    /**
     * @param codeFormat the codeFormat to set
     */
    public void setCodeFormat( String codeFormat )
    {
        this.codeFormat = codeFormat;
    }

    /**
     * @return offer code.
     */
    public String getOfferCode() {
        return offerCode;
    }

    /**
     * @param offerCode
     */
    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    /**
     * @return offer Id
     */
    public String getOfferId() {
        return offerId;
    }

    /**
     * @param offerId
     */
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * @return reward type
     */
    public String getRewardType() {
        return rewardType;
    }

    /**
     * @param rewardType
     */
    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * @return reward
     */
    public int getReward() {
        return reward;
    }

    /**
     * @param reward
     */
    public void setReward(int reward) {
        this.reward = reward;
    }

    /**
     * @return offer cost
     */
    public int getOfferCost() {
        return offerCost;
    }

    /**
     * @param offerCost
     */
    public void setOfferCost(int offerCost) {
        this.offerCost = offerCost;
    }

    public List<DisplayInformation> getDisplayInformation() {
        return displayInformation;
    }

    public void setDisplayInformation(ArrayList<DisplayInformation> displayInformation) {
        this.displayInformation = displayInformation;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getEligibility() {
        return eligibility;
    }

    public void setEligibility(String eligibility) {
        this.eligibility = eligibility;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getOfferCostType() {
        return offerCostType;
    }

    public void setOfferCostType(String offerCostType) {
        this.offerCostType = offerCostType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(offerCode);

        dest.writeString(offerId);

        dest.writeString(rewardType);

        dest.writeInt(reward);

        dest.writeInt(offerCost);

        dest.writeTypedList(displayInformation);

        dest.writeString(offerTitle);

        dest.writeString(eligibility);

        dest.writeString(merchantId);

        dest.writeString(createdDate);

        dest.writeString(updatedDate);

        dest.writeString(offerCostType);

        dest.writeString(codeFormat);

    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }

        @Override
        public Offer createFromParcel(Parcel source) {
            return Offer.readFromParcel(source);
        }
    };
}
