package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The OfferStatusUpdateRequest contains the fields that required for updating
 * an offer contains the fields that represents following attributes. 
 * 1.offerId 
 * 2.distributedOfferCode 
 * 3.merchantId 
 * 4.userId
 * 5.redeemStatus
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferStatusUpdateRequest implements Parcelable {

	/**
	 * Instantiates a new offer status update request.
	 */
	public OfferStatusUpdateRequest() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This constructor is responsible for assigning the field values.
	 * @param offerId
	 * @param offercode
	 * @param merchantId
	 * @param userId
	 */
	public OfferStatusUpdateRequest(String offerId, String offercode,
			String merchantId, String userId) {

		this.offerId = offerId;
		this.distributedOfferCode = offercode;
		this.merchantId = merchantId;
		this.userId = userId;
	}

	/**
	 * This constructor is responsible for assigning the field values.
	 * @param offerId
	 * @param offercode
	 * @param merchantId
	 * @param userId
	 * @param redeemStatus
	 */
	public OfferStatusUpdateRequest(String offerId, String offercode,
			String merchantId, String userId, String redeemStatus) {

		this.offerId = offerId;
		this.distributedOfferCode = offercode;
		this.merchantId = merchantId;
		this.userId = userId;
		this.redeemStatus = redeemStatus;
	}

	/**
	 * Retrieving the objects from parcel, according to order.
	 * @param parcel the parcel that contains fields values.
	 */
	private static OfferStatusUpdateRequest readFromParcel(Parcel parcel) {

		return new OfferStatusUpdateRequest(parcel.readString(),
				parcel.readString(), parcel.readString(), parcel.readString(),
				parcel.readString());
	}

	/**
	 * Writing the variables to parcel.
	 */
	@Override
	public void writeToParcel(Parcel destination, int flags) {

		destination.writeString(offerId);
		destination.writeString(distributedOfferCode);
		destination.writeString(merchantId);
		destination.writeString(userId);
		destination.writeString(redeemStatus);
	}

	/**
	 * Gets the offer id.
	 * @return the offer id
	 */
	public String getOfferId() {
		return offerId;
	}

	/**
	 * Sets the offer id.
	 * @param offerId the offerId to set
	 */
	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	/**
	 * Gets the offer code.
	 * @return the offer code
	 */
	public String getDistributedOfferCode() {
		return distributedOfferCode;
	}

	/**
	 * Sets the offer code.
	 * @param distributedOfferCode the distributedOfferCode to set
	 */
	public void setDistributedOfferCode(String distributedOfferCode) {
		this.distributedOfferCode = distributedOfferCode;
	}

	/**
	 * Gets the merchant id.
	 * @return the merchant id
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * Sets the merchant id.
	 * @param merchantId the merchantId to set
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * Gets the user id.
	 * @return the user id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Sets the user id.
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the redeemStatus
	 */
	public String getRedeemStatus() {
		return redeemStatus;
	}

	/**
	 * @param redeemStatus the redeemStatus to set
	 */
	public void setRedeemStatus(String redeemStatus) {
		this.redeemStatus = redeemStatus;
	}

	private String offerId;
	private String distributedOfferCode;
	private String merchantId;
	private String userId;
	private String redeemStatus;

	@Override
	public String toString() {
		return "OfferStatusUpdateRequest [offerId=" + offerId
				+ ", distributedOfferCode=" + distributedOfferCode
				+ ", merchantId=" + merchantId + ", userId=" + userId
				+ ", redeemStatus="+redeemStatus+"]";
	}

	/** This field is needed for Android to be able to create new objects,
	 individually or as arrays.
	 This also means that you can use use the default constructor
	to create the object and use another method to hyrdate it as necessary.*/
	public static final Parcelable.Creator<OfferStatusUpdateRequest> CREATOR = new Parcelable.Creator<OfferStatusUpdateRequest>() {
		public OfferStatusUpdateRequest createFromParcel(Parcel in) {
			return OfferStatusUpdateRequest.readFromParcel(in);
		}

		public OfferStatusUpdateRequest[] newArray(int size) {
			return new OfferStatusUpdateRequest[size];
		}
	};

}
