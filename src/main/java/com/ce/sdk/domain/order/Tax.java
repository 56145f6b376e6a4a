/*
 * Describes one tax line: an identifier, a description, the applied amount as an int and a
 * separate double for display. Jackson binds it through the no-argument constructor and setters,
 * ignoring unknown JSON properties. TaxSummary carries a list of these through Parcels using
 * CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tax implements Parcelable {

    private String taxId;

    private String taxDescription;

    private int taxAmountApplied;

    /**
     * Set independently of taxAmountApplied; no conversion between the two happens in this class.
     */
    private double displayTaxAmountApplied;


    public Tax() {
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public String getTaxDescription() {
        return taxDescription;
    }

    public void setTaxDescription(String taxDescription) {
        this.taxDescription = taxDescription;
    }

    public int getTaxAmountApplied() {
        return taxAmountApplied;
    }

    public void setTaxAmountApplied(int taxAmountApplied) {
        this.taxAmountApplied = taxAmountApplied;
    }

    public double getDisplayTaxAmountApplied() {
        return displayTaxAmountApplied;
    }

    public void setDisplayTaxAmountApplied(double displayTaxAmountApplied) {
        this.displayTaxAmountApplied = displayTaxAmountApplied;
    }

    /**
     * The order here is taxId, taxDescription, the int amount, then the double display amount, and
     * the Parcel constructor reads the same sequence. Reading a double where an int was written,
     * or the reverse, would misalign every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taxId);
        dest.writeString(this.taxDescription);
        dest.writeInt(this.taxAmountApplied);
        dest.writeDouble(this.displayTaxAmountApplied);
    }

    protected Tax(Parcel in) {
        this.taxId = in.readString();
        this.taxDescription = in.readString();
        this.taxAmountApplied = in.readInt();
        this.displayTaxAmountApplied = in.readDouble();
    }

    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel source) {
            return new Tax(source);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
