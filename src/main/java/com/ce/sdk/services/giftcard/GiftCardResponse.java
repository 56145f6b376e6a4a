package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This POJO has to replicate JSON object requirements so that it can be translated when API gets called.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardResponse implements Parcelable {
    //field names follow the exact object keys in the response rather than snake case
    private String clientId;
    /**
     * Reference ID for finding the user.
     */
    private String userId;
    /**
     * Card ID required to get the value of gift card.
     */
    private String cardIdentifier;
    /**
     * Security code needed for further identifying the gift card.
     */
    private String securityCode;
    /**
     * A value on the gift card amount.
     */
    private String cardAccountBalance;
    /**
     * Indicator for card status
     */
    private String cardStatus;
    /**
     * Type of the card.
     */
    private String cardType;
    /**
     * Image of the gift card.
     */
    private String image;

    private String paymentInstrumentId;

    public GiftCardResponse() {
    }

    protected GiftCardResponse(Parcel in) {
        clientId = in.readString();
        userId = in.readString();
        cardIdentifier = in.readString();
        securityCode = in.readString();
        cardAccountBalance = in.readString();
        cardStatus = in.readString();
        cardType = in.readString();
        image = in.readString();
        paymentInstrumentId = in.readString();
    }

    public static final Creator<GiftCardResponse> CREATOR = new Creator<GiftCardResponse>() {
        @Override
        public GiftCardResponse createFromParcel(Parcel in) {
            return new GiftCardResponse(in);
        }

        @Override
        public GiftCardResponse[] newArray(int size) {
            return new GiftCardResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientId);
        dest.writeString(this.userId);
        dest.writeString(this.cardIdentifier);
        dest.writeString(this.securityCode);
        dest.writeString(this.cardAccountBalance);
        dest.writeString(this.cardStatus);
        dest.writeString(this.cardType);
        dest.writeString(this.image);
        dest.writeString(this.paymentInstrumentId);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public void setCardIdentifier(String cardIdentifier) {
        this.cardIdentifier = cardIdentifier;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getCardAccountBalance() {
        return cardAccountBalance;
    }

    public void setCardAccountBalance(String cardAccountBalance) {
        this.cardAccountBalance = cardAccountBalance;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public void setPaymentInstrumentId(String paymentInstrumentId) {
        this.paymentInstrumentId = paymentInstrumentId;
    }
}
