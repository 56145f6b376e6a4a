/*
 * Holds a payment's transaction identifiers and card details as four nullable strings. Jackson
 * binds them through the no-argument constructor and setters, ignoring unknown properties, and the
 * object also passes through Android Parcels. writeToParcel and the public Parcel constructor both
 * use the order paymentTxId, externalTxId, cardType, lastFour; changing one without the other
 * swaps values between fields.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Payment domain object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment implements Parcelable {

    private String paymentTxId;

    private String externalTxId;

    private String cardType;

    private String lastFour;

    public Payment() {
    }

    public String getPaymentTxId() {
        return paymentTxId;
    }

    public void setPaymentTxId(String paymentTxId) {
        this.paymentTxId = paymentTxId;
    }

    public String getExternalTxId() {
        return externalTxId;
    }

    public void setExternalTxId(String externalTxId) {
        this.externalTxId = externalTxId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null: writeString records null and readString returns it, so null fields
        // survive the round trip.
        dest.writeString(this.paymentTxId);
        dest.writeString(this.externalTxId);
        dest.writeString(this.cardType);
        dest.writeString(this.lastFour);
    }

    public Payment(Parcel in) {
        this.paymentTxId = in.readString();
        this.externalTxId = in.readString();
        this.cardType = in.readString();
        this.lastFour = in.readString();
    }

    /**
     * PaymentCheck also uses this to rebuild each element of its payments list.
     */
    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
