/*
 * Groups a check identifier with the Payment objects made against it. Jackson binds it with
 * unknown properties ignored, and it passes through Android Parcels. The check id is written first
 * and the list second; the Parcel constructor reads them back in that order, rebuilding each
 * element with Payment.CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentCheck implements Parcelable {

    private String checkId;

    private List<Payment> payments;

    public PaymentCheck() {
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.checkId);
        // A null list comes back as null, and an empty list comes back as an empty ArrayList.
        dest.writeTypedList(this.payments);
    }

    public PaymentCheck(Parcel in) {
        this.checkId = in.readString();
        this.payments = in.createTypedArrayList(Payment.CREATOR);
    }

    public static final Creator<PaymentCheck> CREATOR = new Creator<PaymentCheck>() {
        @Override
        public PaymentCheck createFromParcel(Parcel source) {
            return new PaymentCheck(source);
        }

        @Override
        public PaymentCheck[] newArray(int size) {
            return new PaymentCheck[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
