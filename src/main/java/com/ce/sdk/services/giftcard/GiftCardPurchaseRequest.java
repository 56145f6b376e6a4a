package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Request object to be used to purchase gift card
 **/


@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardPurchaseRequest implements Parcelable {


    public static final Creator<GiftCardPurchaseRequest> CREATOR = new Creator<GiftCardPurchaseRequest>() {
        @Override
        public GiftCardPurchaseRequest createFromParcel(Parcel source) {
            return new GiftCardPurchaseRequest(source);
        }

        @Override
        public GiftCardPurchaseRequest[] newArray(int size) {
            return new GiftCardPurchaseRequest[size];
        }
    };
    /**
     * The client code of the company.
     */
    private String clientId;

    /**
     * The Incentivio user id for calling REST end-points.
     */
    private String userId;

    /**
     * Amount of the gift card, for eg. "123.45"
     */
    private String amount;

    /**
     * Payment method type
     */
    private String paymentType;

    /**
     * Location id (for cases where a client has multiple locations).
     */
    private String locationId;

    /**
     * The mode the transaction is being initiated in.
     */
    private String paymentMode;

    /**
     * The clients payment gateway payment profile id or the actual credit card number.
     */
    private String paymentToken;

    /**
     * The three digit number on the back of the credit card
     */
    private String cardSecurityCode;

    private String cardType;

    /**
     * This is the last four digit of the credit card.
     */
    private String lastFour;

    /**
     * The source type of the payment, for eg. ACCOUNT, CARD, KEY, TRACK1, TRACK2, MSRSTANDALONE.
     */
    private String sourceType;

    private boolean isDefault;

    /**
     * Credit card expiration month
     */
    private int expirationMonth;

    /**
     * Credit card expiration year
     */
    private int expirationYear;

    /**
     * Credit card zip code
     */
    private String zipCode;

    /**
     * Either it is a one time transaction or not.
     */
    private boolean isOneTimeTransaction;

    /**
     * Description of the payment method
     */
    private String paymentMethodType;

    /**
     * Any additional attributes required by the 3rd party backend
     * would be put into this dictionary.
     * SDK will have no knowledge of this field.
     */
    private Map<String, String> additionalAttributes = new HashMap<>(0);

    /**
     * Identifier of a stored credit card
     */
    private String cardIdentifier;

    public GiftCardPurchaseRequest() {

    }

    private GiftCardPurchaseRequest(Parcel src) {
        clientId = src.readString();
        userId = src.readString();
        amount = src.readString();
        expirationMonth = src.readInt();
        expirationYear = src.readInt();
        paymentType = src.readString();
        locationId = src.readString();
        paymentMode = src.readString();
        paymentToken = src.readString();
        cardSecurityCode = src.readString();
        cardType = src.readString();
        sourceType = src.readString();
        lastFour = src.readString();
        isDefault = src.readInt()==1;
        isOneTimeTransaction = src.readInt()==1;
        paymentMethodType = src.readString();
        zipCode = src.readString();

        int additionalAttributesCount = src.readInt();
        additionalAttributes = new HashMap<>();
        for(int i=0; i< additionalAttributesCount; i++) {
            additionalAttributes.put(src.readString(), src.readString());
        }

        cardIdentifier = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(userId);
        dest.writeString(amount);
        dest.writeInt(expirationMonth);
        dest.writeInt(expirationYear);
        dest.writeString(paymentType);
        dest.writeString(locationId);
        dest.writeString(paymentMode);
        dest.writeString(paymentToken);
        dest.writeString(cardSecurityCode);
        dest.writeString(cardType);
        dest.writeString(sourceType);
        dest.writeString(lastFour);
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeInt(isOneTimeTransaction ? 1 : 0);
        dest.writeString(paymentMethodType);
        dest.writeString(zipCode);

        if(additionalAttributes != null) {
            dest.writeInt(additionalAttributes.size());
            for(String key : additionalAttributes.keySet()) {
                dest.writeString(key);
                dest.writeString(additionalAttributes.get(key));
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeString(cardIdentifier);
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getCardSecurityCode() {
        return cardSecurityCode;
    }

    public void setCardSecurityCode(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public boolean isOneTimeTransaction() {
        return isOneTimeTransaction;
    }

    public void setOneTimeTransaction(boolean oneTimeTransaction) {
        isOneTimeTransaction = oneTimeTransaction;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setPaymentMethodType(String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public void setCardIdentifier(String cardIdentifier) {
        this.cardIdentifier = cardIdentifier;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }
}
