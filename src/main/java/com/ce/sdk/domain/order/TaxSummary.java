/*
 * Pairs a total tax amount with the individual Tax entries, for JSON binding with unknown
 * properties ignored and for Parcel transport inside OrderTotal.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxSummary implements Parcelable {

    /**
     * Stored as received; nothing here sums the taxes list, so the two can disagree if set
     * separately.
     */
    private int totalTaxes;

    private List<Tax> taxes;

    public TaxSummary() {
    }

    public int getTotalTaxes() {
        return totalTaxes;
    }

    public void setTotalTaxes(int totalTaxes) {
        this.totalTaxes = totalTaxes;
    }

    public List<Tax> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<Tax> taxes) {
        this.taxes = taxes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalTaxes);
        // The total precedes the list, and the Parcel constructor reads them in that order,
        // rebuilding entries through Tax.CREATOR.
        dest.writeTypedList(this.taxes);
    }

    protected TaxSummary(Parcel in) {
        this.totalTaxes = in.readInt();
        this.taxes = in.createTypedArrayList(Tax.CREATOR);
    }

    public static final Creator<TaxSummary> CREATOR = new Creator<TaxSummary>() {
        @Override
        public TaxSummary createFromParcel(Parcel source) {
            return new TaxSummary(source);
        }

        @Override
        public TaxSummary[] newArray(int size) {
            return new TaxSummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
